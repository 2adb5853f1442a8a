/*
 * Stores per-app notification settings in one SQLite table, app_notification, where each row holds
 * an app name, package name, background and text colors, and favorite and hidden flags kept as 0
 * or 1. Readers query by package name or by a flag and turn each row into an AppInfo, either
 * through its seven-argument constructor or through its setters. Writers build ContentValues from
 * AppInfo getters. updateFavoriteColors reads the master colors from NotificationPrefs and writes
 * them onto every favorite row. insertApp and deleteApp close the database handle after writing,
 * while updateApp and the readers leave it open.
 */
package app.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import apps.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing in the schema makes pkgname unique, so deleteApp and updateApp act on every row that
 * shares a package name.
 */
public class AppNotificationDatabase
  extends SQLiteOpenHelper
{
  /**
   * Log tag for every error this class logs; it is the fully qualified class name.
   */
  public final String tag = AppNotificationDatabase.class.getName();
  
  public AppNotificationDatabase(Context context)
  {
    // Opens the file appnotificationdb at schema version 1; raising that number makes the helper
    // run onUpgrade, which drops and recreates the table.
    super(context, "appnotificationdb", null, 1);
  }
  
  /**
   * Returns true when at least one row has this package name, because moveToFirst is true only on
   * a non-empty cursor; an error while moving the cursor is logged and gives false.
   */
  public boolean appExists(String packageName)
  {
    boolean found = false;
    // String.valueOf turns a null packageName into the text "null", so the query then matches only
    // a row storing that text.
    Cursor localCursor = getReadableDatabase().query("app_notification", new String[] { "id", "appname", "pkgname", "bgcolor", "textcolor", "isfavorite", "ishide" }, "pkgname = ? ", new String[] { String.valueOf(packageName) }, null, null, null, null);
    if (localCursor != null) {
      try
      {
        found = localCursor.moveToFirst();
      }
      catch (Exception localException)
      {
        Log.e(this.tag, "isExisted: " + localException.toString());
        localCursor.close();
      }
      finally
      {
        localCursor.close();
      }
    }
    return found;
  }
  
  public void closeDatabase()
  {
    getWritableDatabase().close();
  }
  
  /**
   * Only the package name is read from appInfo; every row with that pkgname is removed.
   */
  public void deleteApp(AppInfo appInfo)
  {
    SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
    localSQLiteDatabase.delete("app_notification", "pkgname = ?", new String[] { String.valueOf(appInfo.getPackageName()) });
    localSQLiteDatabase.close();
  }
  
  /**
   * Returns the first matching row as an AppInfo, or null. With no match, moveToFirst is false and
   * the first getInt throws; the catch logs it and control falls through to return null. The
   * AppInfo is fully built before the finally block closes the cursor.
   */
  public AppInfo getAppByPackageName(String packageName)
  {
    SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
    Cursor localCursor = localSQLiteDatabase.query("app_notification", new String[] { "id", "appname", "pkgname", "bgcolor", "textcolor", "isfavorite", "ishide" }, "pkgname=?", new String[] { String.valueOf(packageName) }, null, null, null, null);
    if (localCursor != null) {
      try
      {
        localCursor.moveToFirst();
        return new AppInfo(localCursor.getInt(localCursor.getColumnIndex("id")), localCursor.getString(localCursor.getColumnIndex("appname")), localCursor.getString(localCursor.getColumnIndex("pkgname")), localCursor.getInt(localCursor.getColumnIndex("bgcolor")), localCursor.getInt(localCursor.getColumnIndex("textcolor")), localCursor.getInt(localCursor.getColumnIndex("isfavorite")), localCursor.getInt(localCursor.getColumnIndex("ishide")));
      }
      catch (Exception localException)
      {
        Log.e(this.tag, "getApplicationbyPckName: " + localException.toString());
        localCursor.close();
      }
      finally
      {
        localCursor.close();
      }
    }
    return null;
  }
  
  /**
   * The do-while reads the first row before any test, so with no favorites that first read throws,
   * the catch logs it and an empty list is returned; a failure part way through returns the rows
   * read so far.
   */
  public List getFavoriteApps()
  {
    ArrayList localArrayList = new ArrayList();
    SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
    String[] arrayOfString = new String[1];
    // The flag is bound as the string "1"; the column's INTEGER affinity makes SQLite compare it
    // as the number 1.
    arrayOfString[0] = String.valueOf(1);
    Cursor localCursor = localSQLiteDatabase.query("app_notification", new String[] { "id", "appname", "pkgname", "bgcolor", "textcolor", "isfavorite", "ishide" }, "isfavorite=?", arrayOfString, null, null, null, null);
    if (localCursor != null) {
      try
      {
        localCursor.moveToFirst();
        do
        {
          AppInfo localAppInfo = new AppInfo();
          localAppInfo.setId(localCursor.getInt(localCursor.getColumnIndex("id")));
          localAppInfo.setAppName(localCursor.getString(localCursor.getColumnIndex("appname")));
          localAppInfo.setPackageName(localCursor.getString(localCursor.getColumnIndex("pkgname")));
          localAppInfo.setBgColor(localCursor.getInt(localCursor.getColumnIndex("bgcolor")));
          localAppInfo.setTextColor(localCursor.getInt(localCursor.getColumnIndex("textcolor")));
          localAppInfo.setIsFavorite(localCursor.getInt(localCursor.getColumnIndex("isfavorite")));
          localAppInfo.setIsHide(localCursor.getInt(localCursor.getColumnIndex("ishide")));
          localArrayList.add(localAppInfo);
        } while (localCursor.moveToNext());
      }
      catch (Exception localException)
      {
        Log.e(this.tag, "getFavList: " + localException.toString());
        localCursor.close();
      }
      finally
      {
        localCursor.close();
      }
    }
    return localArrayList;
  }
  
  /**
   * Same walk as getFavoriteApps over rows with ishide = 1; an empty result is logged as an error
   * and yields an empty list.
   */
  public List getHiddenApps()
  {
    ArrayList localArrayList = new ArrayList();
    SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
    String[] arrayOfString = new String[1];
    arrayOfString[0] = String.valueOf(1);
    Cursor localCursor = localSQLiteDatabase.query("app_notification", new String[] { "id", "appname", "pkgname", "bgcolor", "textcolor", "isfavorite", "ishide" }, "ishide=?", arrayOfString, null, null, null, null);
    if (localCursor != null) {
      try
      {
        localCursor.moveToFirst();
        do
        {
          AppInfo localAppInfo = new AppInfo();
          localAppInfo.setId(localCursor.getInt(localCursor.getColumnIndex("id")));
          localAppInfo.setAppName(localCursor.getString(localCursor.getColumnIndex("appname")));
          localAppInfo.setPackageName(localCursor.getString(localCursor.getColumnIndex("pkgname")));
          localAppInfo.setBgColor(localCursor.getInt(localCursor.getColumnIndex("bgcolor")));
          localAppInfo.setTextColor(localCursor.getInt(localCursor.getColumnIndex("textcolor")));
          localAppInfo.setIsFavorite(localCursor.getInt(localCursor.getColumnIndex("isfavorite")));
          localAppInfo.setIsHide(localCursor.getInt(localCursor.getColumnIndex("ishide")));
          localArrayList.add(localAppInfo);
        } while (localCursor.moveToNext());
      }
      catch (Exception localException)
      {
        Log.e(this.tag, "getHideList: " + localException.toString());
        localCursor.close();
      }
      finally
      {
        localCursor.close();
      }
    }
    return localArrayList;
  }
  
  /**
   * The id is left out so AUTOINCREMENT assigns it; calling this twice for one package name adds
   * two rows.
   */
  public void insertApp(AppInfo appInfo)
  {
    SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("appname", appInfo.getAppName());
    localContentValues.put("pkgname", appInfo.getPackageName());
    localContentValues.put("bgcolor", appInfo.getBgColor());
    localContentValues.put("textcolor", appInfo.getTextColor());
    localContentValues.put("isfavorite", appInfo.getIsFavorite());
    localContentValues.put("ishide", appInfo.getIsHide());
    localSQLiteDatabase.insert("app_notification", null, localContentValues);
    localSQLiteDatabase.close();
  }
  
  /**
   * True only when a row has this package name and isfavorite = 1; a row with the flag at 0, or no
   * row, gives false.
   */
  public boolean isFavoriteApp(String packageName)
  {
    boolean found = false;
    SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
    String str = "pkgname = ? AND " + "isfavorite" + " = ?";
    Cursor localCursor = localSQLiteDatabase.query("app_notification", new String[] { "id", "appname", "pkgname", "bgcolor", "textcolor", "isfavorite", "ishide" }, str, new String[] { String.valueOf(packageName), String.valueOf(1) }, null, null, null, null);
    if (localCursor != null) {
      try
      {
        found = localCursor.moveToFirst();
      }
      catch (Exception localException)
      {
        Log.e(this.tag, "isFavApp: " + localException.toString());
        localCursor.close();
      }
      finally
      {
        localCursor.close();
      }
    }
    return found;
  }
  
  /**
   * Same test as isFavoriteApp, on the ishide column.
   */
  public boolean isHiddenApp(String packageName)
  {
    boolean found = false;
    SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
    String str = "pkgname = ? AND " + "ishide" + " = ?";
    Cursor localCursor = localSQLiteDatabase.query("app_notification", new String[] { "id", "appname", "pkgname", "bgcolor", "textcolor", "isfavorite", "ishide" }, str, new String[] { String.valueOf(packageName), String.valueOf(1) }, null, null, null, null);
    if (localCursor != null) {
      try
      {
        found = localCursor.moveToFirst();
      }
      catch (Exception localException)
      {
        Log.e(this.tag, "isBlackApp: " + localException.toString());
        localCursor.close();
      }
      finally
      {
        localCursor.close();
      }
    }
    return found;
  }
  
  /**
   * Runs when the file has no table yet; isfavorite and ishide default to 0, so a row inserted
   * without them is neither favorite nor hidden.
   */
  @Override
  public void onCreate(SQLiteDatabase db)
  {
    db.execSQL("CREATE TABLE app_notification(id INTEGER PRIMARY KEY AUTOINCREMENT,appname TEXT,pkgname TEXT,bgcolor INTEGER,textcolor INTEGER,isfavorite INTEGER DEFAULT 0,ishide INTEGER DEFAULT 0)");
  }
  
  /**
   * The SQLiteOpenHelper default throws, so opening a file whose stored version is higher than 1
   * fails.
   */
  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    super.onDowngrade(db, oldVersion, newVersion);
  }
  
  /**
   * Any version increase drops the table and rebuilds it empty, discarding every saved row.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    db.execSQL("DROP TABLE IF EXISTS app_notification");
    onCreate(db);
  }
  
  /**
   * Rows that are not favorites keep their own colors. Any exception from the preferences or the
   * update is logged and swallowed, and the handle is left open.
   */
  public void updateFavoriteColors(Context context)
  {
    SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
    ContentValues localContentValues = new ContentValues();
    try
    {
      localContentValues.put("bgcolor", NotificationPrefs.getInstance(context).getMasterBgColor());
      localContentValues.put("textcolor", NotificationPrefs.getInstance(context).getMasterTextColor());
      localSQLiteDatabase.update("app_notification", localContentValues, "isfavorite = ?", new String[] { String.valueOf(1) });
      return;
    }
    catch (Exception localException)
    {
      Log.e(this.tag, "setColorForAllApp: " + localException.toString());
    }
  }
  
  /**
   * Overwrites every column but id on rows matching appInfo's package name and returns how many
   * rows changed; 0 means no row matched and nothing is inserted.
   */
  public int updateApp(AppInfo appInfo)
  {
    SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("appname", appInfo.getAppName());
    localContentValues.put("pkgname", appInfo.getPackageName());
    localContentValues.put("bgcolor", appInfo.getBgColor());
    localContentValues.put("textcolor", appInfo.getTextColor());
    localContentValues.put("isfavorite", appInfo.getIsFavorite());
    localContentValues.put("ishide", appInfo.getIsHide());
    return localSQLiteDatabase.update("app_notification", localContentValues, "pkgname = ?", new String[] { String.valueOf(appInfo.getPackageName()) });
  }
}

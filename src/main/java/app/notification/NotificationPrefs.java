/*
 * Wraps the SharedPreferences file GalaxyPrefrences with typed getters and setters for
 * notification display options, master colors, ad and purchase flags, language and a list of
 * recent colors. getInstance hands out one cached instance, and every setter writes through a
 * shared Editor and calls apply. Each getter supplies its own default when its key is absent, so a
 * setter and its getter must keep the same key literal. The master colors read here are what
 * AppNotificationDatabase.updateFavoriteColors copies into favorite rows.
 */
package app.notification;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationPrefs
{
  /**
   * Created on the first getInstance call and kept afterwards, holding preferences opened from the
   * first context passed in.
   */
  private static NotificationPrefs instance;
  private final String adsCountKey = "ads_count";
  private int counter = 0;
  private final String firstLaunchKey = "is_first_lauch";
  private final String languageKey = "current_language";
  /**
   * Reused by every setter; since each put is followed by apply, getters see the new value at
   * once.
   */
  private SharedPreferences.Editor editor;
  private final String notShowAdsKey = "not_show_ads";
  private final String notShowAgainKey = "not_show_again";
  private SharedPreferences prefs;
  private final String prefsFileName = "GalaxyPrefrences";
  private final String prefsName = "GalaxyPrefrences";
  
  /**
   * Mode 0 is Context.MODE_PRIVATE. With a null context, prefs and editor stay null and any getter
   * or setter that touches them throws NullPointerException.
   */
  public NotificationPrefs(Context paramContext)
  {
    if (paramContext != null)
    {
      this.prefs = paramContext.getSharedPreferences("GalaxyPrefrences", 0);
      this.editor = this.prefs.edit();
    }
  }
  
  /**
   * Once an instance exists, paramContext is ignored.
   */
  public static NotificationPrefs getInstance(Context paramContext)
  {
    if (instance == null) {
      instance = new NotificationPrefs(paramContext);
    }
    return instance;
  }
  
  /**
   * Reads the stored count, 0 when absent, and writes back that value plus one.
   */
  public void incrementAdsCount()
  {
    this.editor.putInt("ads_count", getAdsCount() + 1);
    this.editor.apply();
  }
  
  /**
   * Returns true without reading any stored value.
   */
  public boolean isEnabled()
  {
    return true;
  }
  
  // Stores recent colors newest first as a ';'-separated list
  public void saveRecentColor(int paramInt)
  {
    String str = getRecentStringColor();
    // A missing or empty list starts fresh with one entry, so saving 7 stores "7;".
    if ((str != null) && (!str.isEmpty()))
    {
      // split drops the trailing empty piece, so "1;2;" gives two entries, "1" and "2".
      String[] arrayOfString = str.split(";");
      String newValue;
      // Any copy of the new color is dropped and at most five older colors are kept before it is
      // prepended. Saving 3 onto "1;2;3;4;5;6;" gives "3;1;2;4;5;6;"; saving 7 gives
      // "7;1;2;3;4;5;", six entries; saving 7 onto "1;2;" gives "7;1;2;".
      String trimmed = "";
      int kept = 0;
      for (int i = 0; i < arrayOfString.length && kept < 5; i++) {
        // Entries are compared as text with Integer.toString, so only an exact decimal match is
        // dropped.
        if (!arrayOfString[i].equals(Integer.toString(paramInt))) {
          trimmed = trimmed + arrayOfString[i] + ";";
          kept++;
        }
      }
      newValue = paramInt + ";" + trimmed;
      setRecentStringColor(newValue);
    }
    else
    {
      setRecentStringColor(paramInt + ";");
    }
  }
  
  public void setCancelDefaultNotification(boolean paramBoolean)
  {
    this.editor.putBoolean("key_cancel_default_notification", paramBoolean);
    this.editor.apply();
  }
  
  public void setCurrentLanguage(String paramString)
  {
    this.editor.putString("current_language", paramString);
    this.editor.apply();
  }
  
  public void setCustomColor(boolean paramBoolean)
  {
    this.editor.putBoolean("key_custom_color", paramBoolean);
    this.editor.apply();
  }
  
  public void setDisplayTime(int paramInt)
  {
    this.editor.putInt("key_display_time", paramInt);
    this.editor.apply();
  }
  
  public void setEnableSound(boolean paramBoolean)
  {
    this.editor.putBoolean("key_enable_sound", paramBoolean);
    this.editor.apply();
  }
  
  public void setFirstLaunch(boolean paramBoolean)
  {
    this.editor.putBoolean("is_first_lauch", paramBoolean);
    this.editor.apply();
  }
  
  public void setGpData(String paramString)
  {
    this.editor.putString("key_gpData", paramString);
    this.editor.apply();
  }
  
  public void setGpSign(String paramString)
  {
    this.editor.putString("key_gpSign", paramString);
    this.editor.apply();
  }
  
  public void setKeepNotification(boolean paramBoolean)
  {
    this.editor.putBoolean("key_keep_notification", paramBoolean);
    this.editor.apply();
  }
  
  public void setMasterBgColor(int paramInt)
  {
    this.editor.putInt("key_current_master_bg_color", paramInt);
    this.editor.apply();
  }
  
  public void setMasterTextColor(int paramInt)
  {
    this.editor.putInt("key_current_master_text_color", paramInt);
    this.editor.apply();
  }
  
  public void setNotShowAds(boolean paramBoolean)
  {
    this.editor.putBoolean("not_show_ads", paramBoolean);
    this.editor.apply();
  }
  
  public void setNotShowAgain(boolean paramBoolean)
  {
    this.editor.putBoolean("not_show_again", paramBoolean);
    this.editor.apply();
  }
  
  public void setNotiPositionTest(int paramInt)
  {
    this.editor.putInt("key_noti_position_test", paramInt);
    this.editor.apply();
  }
  
  public void setNotiRounded(boolean paramBoolean)
  {
    this.editor.putBoolean("key_noti_rounded", paramBoolean);
    this.editor.apply();
  }
  
  public void setNotiSize(int paramInt)
  {
    this.editor.putInt("key_noti_size", paramInt);
    this.editor.apply();
  }
  
  public void setNotificationHideContent(boolean paramBoolean)
  {
    this.editor.putBoolean("key_notification_hide_content", paramBoolean);
    this.editor.apply();
  }
  
  public void setPersistent(boolean paramBoolean)
  {
    this.editor.putBoolean("key_persistent", paramBoolean);
    this.editor.apply();
  }
  
  public void setPurchased(boolean paramBoolean)
  {
    this.editor.putBoolean("key_purchased", paramBoolean);
    this.editor.apply();
  }
  
  /**
   * Stores the raw ';'-separated string that getRecentColors parses; any text written here must be
   * numbers separated by ';'.
   */
  public void setRecentStringColor(String paramString)
  {
    this.editor.putString("key_recent_string_color", paramString);
    this.editor.apply();
  }
  
  public void setShowOnLockScreen(boolean paramBoolean)
  {
    this.editor.putBoolean("key_show_on_lock_screen", paramBoolean);
    this.editor.apply();
  }
  
  public void setSwipeToDismiss(boolean paramBoolean)
  {
    // The key literal is shared with isSwipeToDismiss; changing it in one place alone loses the
    // stored value.
    this.editor.putBoolean("key_swipe_to_dimiss", paramBoolean);
    this.editor.apply();
  }
  
  public int getAdsCount()
  {
    return this.prefs.getInt("ads_count", 0);
  }
  
  public String getCurrentLanguage(Context paramContext)
  {
    // Falls back to the language code of the current device configuration when nothing was saved.
    return this.prefs.getString("current_language", paramContext.getResources().getConfiguration().locale.getLanguage());
  }
  
  public int getDisplayTime()
  {
    return this.prefs.getInt("key_display_time", 1500);
  }
  
  public String getGpData()
  {
    return this.prefs.getString("key_gpData", "");
  }
  
  public String getGpSign()
  {
    return this.prefs.getString("key_gpSign", "");
  }
  
  public int getMasterBgColor()
  {
    // Default returned until setMasterBgColor runs; the text color below works the same way with
    // its own key.
    return this.prefs.getInt("key_current_master_bg_color", -65536);
  }
  
  public int getMasterTextColor()
  {
    return this.prefs.getInt("key_current_master_text_color", -16777216);
  }
  
  public int getNotiPositionTest()
  {
    return this.prefs.getInt("key_noti_position_test", 1);
  }
  
  public int getNotiSize()
  {
    return this.prefs.getInt("key_noti_size", 2);
  }
  
  public String getRecentStringColor()
  {
    return this.prefs.getString("key_recent_string_color", "");
  }
  
  /**
   * Parses the saved list, newest first: "7;1;2;" gives {7, 1, 2}. Returns null rather than an
   * empty array when nothing is saved, and a non-numeric entry makes parseInt throw
   * NumberFormatException.
   */
  public int[] getRecentColors()
  {
    int[] arrayOfInt = null;
    String str = getRecentStringColor();
    if ((str != null) && (!str.isEmpty()))
    {
      String[] arrayOfString = str.split(";");
      arrayOfInt = new int[arrayOfString.length];
      for (int i = 0; i < arrayOfString.length; i++) {
        arrayOfInt[i] = Integer.parseInt(arrayOfString[i]);
      }
    }
    return arrayOfInt;
  }
  
  public boolean isCancelDefaultNotification()
  {
    return this.prefs.getBoolean("key_cancel_default_notification", false);
  }
  
  public boolean isCustomColor()
  {
    return this.prefs.getBoolean("key_custom_color", false);
  }
  
  public boolean isEnableSound()
  {
    return this.prefs.getBoolean("key_enable_sound", false);
  }
  
  /**
   * True until setFirstLaunch(false) is called, because an absent key defaults to true.
   */
  public boolean isFirstLaunch()
  {
    return this.prefs.getBoolean("is_first_lauch", true);
  }
  
  public boolean isKeepNotification()
  {
    return this.prefs.getBoolean("key_keep_notification", false);
  }
  
  public boolean isNotShowAds()
  {
    return this.prefs.getBoolean("not_show_ads", false);
  }
  
  public boolean isNotShowAgain()
  {
    return this.prefs.getBoolean("not_show_again", false);
  }
  
  /**
   * Defaults to true, as do isShowOnLockScreen and isSwipeToDismiss; the other boolean flags here
   * default to false.
   */
  public boolean isNotiRounded()
  {
    return this.prefs.getBoolean("key_noti_rounded", true);
  }
  
  public boolean isNotificationHideContent()
  {
    return this.prefs.getBoolean("key_notification_hide_content", false);
  }
  
  public boolean isPersistent()
  {
    return this.prefs.getBoolean("key_persistent", false);
  }
  
  public boolean isShowOnLockScreen()
  {
    return this.prefs.getBoolean("key_show_on_lock_screen", true);
  }
  
  public boolean isSwipeToDismiss()
  {
    return this.prefs.getBoolean("key_swipe_to_dimiss", true);
  }
}

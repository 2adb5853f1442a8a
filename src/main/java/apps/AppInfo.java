/*
 * Mutable holder for one stored app row. The seven-argument constructor fills every stored column
 * at once. The empty constructor plus setters builds a partial row, such as
 * GalaxyNotificationReceiver's, which carries only a package name.
 */
package apps;

import android.graphics.Bitmap;

/**
 * One app's row in the per-app store: its name, package, colors and the favorite and hidden
 * flags (1 set, 0 unset), plus the icon loaded for its list row.
 */
public class AppInfo
{
  private int id;
  private String appName;
  private String packageName;
  private int bgColor;
  private int textColor;
  /**
   * No setter checks its value, so anything other than 1 or 0 is kept as given; the same holds for
   * isHide.
   */
  private int isFavorite;
  private int isHide;
  /**
   * Kept only in memory and not taken by either constructor, so it stays null until setIcon is
   * called.
   */
  private Bitmap icon;

  public AppInfo()
  {
  }

  public AppInfo(int id, String appName, String packageName, int bgColor, int textColor, int isFavorite, int isHide)
  {
    this.id = id;
    this.appName = appName;
    this.packageName = packageName;
    this.bgColor = bgColor;
    this.textColor = textColor;
    this.isFavorite = isFavorite;
    this.isHide = isHide;
  }

  public void setId(int id)
  {
    this.id = id;
  }

  public String getAppName()
  {
    return appName;
  }

  public void setAppName(String appName)
  {
    this.appName = appName;
  }

  public String getPackageName()
  {
    return packageName;
  }

  public void setPackageName(String packageName)
  {
    this.packageName = packageName;
  }

  public int getBgColor()
  {
    return bgColor;
  }

  public void setBgColor(int bgColor)
  {
    this.bgColor = bgColor;
  }

  public int getTextColor()
  {
    return textColor;
  }

  public void setTextColor(int textColor)
  {
    this.textColor = textColor;
  }

  public int getIsFavorite()
  {
    return isFavorite;
  }

  public void setIsFavorite(int isFavorite)
  {
    this.isFavorite = isFavorite;
  }

  public int getIsHide()
  {
    return isHide;
  }

  public void setIsHide(int isHide)
  {
    this.isHide = isHide;
  }

  public void setIcon(Bitmap icon)
  {
    this.icon = icon;
  }
}

/*
 * Serves Picasso requests whose URI scheme is "pname" by looking the package up in the
 * PackageManager and drawing its icon into a new bitmap. canHandleRequest picks these requests,
 * and load does the lookup and the drawing.
 */
package apps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Lets Picasso load "pname:<package>" URIs: the result is that app's launcher icon as a bitmap.
 */
public class AppIconTransformation extends RequestHandler
{
  private final PackageManager packageManager;

  public AppIconTransformation(Context context)
  {
    packageManager = context.getPackageManager();
  }

  @Override
  public boolean canHandleRequest(Request data)
  {
    return "pname".equals(data.uri.getScheme());
  }

  @Override
  public Result load(Request request, int networkPolicy) throws IOException
  {
    Drawable icon;
    try
    {
      // The scheme-specific part is the package name. An unknown package reaches Picasso as an
      // IOException, so the request fails.
      icon = packageManager.getApplicationIcon(request.uri.getSchemeSpecificPart());
    }
    catch (PackageManager.NameNotFoundException e)
    {
      throw new IOException(e);
    }
    // Drawables with no intrinsic size report -1. Taking the max with 1 keeps createBitmap from
    // getting a size of zero or less, so such a drawable gives a 1x1 bitmap.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    icon.draw(canvas);
    return new Result(bitmap, Picasso.LoadedFrom.DISK);
  }
}

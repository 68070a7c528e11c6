package com.bumptech.glide.load.d.c;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.view.ContextThemeWrapper;

public final class a {
  /**
   * Cleared for good after the first NoClassDefFoundError, so later calls skip AppCompat and go
   * straight to ResourcesCompat. Volatile so every thread sees the change.
   */
  private static volatile boolean a = true;

  public static Drawable a(Context context, int resourceId, Resources.Theme theme) {
    return a(context, context, resourceId, theme);
  }

  public static Drawable a(Context appContext, Context resourceContext, int resourceId) {
    return a(appContext, resourceContext, resourceId, null);
  }

  private static Drawable a(Context appContext, Context resourceContext, int resourceId,
      Resources.Theme theme) {
    try {
      if (a) {
        return b(resourceContext, resourceId, theme);
      }
    } catch (NoClassDefFoundError e) {
      // AppCompat is not on the classpath.
      a = false;
    } catch (IllegalStateException e) {
      // Rethrow for the app's own package, otherwise fall back to the platform loader.
      if (appContext.getPackageName().equals(resourceContext.getPackageName())) {
        throw e;
      } else {
        return ContextCompat.getDrawable(resourceContext, resourceId);
      }
    } catch (Resources.NotFoundException e) {
      // Fall back to loading straight from the resources below.
    }

    // Reached when AppCompat is missing or it threw NotFoundException. A null theme falls back to
    // the resource context's own theme.
    return c(resourceContext, resourceId,
        theme == null ? resourceContext.getTheme() : theme);
  }

  private static Drawable b(Context resourceContext, int resourceId,
      Resources.Theme theme) {
    // This call takes no theme argument, so a given theme is applied by wrapping the context.
    return AppCompatResources.getDrawable(
        theme != null ? new ContextThemeWrapper(resourceContext, theme) : resourceContext,
        resourceId);
  }

  private static Drawable c(Context resourceContext, int resourceId,
      Resources.Theme theme) {
    return ResourcesCompat.getDrawable(resourceContext.getResources(), resourceId, theme);
  }
}

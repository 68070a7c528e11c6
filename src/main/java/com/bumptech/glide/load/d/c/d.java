package com.bumptech.glide.load.d.c;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.drawable.DrawableResource;

final class d extends DrawableResource<Drawable> {
  private d(Drawable drawable) {
    super(drawable);
  }

  /**
   * A null drawable gives null rather than a wrapped resource.
   */
  static Resource<Drawable> a(Drawable drawable) {
    if (drawable != null) {
      return new d(drawable);
    } else {
      return null;
    }
  }

  @Override
  public Class<Drawable> getResourceClass() {
    return (Class<Drawable>) drawable.getClass();
  }

  /**
   * A product of zero or less is clamped to 1. For example, 10×20 gives 800.
   */
  @Override
  public int getSize() {
    // 4 bytes per ARGB_8888 pixel
    return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
  }

  @Override
  public void recycle() {
  }
}

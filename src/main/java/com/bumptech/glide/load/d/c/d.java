package com.bumptech.glide.load.d.c;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.b.u;

final class d extends b<Drawable> {
  private d(Drawable drawable) {
    super(drawable);
  }

  /**
   * A null drawable gives null rather than a wrapped resource.
   */
  static u<Drawable> a(Drawable drawable) {
    if (drawable != null) {
      return new d(drawable);
    } else {
      return null;
    }
  }

  @Override
  public Class<Drawable> c() {
    return (Class<Drawable>) a.getClass();
  }

  /**
   * A product of zero or less is clamped to 1. For example, 10×20 gives 800.
   */
  @Override
  public int e() {
    // 4 bytes per ARGB_8888 pixel
    return Math.max(1, a.getIntrinsicWidth() * a.getIntrinsicHeight() * 4);
  }

  @Override
  public void f() {
  }
}

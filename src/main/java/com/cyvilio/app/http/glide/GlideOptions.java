package com.cyvilio.app.http.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import b5.q_2;

import e.g0_2;
import e.j_2;
import e.p0_2;
import e.r0_2;
import e.v_2;
import e.x_2;

import j5.a_2;
import j5.i_2;

import r4.b_2;
import r4.f_2;
import r4.h_2;
import r4.m_2;

/**
 * Each override narrows the inherited return type to GlideOptions, so a chain of calls keeps this
 * type. Every override returns the parent's result cast back, so the cast holds only while the
 * parent returns this same runtime type.
 */
public final class GlideOptions extends i_2 implements Cloneable {
  /**
   * Lazily built presets, one per shared factory below. Each stays null until its factory first
   * runs and is never cleared in this class.
   */
  private static GlideOptions centerCropTransform2;
  private static GlideOptions centerInsideTransform1;
  private static GlideOptions circleCropTransform3;
  private static GlideOptions fitCenterTransform0;
  private static GlideOptions noAnimation5;
  private static GlideOptions noTransformation4;

  @Override
  @j_2
  @p0_2
  public <T> GlideOptions D0(@p0_2 h_2<T> option, @p0_2 T value) {
    return (GlideOptions) super.D0(option, value);
  }

  // Same size for width and height.
  @Override
  @j_2
  @p0_2
  public GlideOptions u0(int size) {
    return v0(size, size);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions v0(int width, int height) {
    return (GlideOptions) super.v0(width, height);
  }

  @Override
  @p0_2
  public GlideOptions k0() {
    return (GlideOptions) super.k0();
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions y0(
      @p0_2 com.bumptech.glide.Priority priority) {
    return (GlideOptions) super.y0(priority);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions C(@p0_2 b_2 signature) {
    return (GlideOptions) super.C(signature);
  }

  @Override
  @j_2
  public GlideOptions clone() {
    return (GlideOptions) super.clone();
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions w(
      @g0_2(from = 0L, to = 100L) int quality) {
    // Accepted quality range is 0 to 100 inclusive, per the annotation.
    return (GlideOptions) super.w(quality);
  }

  @Override
  @j_2
  @p0_2
  public <Y> GlideOptions K0(
      @p0_2 Class<Y> resourceClass, @p0_2 m_2<Y> transformation) {
    // Identical to s0 except that it passes true, not false, as the last argument to L0. Keep the
    // two flags paired or the two methods swap behaviour.
    return (GlideOptions) L0(resourceClass, transformation, true);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions M0(@p0_2 m_2<Bitmap> transformation) {
    // Identical to t0 except that it passes true, not false, to N0, the same pairing as K0 and s0.
    return (GlideOptions) N0(transformation, true);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions u(
      @p0_2 q_2 strategy) {
    return (GlideOptions) super.u(strategy);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions g() {
    return (GlideOptions) super.g();
  }

  @Override
  @j_2
  @p0_2
  public <Y> GlideOptions s0(
      @p0_2 Class<Y> resourceClass, @p0_2 m_2<Y> transformation) {
    return (GlideOptions) L0(resourceClass, transformation, false);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions j() {
    return (GlideOptions) super.j();
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions I0(
      @g0_2(from = 0L) int value) {
    // Value must be zero or greater.
    return (GlideOptions) super.I0(value);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions r() {
    return (GlideOptions) super.r();
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions k() {
    return (GlideOptions) super.k();
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions z(
      @v_2 int resourceId) {
    return (GlideOptions) super.z(resourceId);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions a(@p0_2 a_2<?> other) {
    return (GlideOptions) super.a(other);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions q(
      @p0_2 t4.j_2 strategy) {
    return (GlideOptions) super.q(strategy);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions v(
       @p0_2 Bitmap.CompressFormat format) {
    return (GlideOptions) super.v(format);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions G0(boolean flag) {
    return (GlideOptions) super.G0(flag);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions p0() {
    return (GlideOptions) super.p0();
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions l0(boolean flag) {
    return (GlideOptions) super.l0(flag);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions R0(boolean flag) {
    return (GlideOptions) super.R0(flag);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions m(
      @p0_2 Class<?> resourceClass) {
    return (GlideOptions) super.m(resourceClass);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions s() {
    return (GlideOptions) super.s();
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions o0() {
    return (GlideOptions) super.o0();
  }

  @Override
  @p0_2
  public GlideOptions b() {
    return (GlideOptions) super.b();
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions n0() {
    return (GlideOptions) super.n0();
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions m0() {
    return (GlideOptions) super.m0();
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions F0(
      @x_2(from = 0.0, to = 1.0) float value) {
    // Value must lie between 0.0 and 1.0 inclusive.
    return (GlideOptions) super.F0(value);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions D(@g0_2(from = 0L) long value) {
    // Value must be zero or greater.
    return (GlideOptions) super.D(value);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions H0(
      @r0_2 Resources.Theme theme) {
    return (GlideOptions) super.H0(theme);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions t0(@p0_2 m_2<Bitmap> transformation) {
    return (GlideOptions) N0(transformation, false);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions p() {
    return (GlideOptions) super.p();
  }

  @Override
  @SafeVarargs
  @j_2
  @p0_2
  public final GlideOptions O0(@p0_2 m_2<Bitmap>... transformations) {
    return (GlideOptions) super.O0(transformations);
  }

  @Override
  @Deprecated
  @SafeVarargs
  @j_2
  @p0_2
  public final GlideOptions P0(@p0_2 m_2<Bitmap>... transformations) {
    // Final for the same SafeVarargs reason as O0.
    return (GlideOptions) super.P0(transformations);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions Q0(boolean flag) {
    return (GlideOptions) super.Q0(flag);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions x(@v_2 int resourceId) {
    return (GlideOptions) super.x(resourceId);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions y(@r0_2 Drawable drawable) {
    return (GlideOptions) super.y(drawable);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions A(@r0_2 Drawable drawable) {
    return (GlideOptions) super.A(drawable);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions B() {
    return (GlideOptions) super.B();
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions w0(@v_2 int resourceId) {
    return (GlideOptions) super.w0(resourceId);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions x0(@r0_2 Drawable drawable) {
    return (GlideOptions) super.x0(drawable);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions E0(@p0_2 f_2 format) {
    return (GlideOptions) super.E0(format);
  }

  @j_2
  @p0_2
  public static GlideOptions errorResId(@v_2 int resourceId) {
    // Each non-preset factory builds a new instance on every call, so a caller can chain further
    // changes without affecting options held elsewhere.
    return new GlideOptions().w0(resourceId);
  }

  @j_2
  @p0_2
  public static GlideOptions onlyRetrieveFromCache(boolean flag) {
    return new GlideOptions().G0(flag);
  }

  @j_2
  @p0_2
  public static GlideOptions placeholderResId(@v_2 int resourceId) {
    return new GlideOptions().x(resourceId);
  }

  @j_2
  @p0_2
  public static GlideOptions circleCrop() {
    // The first call builds and stores the preset, and later calls return that same object. Every
    // caller therefore shares one instance instead of getting a private copy.
    if (circleCropTransform3 == null) {
      circleCropTransform3 = new GlideOptions().k().b();
    }
    return circleCropTransform3;
  }

  @j_2
  @p0_2
  public static GlideOptions decodeAs(@p0_2 Class<?> resourceClass) {
    return new GlideOptions().m(resourceClass);
  }

  @j_2
  @p0_2
  public static GlideOptions encodeQuality(@g0_2(from = 0L, to = 100L) int value) {
    return new GlideOptions().w(value);
  }

  @j_2
  @p0_2
  public static GlideOptions centerCrop() {
    if (centerCropTransform2 == null) {
      // Same build-once pattern as circleCrop, stored in its own field.
      centerCropTransform2 = new GlideOptions().g().b();
    }
    return centerCropTransform2;
  }

  @j_2
  @p0_2
  public static GlideOptions timeout(@g0_2(from = 0L) int value) {
    return new GlideOptions().I0(value);
  }

  @j_2
  @p0_2
  public static GlideOptions diskCacheStrategy(@p0_2 t4.j_2 strategy) {
    return new GlideOptions().q(strategy);
  }

  @j_2
  @p0_2
  public static GlideOptions downsample(@p0_2 q_2 strategy) {
    return new GlideOptions().u(strategy);
  }

  @j_2
  @p0_2
  public static GlideOptions fitCenter() {
    if (fitCenterTransform0 == null) {
      // Same build-once pattern as circleCrop.
      fitCenterTransform0 = new GlideOptions().B().b();
    }
    return fitCenterTransform0;
  }

  @j_2
  @p0_2
  public static GlideOptions frameTime(@g0_2(from = 0L) long value) {
    return new GlideOptions().D(value);
  }

  @j_2
  @p0_2
  public static GlideOptions encodeFormat(@p0_2 Bitmap.CompressFormat value) {
    return new GlideOptions().v(value);
  }

  @j_2
  @p0_2
  public static GlideOptions noAnimation() {
    if (noAnimation5 == null) {
      // Same build-once pattern as circleCrop.
      noAnimation5 = new GlideOptions().r().b();
    }
    return noAnimation5;
  }

  @j_2
  @p0_2
  public static GlideOptions alpha(@x_2(from = 0.0, to = 1.0) float value) {
    return new GlideOptions().F0(value);
  }

  @j_2
  @p0_2
  public static GlideOptions transformWith(@p0_2 m_2<Bitmap> transformation) {
    return new GlideOptions().M0(transformation);
  }

  @j_2
  @p0_2
  public static GlideOptions noTransformation() {
    if (noTransformation4 == null) {
      // Same build-once pattern as circleCrop.
      noTransformation4 = new GlideOptions().s().b();
    }
    return noTransformation4;
  }

  @j_2
  @p0_2
  public static <T> GlideOptions withOption(@p0_2 h_2<T> key, @p0_2 T value) {
    return new GlideOptions().D0(key, value);
  }

  @j_2
  @p0_2
  public static GlideOptions overrideSquare(int size) {
    // Equivalent to overrideSize(size, size); for example, 200 gives a 200 by 200 override.
    return new GlideOptions().u0(size);
  }

  @j_2
  @p0_2
  public static GlideOptions overrideSize(int width, int height) {
    return new GlideOptions().v0(width, height);
  }

  @j_2
  @p0_2
  public static GlideOptions error(@r0_2 Drawable drawable) {
    return new GlideOptions().x0(drawable);
  }

  @j_2
  @p0_2
  public static GlideOptions withPriority(
      @p0_2 com.bumptech.glide.Priority value) {
    return new GlideOptions().y0(value);
  }

  @j_2
  @p0_2
  public static GlideOptions withSignature(@p0_2 b_2 key) {
    return new GlideOptions().C(key);
  }

  @j_2
  @p0_2
  public static GlideOptions centerInside() {
    if (centerInsideTransform1 == null) {
      // Same build-once pattern as circleCrop. Its field is separate, so each preset is created
      // independently.
      centerInsideTransform1 = new GlideOptions().j().b();
    }
    return centerInsideTransform1;
  }

  @j_2
  @p0_2
  public static GlideOptions withOptionSet(@p0_2 f_2 options) {
    return new GlideOptions().E0(options);
  }

  @j_2
  @p0_2
  public static GlideOptions placeholderDrawable(@r0_2 Drawable drawable) {
    return new GlideOptions().y(drawable);
  }
}

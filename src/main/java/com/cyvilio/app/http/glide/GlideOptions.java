/*
 * Builds typed image-request options. Each instance method calls the matching RequestOptions
 * method and casts the result back to GlideOptions, so a chain of calls keeps the subclass type to
 * its end. The static factories each start a chain from a new object with one setting applied,
 * except the six transform and animation factories, which hand out one shared instance built on
 * first use. The two nested annotations mark results the caller should use and values that are
 * never null.
 */
package com.cyvilio.app.http.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

/**
 * The class adds no settings of its own; every value is held by the base options. The casts hold
 * because the base methods return either this object or a clone of it, and clone keeps the runtime
 * class GlideOptions.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
  /**
   * Each of these six cache fields stays null until its factory is first called. After that, the
   * factory returns the same object on every later call.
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
  public <T> GlideOptions set(@p0_2 Option<T> option, @p0_2 T value) {
    return (GlideOptions) super.set(option, value);
  }

  // Same size for width and height.
  @Override
  @j_2
  @p0_2
  public GlideOptions override(int size) {
    // For example, override(200) becomes override(200, 200), so the image is loaded at 200 by 200
    // pixels.
    return override(size, size);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions override(int width, int height) {
    return (GlideOptions) super.override(width, height);
  }

  @Override
  @p0_2
  public GlideOptions lock() {
    // Once locked, the options reject further setter calls with an exception unless autoClone was
    // used. Lock them only after every setting is in place.
    return (GlideOptions) super.lock();
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions priority(
      @p0_2 com.bumptech.glide.Priority priority) {
    return (GlideOptions) super.priority(priority);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions signature(@p0_2 Key signature) {
    return (GlideOptions) super.signature(signature);
  }

  @Override
  @j_2
  public GlideOptions clone() {
    // Object.clone keeps the runtime class, so the copy is a GlideOptions and this cast cannot
    // fail. Changes made to the copy leave the source options as they were.
    return (GlideOptions) super.clone();
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions encodeQuality(
      @IntRange(from = 0L, to = 100L) int quality) {
    // The quality is used when the result is encoded, on a scale from 0 to 100. For example, 90
    // keeps more detail than 50, at a larger size on disk.
    return (GlideOptions) super.encodeQuality(quality);
  }

  @Override
  @j_2
  @p0_2
  public <Y> GlideOptions transform(
      @p0_2 Class<Y> resourceClass, @p0_2 Transformation<Y> transformation) {
    return (GlideOptions) super.transform(resourceClass, transformation);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions transform(@p0_2 Transformation<Bitmap> transformation) {
    return (GlideOptions) super.transform(transformation);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions downsample(
      @p0_2 DownsampleStrategy strategy) {
    return (GlideOptions) super.downsample(strategy);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions centerCrop() {
    return (GlideOptions) super.centerCrop();
  }

  @Override
  @j_2
  @p0_2
  public <Y> GlideOptions optionalTransform(
      @p0_2 Class<Y> resourceClass, @p0_2 Transformation<Y> transformation) {
    return (GlideOptions) super.optionalTransform(resourceClass, transformation);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions centerInside() {
    return (GlideOptions) super.centerInside();
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions timeout(
      @IntRange(from = 0L) int value) {
    // Sets the timeout option that Glide's HTTP loading reads. Zero is allowed by the declared
    // range; negative values are not.
    return (GlideOptions) super.timeout(value);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions dontAnimate() {
    return (GlideOptions) super.dontAnimate();
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions circleCrop() {
    return (GlideOptions) super.circleCrop();
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions fallback(
      @DrawableRes int resourceId) {
    return (GlideOptions) super.fallback(resourceId);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions apply(@p0_2 BaseRequestOptions<?> other) {
    // Merges the values set in other into this object and returns this object, or a copy of it if
    // autoClone is on. Values not set in other stay as they were.
    return (GlideOptions) super.apply(other);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions diskCacheStrategy(
      @p0_2 com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
    return (GlideOptions) super.diskCacheStrategy(strategy);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions encodeFormat(
       @p0_2 Bitmap.CompressFormat format) {
    return (GlideOptions) super.encodeFormat(format);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions skipMemoryCache(boolean flag) {
    return (GlideOptions) super.skipMemoryCache(flag);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions optionalFitCenter() {
    // The optional* variants apply their transform only where the decoded type supports one. The
    // plain variants such as fitCenter instead require a transform, so the load fails if the
    // decoded type cannot take it.
    return (GlideOptions) super.optionalFitCenter();
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions onlyRetrieveFromCache(boolean flag) {
    return (GlideOptions) super.onlyRetrieveFromCache(flag);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
    return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions decode(
      @p0_2 Class<?> resourceClass) {
    return (GlideOptions) super.decode(resourceClass);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions dontTransform() {
    // Removes any transformations set so far. A transform set after this call still applies.
    return (GlideOptions) super.dontTransform();
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions optionalCircleCrop() {
    return (GlideOptions) super.optionalCircleCrop();
  }

  @Override
  @p0_2
  public GlideOptions autoClone() {
    // Locks the options and makes every later setter act on a clone. The shared instances built by
    // the factories below depend on this, so callers can chain from them without changing the
    // cached object.
    return (GlideOptions) super.autoClone();
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions optionalCenterInside() {
    return (GlideOptions) super.optionalCenterInside();
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions optionalCenterCrop() {
    return (GlideOptions) super.optionalCenterCrop();
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions sizeMultiplier(
      @FloatRange(from = 0.0, to = 1.0) float value) {
    // The value is a fraction of the target size. For example, 0.5 on a 400 by 300 target loads
    // the image at 200 by 150. A value outside 0 to 1 is rejected by the base class.
    return (GlideOptions) super.sizeMultiplier(value);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions frame(@IntRange(from = 0L) long value) {
    // Picks the video frame to decode, given as a time in microseconds. For example, 1000000 takes
    // the frame one second into the video.
    return (GlideOptions) super.frame(value);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions theme(
      @Nullable Resources.Theme theme) {
    return (GlideOptions) super.theme(theme);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions optionalTransform(@p0_2 Transformation<Bitmap> transformation) {
    return (GlideOptions) super.optionalTransform(transformation);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions disallowHardwareConfig() {
    return (GlideOptions) super.disallowHardwareConfig();
  }

  @Override
  @SafeVarargs
  @j_2
  @p0_2
  public final GlideOptions transform(@p0_2 Transformation<Bitmap>... transformations) {
    return (GlideOptions) super.transform(transformations);
  }

  @Override
  @Deprecated
  @SafeVarargs
  @j_2
  @p0_2
  public final GlideOptions transforms(@p0_2 Transformation<Bitmap>... transformations) {
    // Final for the same SafeVarargs reason as transform.
    return (GlideOptions) super.transforms(transformations);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions useAnimationPool(boolean flag) {
    return (GlideOptions) super.useAnimationPool(flag);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions placeholder(@DrawableRes int resourceId) {
    // The resource-id and Drawable overloads replace each other: setting one clears the other. The
    // same holds for error and fallback.
    return (GlideOptions) super.placeholder(resourceId);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions placeholder(@Nullable Drawable drawable) {
    return (GlideOptions) super.placeholder(drawable);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions fallback(@Nullable Drawable drawable) {
    return (GlideOptions) super.fallback(drawable);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions fitCenter() {
    return (GlideOptions) super.fitCenter();
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions error(@DrawableRes int resourceId) {
    return (GlideOptions) super.error(resourceId);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions error(@Nullable Drawable drawable) {
    return (GlideOptions) super.error(drawable);
  }

  @Override
  @j_2
  @p0_2
  public GlideOptions format(@p0_2 DecodeFormat format) {
    return (GlideOptions) super.format(format);
  }

  @j_2
  @p0_2
  public static GlideOptions errorOf(@DrawableRes int resourceId) {
    // Each non-cached factory returns a new, unlocked object, so callers may keep changing it
    // without affecting other requests.
    return new GlideOptions().error(resourceId);
  }

  @j_2
  @p0_2
  public static GlideOptions skipMemoryCacheOf(boolean flag) {
    return new GlideOptions().skipMemoryCache(flag);
  }

  @j_2
  @p0_2
  public static GlideOptions placeholderOf(@DrawableRes int resourceId) {
    return new GlideOptions().placeholder(resourceId);
  }

  @j_2
  @p0_2
  public static GlideOptions circleCropTransform() {
    if (circleCropTransform3 == null) {
      // Built once, then shared. Because autoClone is on, a call such as
      // circleCropTransform().placeholder(x) returns a modified copy and leaves this field
      // unchanged.
      circleCropTransform3 = new GlideOptions().circleCrop().autoClone();
    }
    return circleCropTransform3;
  }

  @j_2
  @p0_2
  public static GlideOptions decodeAs(@p0_2 Class<?> resourceClass) {
    return new GlideOptions().decode(resourceClass);
  }

  @j_2
  @p0_2
  public static GlideOptions encodeQualityOf(@IntRange(from = 0L, to = 100L) int value) {
    return new GlideOptions().encodeQuality(value);
  }

  @j_2
  @p0_2
  public static GlideOptions centerCropTransform() {
    if (centerCropTransform2 == null) {
      centerCropTransform2 = new GlideOptions().centerCrop().autoClone();
    }
    return centerCropTransform2;
  }

  @j_2
  @p0_2
  public static GlideOptions timeoutOf(@IntRange(from = 0L) int value) {
    return new GlideOptions().timeout(value);
  }

  @j_2
  @p0_2
  public static GlideOptions diskCacheStrategyOf(@p0_2 com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
    return new GlideOptions().diskCacheStrategy(strategy);
  }

  @j_2
  @p0_2
  public static GlideOptions downsampleOf(@p0_2 DownsampleStrategy strategy) {
    return new GlideOptions().downsample(strategy);
  }

  @j_2
  @p0_2
  public static GlideOptions fitCenterTransform() {
    if (fitCenterTransform0 == null) {
      fitCenterTransform0 = new GlideOptions().fitCenter().autoClone();
    }
    return fitCenterTransform0;
  }

  @j_2
  @p0_2
  public static GlideOptions frameOf(@IntRange(from = 0L) long value) {
    return new GlideOptions().frame(value);
  }

  @j_2
  @p0_2
  public static GlideOptions encodeFormatOf(@p0_2 Bitmap.CompressFormat value) {
    return new GlideOptions().encodeFormat(value);
  }

  @j_2
  @p0_2
  public static GlideOptions noAnimation() {
    if (noAnimation5 == null) {
      noAnimation5 = new GlideOptions().dontAnimate().autoClone();
    }
    return noAnimation5;
  }

  @j_2
  @p0_2
  public static GlideOptions sizeMultiplierOf(@FloatRange(from = 0.0, to = 1.0) float value) {
    return new GlideOptions().sizeMultiplier(value);
  }

  @j_2
  @p0_2
  public static GlideOptions bitmapTransform(@p0_2 Transformation<Bitmap> transformation) {
    return new GlideOptions().transform(transformation);
  }

  @j_2
  @p0_2
  public static GlideOptions noTransformation() {
    if (noTransformation4 == null) {
      noTransformation4 = new GlideOptions().dontTransform().autoClone();
    }
    return noTransformation4;
  }

  @j_2
  @p0_2
  public static <T> GlideOptions option(@p0_2 Option<T> key, @p0_2 T value) {
    return new GlideOptions().set(key, value);
  }

  @j_2
  @p0_2
  public static GlideOptions overrideSquare(int size) {
    // Delegates to override(size), which uses the same size for both width and height.
    return new GlideOptions().override(size);
  }

  @j_2
  @p0_2
  public static GlideOptions overrideSize(int width, int height) {
    return new GlideOptions().override(width, height);
  }

  @j_2
  @p0_2
  public static GlideOptions errorOf(@Nullable Drawable drawable) {
    return new GlideOptions().error(drawable);
  }

  @j_2
  @p0_2
  public static GlideOptions withPriority(
      @p0_2 com.bumptech.glide.Priority value) {
    return new GlideOptions().priority(value);
  }

  @j_2
  @p0_2
  public static GlideOptions signatureOf(@p0_2 Key key) {
    return new GlideOptions().signature(key);
  }

  @j_2
  @p0_2
  public static GlideOptions centerInsideTransform() {
    if (centerInsideTransform1 == null) {
      centerInsideTransform1 = new GlideOptions().centerInside().autoClone();
    }
    return centerInsideTransform1;
  }

  @j_2
  @p0_2
  public static GlideOptions formatOf(@p0_2 DecodeFormat options) {
    return new GlideOptions().format(options);
  }

  @j_2
  @p0_2
  public static GlideOptions placeholderOf(@Nullable Drawable drawable) {
    return new GlideOptions().placeholder(drawable);
  }

  /** The generated code's mark for a result the caller should use (as androidx's CheckResult). */
  @interface j_2 {
  }

  /** The generated code's mark for a value that is never null (as androidx's NonNull). */
  @interface p0_2 {
  }
}

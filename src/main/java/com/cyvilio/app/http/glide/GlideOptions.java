package com.cyvilio.app.http.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import androidx.annotation.FloatRange;
import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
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
 * Each override narrows the inherited return type to GlideOptions, so a chain of calls keeps this
 * type. Every override returns the parent's result cast back, so the cast holds only while the
 * parent returns this same runtime type.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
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
  @CheckResult
  @NonNull
  public <T> GlideOptions set(@NonNull Option<T> option, @NonNull T value) {
    return (GlideOptions) super.set(option, value);
  }

  // Same size for width and height.
  @Override
  @CheckResult
  @NonNull
  public GlideOptions override(int size) {
    return override(size, size);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions override(int width, int height) {
    return (GlideOptions) super.override(width, height);
  }

  @Override
  @NonNull
  public GlideOptions lock() {
    return (GlideOptions) super.lock();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions priority(
      @NonNull com.bumptech.glide.Priority priority) {
    return (GlideOptions) super.priority(priority);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions signature(@NonNull Key signature) {
    return (GlideOptions) super.signature(signature);
  }

  @Override
  @CheckResult
  public GlideOptions clone() {
    return (GlideOptions) super.clone();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions encodeQuality(
      @IntRange(from = 0L, to = 100L) int quality) {
    // Accepted quality range is 0 to 100 inclusive, per the annotation.
    return (GlideOptions) super.encodeQuality(quality);
  }

  @Override
  @CheckResult
  @NonNull
  public <Y> GlideOptions transform(
      @NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
    return (GlideOptions) super.transform(resourceClass, transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
    return (GlideOptions) super.transform(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions downsample(
      @NonNull DownsampleStrategy strategy) {
    return (GlideOptions) super.downsample(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions centerCrop() {
    return (GlideOptions) super.centerCrop();
  }

  @Override
  @CheckResult
  @NonNull
  public <Y> GlideOptions optionalTransform(
      @NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
    return (GlideOptions) super.optionalTransform(resourceClass, transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions centerInside() {
    return (GlideOptions) super.centerInside();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions timeout(
      @IntRange(from = 0L) int value) {
    // Value must be zero or greater.
    return (GlideOptions) super.timeout(value);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions dontAnimate() {
    return (GlideOptions) super.dontAnimate();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions circleCrop() {
    return (GlideOptions) super.circleCrop();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions fallback(
      @DrawableRes int resourceId) {
    return (GlideOptions) super.fallback(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions apply(@NonNull BaseRequestOptions<?> other) {
    return (GlideOptions) super.apply(other);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions diskCacheStrategy(
      @NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
    return (GlideOptions) super.diskCacheStrategy(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions encodeFormat(
       @NonNull Bitmap.CompressFormat format) {
    return (GlideOptions) super.encodeFormat(format);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions skipMemoryCache(boolean flag) {
    return (GlideOptions) super.skipMemoryCache(flag);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions optionalFitCenter() {
    return (GlideOptions) super.optionalFitCenter();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions onlyRetrieveFromCache(boolean flag) {
    return (GlideOptions) super.onlyRetrieveFromCache(flag);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
    return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions decode(
      @NonNull Class<?> resourceClass) {
    return (GlideOptions) super.decode(resourceClass);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions dontTransform() {
    return (GlideOptions) super.dontTransform();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions optionalCircleCrop() {
    return (GlideOptions) super.optionalCircleCrop();
  }

  @Override
  @NonNull
  public GlideOptions autoClone() {
    return (GlideOptions) super.autoClone();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions optionalCenterInside() {
    return (GlideOptions) super.optionalCenterInside();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions optionalCenterCrop() {
    return (GlideOptions) super.optionalCenterCrop();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions sizeMultiplier(
      @FloatRange(from = 0.0, to = 1.0) float value) {
    // Value must lie between 0.0 and 1.0 inclusive.
    return (GlideOptions) super.sizeMultiplier(value);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions frame(@IntRange(from = 0L) long value) {
    // Value must be zero or greater.
    return (GlideOptions) super.frame(value);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions theme(
      @Nullable Resources.Theme theme) {
    return (GlideOptions) super.theme(theme);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
    return (GlideOptions) super.optionalTransform(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions disallowHardwareConfig() {
    return (GlideOptions) super.disallowHardwareConfig();
  }

  @Override
  @SafeVarargs
  @CheckResult
  @NonNull
  public final GlideOptions transform(@NonNull Transformation<Bitmap>... transformations) {
    return (GlideOptions) super.transform(transformations);
  }

  @Override
  @Deprecated
  @SafeVarargs
  @CheckResult
  @NonNull
  public final GlideOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
    // Final for the same SafeVarargs reason as transform.
    return (GlideOptions) super.transforms(transformations);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions useAnimationPool(boolean flag) {
    return (GlideOptions) super.useAnimationPool(flag);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions placeholder(@DrawableRes int resourceId) {
    return (GlideOptions) super.placeholder(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions placeholder(@Nullable Drawable drawable) {
    return (GlideOptions) super.placeholder(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions fallback(@Nullable Drawable drawable) {
    return (GlideOptions) super.fallback(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions fitCenter() {
    return (GlideOptions) super.fitCenter();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions error(@DrawableRes int resourceId) {
    return (GlideOptions) super.error(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions error(@Nullable Drawable drawable) {
    return (GlideOptions) super.error(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions format(@NonNull DecodeFormat format) {
    return (GlideOptions) super.format(format);
  }

  @CheckResult
  @NonNull
  public static GlideOptions errorResId(@DrawableRes int resourceId) {
    // Each non-preset factory builds a new instance on every call, so a caller can chain further
    // changes without affecting options held elsewhere.
    return new GlideOptions().error(resourceId);
  }

  @CheckResult
  @NonNull
  public static GlideOptions skipMemoryCacheOf(boolean flag) {
    return new GlideOptions().skipMemoryCache(flag);
  }

  @CheckResult
  @NonNull
  public static GlideOptions placeholderResId(@DrawableRes int resourceId) {
    return new GlideOptions().placeholder(resourceId);
  }

  @CheckResult
  @NonNull
  public static GlideOptions circleCropTransform() {
    // The first call builds and stores the preset, and later calls return that same object. Every
    // caller therefore shares one instance instead of getting a private copy.
    if (circleCropTransform3 == null) {
      circleCropTransform3 = new GlideOptions().circleCrop().autoClone();
    }
    return circleCropTransform3;
  }

  @CheckResult
  @NonNull
  public static GlideOptions decodeAs(@NonNull Class<?> resourceClass) {
    return new GlideOptions().decode(resourceClass);
  }

  @CheckResult
  @NonNull
  public static GlideOptions encodeQualityOf(@IntRange(from = 0L, to = 100L) int value) {
    return new GlideOptions().encodeQuality(value);
  }

  @CheckResult
  @NonNull
  public static GlideOptions centerCropTransform() {
    if (centerCropTransform2 == null) {
      // Same build-once pattern as circleCrop, stored in its own field.
      centerCropTransform2 = new GlideOptions().centerCrop().autoClone();
    }
    return centerCropTransform2;
  }

  @CheckResult
  @NonNull
  public static GlideOptions timeoutOf(@IntRange(from = 0L) int value) {
    return new GlideOptions().timeout(value);
  }

  @CheckResult
  @NonNull
  public static GlideOptions diskCacheStrategyOf(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
    return new GlideOptions().diskCacheStrategy(strategy);
  }

  @CheckResult
  @NonNull
  public static GlideOptions downsampleOf(@NonNull DownsampleStrategy strategy) {
    return new GlideOptions().downsample(strategy);
  }

  @CheckResult
  @NonNull
  public static GlideOptions fitCenterTransform() {
    if (fitCenterTransform0 == null) {
      // Same build-once pattern as circleCrop.
      fitCenterTransform0 = new GlideOptions().fitCenter().autoClone();
    }
    return fitCenterTransform0;
  }

  @CheckResult
  @NonNull
  public static GlideOptions frameTime(@IntRange(from = 0L) long value) {
    return new GlideOptions().frame(value);
  }

  @CheckResult
  @NonNull
  public static GlideOptions encodeFormatOf(@NonNull Bitmap.CompressFormat value) {
    return new GlideOptions().encodeFormat(value);
  }

  @CheckResult
  @NonNull
  public static GlideOptions noAnimation() {
    if (noAnimation5 == null) {
      // Same build-once pattern as circleCrop.
      noAnimation5 = new GlideOptions().dontAnimate().autoClone();
    }
    return noAnimation5;
  }

  @CheckResult
  @NonNull
  public static GlideOptions alpha(@FloatRange(from = 0.0, to = 1.0) float value) {
    return new GlideOptions().sizeMultiplier(value);
  }

  @CheckResult
  @NonNull
  public static GlideOptions transformWith(@NonNull Transformation<Bitmap> transformation) {
    return new GlideOptions().transform(transformation);
  }

  @CheckResult
  @NonNull
  public static GlideOptions noTransformation() {
    if (noTransformation4 == null) {
      // Same build-once pattern as circleCrop.
      noTransformation4 = new GlideOptions().dontTransform().autoClone();
    }
    return noTransformation4;
  }

  @CheckResult
  @NonNull
  public static <T> GlideOptions withOption(@NonNull Option<T> key, @NonNull T value) {
    return new GlideOptions().set(key, value);
  }

  @CheckResult
  @NonNull
  public static GlideOptions overrideSquare(int size) {
    // Equivalent to overrideSize(size, size); for example, 200 gives a 200 by 200 override.
    return new GlideOptions().override(size);
  }

  @CheckResult
  @NonNull
  public static GlideOptions overrideSize(int width, int height) {
    return new GlideOptions().override(width, height);
  }

  @CheckResult
  @NonNull
  public static GlideOptions errorOf(@Nullable Drawable drawable) {
    return new GlideOptions().error(drawable);
  }

  @CheckResult
  @NonNull
  public static GlideOptions withPriority(
      @NonNull com.bumptech.glide.Priority value) {
    return new GlideOptions().priority(value);
  }

  @CheckResult
  @NonNull
  public static GlideOptions withSignature(@NonNull Key key) {
    return new GlideOptions().signature(key);
  }

  @CheckResult
  @NonNull
  public static GlideOptions centerInsideTransform() {
    if (centerInsideTransform1 == null) {
      // Same build-once pattern as circleCrop. Its field is separate, so each preset is created
      // independently.
      centerInsideTransform1 = new GlideOptions().centerInside().autoClone();
    }
    return centerInsideTransform1;
  }

  @CheckResult
  @NonNull
  public static GlideOptions withOptionSet(@NonNull DecodeFormat options) {
    return new GlideOptions().format(options);
  }

  @CheckResult
  @NonNull
  public static GlideOptions placeholderDrawable(@Nullable Drawable drawable) {
    return new GlideOptions().placeholder(drawable);
  }
}

package com.cyvilio.app.http.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;

import annotation.CheckResult;
import annotation.DrawableRes;
import annotation.FloatRange;
import annotation.IntRange;
import annotation.NonNull;
import annotation.Nullable;
import annotation.RawRes;

import request.BaseRequestOptions;
import request.RequestListener;

import bitmap.DownsampleStrategy;

import load.DecodeFormat;
import load.Key;
import load.Option;
import load.Transformation;

import engine.DiskCacheStrategy;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * Narrows every chained call on RequestBuilder to return GlideRequest, so callers can keep
 * chaining without casting. Each override casts the superclass result. The casts rely on the
 * superclass returning this instance or a clone of it; a superclass method that built a fresh
 * RequestBuilder would throw ClassCastException here.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
  /**
   * Copies the other builder's state under a new transcode class; getDownloadOnlyRequest uses it
   * to turn any request into a File request.
   */
  public GlideRequest(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

  public GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> clone() {
    // Object.clone keeps the runtime class, so the copy is still a GlideRequest and the cast
    // holds.
    return (GlideRequest<TranscodeType>) super.clone();
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> other) {
    return (GlideRequest<TranscodeType>) super.apply(other);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> transition(
      @NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
  }

  @Override
  @NonNull
  public GlideRequest<TranscodeType> b1(@Nullable RequestBuilder<TranscodeType> requestBuilder) {
    return (GlideRequest<TranscodeType>) super.b1(requestBuilder);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> E1(
      @Nullable RequestBuilder<TranscodeType> requestBuilder) {
    return (GlideRequest<TranscodeType>) super.E1(requestBuilder);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> thumbnail(
      @Nullable List<RequestBuilder<TranscodeType>> thumbnailRequests) {
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequests);
  }

  @SafeVarargs
  @Override
  @NonNull
  @CheckResult
  public final GlideRequest<TranscodeType> thumbnail(
      @Nullable RequestBuilder<TranscodeType>... thumbnailRequests) {
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequests);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> S0(
      @Nullable RequestListener<TranscodeType> requestListener) {
    return (GlideRequest<TranscodeType>) super.S0(requestListener);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> n1(
      @Nullable RequestListener<TranscodeType> requestListener) {
    return (GlideRequest<TranscodeType>) super.n1(requestListener);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> b() {
    return (GlideRequest<TranscodeType>) super.b();
  }

  @Override
  @NonNull
  public GlideRequest<TranscodeType> k0() {
    return (GlideRequest<TranscodeType>) super.k0();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<File> getDownloadOnlyRequest() {
    // Builds a new File request carrying this builder's settings, then applies
    // DOWNLOAD_ONLY_OPTIONS on top. This builder itself is left unchanged.
    return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> g() {
    return (GlideRequest<TranscodeType>) super.g();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> j() {
    return (GlideRequest<TranscodeType>) super.j();
  }

  @NonNull
  @CheckResult
  @Deprecated
  @Override
  public GlideRequest<TranscodeType> transforms(@NonNull Transformation<Bitmap>... transformations) {
    return (GlideRequest<TranscodeType>) super.transforms(transformations);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap>... transformations) {
    return (GlideRequest<TranscodeType>) super.transform(transformations);
  }

  /**
   * The timeout must be zero or more, per the annotation.
   */
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> timeout(@IntRange(from = 0) int timeout) {
    return (GlideRequest<TranscodeType>) super.timeout(timeout);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<TranscodeType> k() {
    return (GlideRequest<TranscodeType>) super.k();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<TranscodeType> G0(boolean flag) {
    return (GlideRequest<TranscodeType>) super.G0(flag);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> optionalTransform(
      @NonNull Transformation<Bitmap> transformation) {
    // The optional and required transform overloads differ only in the boolean passed here: false
    // for optionalTransform and true for transform. Swapping it would change which kind of
    // transform the caller gets.
    return (GlideRequest<TranscodeType>) transform(transformation, false);
  }

  @NonNull
  @CheckResult
  @Override
  public <Y> GlideRequest<TranscodeType> optionalTransform(@NonNull Class<Y> resourceClass,
                                                           @NonNull Transformation<Y> transformation) {
    // This is the per-resource-class form of the optional transform, so it also passes false.
    return (GlideRequest<TranscodeType>) transform(resourceClass, transformation, false);
  }

  @NonNull
  @CheckResult
  @Override
  public <Y> GlideRequest<TranscodeType> transform(@NonNull Class<Y> resourceClass,
                                                   @NonNull Transformation<Y> transformation) {
    // This is the per-resource-class form of the required transform, so it passes true.
    return (GlideRequest<TranscodeType>) transform(resourceClass, transformation, true);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) transform(transformation, true);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> Q0(boolean flag) {
    return (GlideRequest<TranscodeType>) super.Q0(flag);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> p() {
    return (GlideRequest<TranscodeType>) super.p();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> r() {
    return (GlideRequest<TranscodeType>) super.r();
  }

  @NonNull
  @CheckResult
  @Override
  public <Y> GlideRequest<TranscodeType> set(
      @NonNull Option<Y> option,
      @NonNull Y y) {
    return (GlideRequest<TranscodeType>) super.set(option, y);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> decode(@NonNull Class<?> resourceClass) {
    return (GlideRequest<TranscodeType>) super.decode(resourceClass);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> s() {
    return (GlideRequest<TranscodeType>) super.s();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> format(@NonNull DecodeFormat decodeFormat) {
    return (GlideRequest<TranscodeType>) super.format(decodeFormat);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> frame(@IntRange(from = 0) long frameTimeMicros) {
    // The frame time is in microseconds and must not be negative.
    return (GlideRequest<TranscodeType>) super.frame(frameTimeMicros);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> B() {
    return (GlideRequest<TranscodeType>) super.B();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> m0() {
    return (GlideRequest<TranscodeType>) super.m0();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<TranscodeType> n0() {
    return (GlideRequest<TranscodeType>) super.n0();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<TranscodeType> o0() {
    return (GlideRequest<TranscodeType>) super.o0();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
    return (GlideRequest<TranscodeType>) super.encodeFormat(format);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<TranscodeType> x(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.x(resourceId);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> y(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.y(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> encodeQuality(@IntRange(from = 0, to = 100) int quality) {
    // The quality is limited to 0 through 100, per the annotation.
    return (GlideRequest<TranscodeType>) super.encodeQuality(quality);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> signature(@NonNull Key signature) {
    return (GlideRequest<TranscodeType>) super.signature(signature);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> sizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
    // Keep the multiplier within 0 to 1. For example, 0.5 on a 400x300 target loads about 200x150.
    return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> R0(boolean flag) {
    return (GlideRequest<TranscodeType>) super.R0(flag);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
    return (GlideRequest<TranscodeType>) super.priority(priority);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.placeholder(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> A(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.A(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> z(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.z(resourceId);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<TranscodeType> theme(@Nullable Resources.Theme theme) {
    return (GlideRequest<TranscodeType>) super.theme(theme);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> l0(boolean flag) {
    return (GlideRequest<TranscodeType>) super.l0(flag);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> p0() {
    return (GlideRequest<TranscodeType>) super.p0();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> override(int size) {
    // Square shorthand. override(200) is the same as override(200, 200), and it goes through the
    // two-argument form so there is only one cast path.
    return override(size, size);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> override(int width, int height) {
    return (GlideRequest<TranscodeType>) super.override(width, height);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
    return (GlideRequest<TranscodeType>) super.downsample(strategy);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> c1(Object model) {
    return (GlideRequest<TranscodeType>) super.c1(model);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
    return (GlideRequest<TranscodeType>) super.load(bitmap);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.load(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable String string) {
    // String, Uri, File, URL and Object models go straight to loadGeneric. Bitmap, Drawable,
    // Integer and byte[] go through super.load, so anything the superclass adds for those model
    // types still applies. Keep each overload on its current path.
    return (GlideRequest<TranscodeType>) loadGeneric(string);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
    return (GlideRequest<TranscodeType>) loadGeneric(uri);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable File file) {
    return (GlideRequest<TranscodeType>) loadGeneric(file);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
    // The Integer is a raw or drawable resource id, per the annotations.
    return (GlideRequest<TranscodeType>) super.load(resourceId);
  }

  @Deprecated
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable URL url) {
    return (GlideRequest<TranscodeType>) loadGeneric(url);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable byte[] model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Object model) {
    return (GlideRequest<TranscodeType>) loadGeneric(model);
  }

  @NonNull
  @CheckResult
  @Deprecated
  @Override
  public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
    return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
  }
}

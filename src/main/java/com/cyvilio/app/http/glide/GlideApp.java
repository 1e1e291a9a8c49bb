package com.cyvilio.app.http.glide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import e.l1_2;
import e.p0_2;
import e.r0_2;

import java.io.File;

/**
 * Static entry points that forward each call to Glide unchanged. They add no state of their own,
 * so behaviour follows whatever Glide does for the same call.
 */
public final class GlideApp {
  /** @see Glide#d() */
  @SuppressLint("VisibleForTests")
  @l1_2
  public static void tearDownGlide() {
    Glide.d();
  }

  /** @see Glide#get(Context) */
  @p0_2
  public static Glide getGlide(@p0_2 Context context) {
    // Returns the process-wide Glide singleton and creates it on first use, so the first caller
    // pays the setup cost.
    return Glide.get(context);
  }

  /** @see Glide#getPhotoCacheDir(Context) */
  @r0_2
  public static File getPhotoCacheDir(@p0_2 Context context) {
    // Can return null when no cache directory is available, so callers must check before building
    // paths on it.
    return Glide.getPhotoCacheDir(context);
  }

  /** @see Glide#getPhotoCacheDir(Context, String) */
  @r0_2
  public static File getPhotoCacheSubdir(@p0_2 Context context, @p0_2 String cacheName) {
    // Also nullable. The subdirectory is named by cacheName inside the photo cache directory.
    return Glide.getPhotoCacheDir(context, cacheName);
  }

  /** @see Glide#init(Context, GlideBuilder) */
  @SuppressLint("VisibleForTests")
  @l1_2
  public static void initGlide(@p0_2 Context context, @p0_2 GlideBuilder builder) {
    Glide.init(context, builder);
  }

  /** @see Glide#init(Glide) */
  @Deprecated
  @SuppressLint("VisibleForTests")
  @l1_2
  public static void initGlideInstance(Glide instance) {
    Glide.init(instance);
  }

  /** @see Glide#y() */
  @SuppressLint("VisibleForTests")
  @l1_2
  public static void resetGlide() {
    Glide.y();
  }

  /** @see Glide#with(Activity) */
  @Deprecated
  @p0_2
  public static GlideRequests withActivity(@p0_2 Activity activity) {
    // The cast throws ClassCastException if Glide hands back a request manager that is not a
    // GlideRequests. The same holds for every with* method below.
    return (GlideRequests) Glide.with(activity);
  }

  /** @see Glide#with(Fragment) */
  @Deprecated
  @p0_2
  public static GlideRequests withFragment(@p0_2 Fragment fragment) {
    return (GlideRequests) Glide.with(fragment);
  }

  /** @see Glide#with(Context) */
  @p0_2
  public static GlideRequests withContext(@p0_2 Context context) {
    return (GlideRequests) Glide.with(context);
  }

  /** @see Glide#with(View) */
  @p0_2
  public static GlideRequests withView(@p0_2 View view) {
    return (GlideRequests) Glide.with(view);
  }

  /** @see Glide#with(androidx.fragment.app.Fragment) */
  @p0_2
  public static GlideRequests withSupportFragment(@p0_2 androidx.fragment.app.Fragment fragment) {
    return (GlideRequests) Glide.with(fragment);
  }

  /** @see Glide#with(FragmentActivity) */
  @p0_2
  public static GlideRequests withFragmentActivity(@p0_2 FragmentActivity activity) {
    return (GlideRequests) Glide.with(activity);
  }
}

package com.cyvilio.app.http.glide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.manager.RequestManagerRetriever;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.io.File;

/**
 * Static entry points that forward each call to Glide unchanged, except that the with* calls get
 * their request managers from the retriever below, so behaviour otherwise follows Glide's.
 */
public final class GlideApp {
  private static RequestManagerRetriever retriever;

  /**
   * Stands in for the generated module wiring: on first use the app's module registers its
   * components, and request managers come from its factory, so every with* call gets a
   * GlideRequests.
   */
  private static synchronized RequestManagerRetriever getRetriever(@NonNull Context context) {
    if (retriever == null) {
      Glide glide = Glide.get(context);
      new GlideAppModule().registerComponents(context.getApplicationContext(), glide, glide.getRegistry());
      retriever = new RequestManagerRetriever(GlideAppModule.REQUEST_MANAGER_FACTORY);
    }
    return retriever;
  }

  /** @see Glide#tearDown() */
  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void tearDownGlide() {
    Glide.tearDown();
  }

  /** @see Glide#get(Context) */
  @NonNull
  public static Glide get(@NonNull Context context) {
    // Returns the process-wide Glide singleton and creates it on first use, so the first caller
    // pays the setup cost.
    return Glide.get(context);
  }

  /** @see Glide#getPhotoCacheDir(Context) */
  @Nullable
  public static File getPhotoCacheDir(@NonNull Context context) {
    // Can return null when no cache directory is available, so callers must check before building
    // paths on it.
    return Glide.getPhotoCacheDir(context);
  }

  /** @see Glide#getPhotoCacheDir(Context, String) */
  @Nullable
  public static File getPhotoCacheDir(@NonNull Context context, @NonNull String cacheName) {
    // Also nullable. The subdirectory is named by cacheName inside the photo cache directory.
    return Glide.getPhotoCacheDir(context, cacheName);
  }

  /** @see Glide#init(Context, GlideBuilder) */
  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void init(@NonNull Context context, @NonNull GlideBuilder builder) {
    Glide.init(context, builder);
  }

  /** @see Glide#init(Glide) */
  @Deprecated
  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void initGlideInstance(Glide instance) {
    Glide.init(instance);
  }

  /** @see Glide#tearDown() */
  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void resetGlide() {
    Glide.tearDown();
  }

  /** @see Glide#with(Activity) */
  @Deprecated
  @NonNull
  public static GlideRequests with(@NonNull Activity activity) {
    // The cast throws ClassCastException if Glide hands back a request manager that is not a
    // GlideRequests. The same holds for every with* method below.
    return (GlideRequests) getRetriever(activity).get(activity);
  }

  /** @see Glide#with(Fragment) */
  @Deprecated
  @NonNull
  public static GlideRequests with(@NonNull Fragment fragment) {
    return (GlideRequests) getRetriever(fragment.getActivity()).get(fragment);
  }

  /** @see Glide#with(Context) */
  @NonNull
  public static GlideRequests withContext(@NonNull Context context) {
    return (GlideRequests) getRetriever(context).get(context);
  }

  /** @see Glide#with(View) */
  @NonNull
  public static GlideRequests with(@NonNull View view) {
    return (GlideRequests) getRetriever(view.getContext()).get(view);
  }

  /** @see Glide#with(androidx.fragment.app.Fragment) */
  @NonNull
  public static GlideRequests with(@NonNull androidx.fragment.app.Fragment fragment) {
    return (GlideRequests) getRetriever(fragment.requireContext()).get(fragment);
  }

  /** @see Glide#with(FragmentActivity) */
  @NonNull
  public static GlideRequests with(@NonNull FragmentActivity activity) {
    return (GlideRequests) getRetriever(activity).get(activity);
  }
}

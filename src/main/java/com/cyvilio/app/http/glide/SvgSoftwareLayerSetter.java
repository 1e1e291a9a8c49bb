package com.cyvilio.app.http.glide;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

/**
 * A PictureDrawable can't be drawn on a hardware layer, so the target view gets a software layer
 * while it shows an SVG, and its default layer back when the load fails.
 */
public class SvgSoftwareLayerSetter implements RequestListener<PictureDrawable> {

  @Override
  public boolean onLoadFailed(@Nullable GlideException e, Object model,
      @NonNull Target<PictureDrawable> target, boolean isFirstResource) {
    setLayerType(target, View.LAYER_TYPE_NONE);
    return false;
  }

  @Override
  public boolean onResourceReady(@NonNull PictureDrawable resource, @NonNull Object model,
      Target<PictureDrawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
    setLayerType(target, View.LAYER_TYPE_SOFTWARE);
    return false;
  }

  private static void setLayerType(Target<PictureDrawable> target, int layerType) {
    if (target instanceof ImageViewTarget) {
      ImageView view = ((ImageViewTarget<?>) target).getView();
      view.setLayerType(layerType, null);
    }
  }
}

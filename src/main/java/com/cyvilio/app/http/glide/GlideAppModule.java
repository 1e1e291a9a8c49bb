package com.cyvilio.app.http.glide;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.module.AppGlideModule;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * The app's Glide module. No annotation processor runs in this build, so GlideApp applies it
 * itself on first use: it registers the SVG decoding that as(PictureDrawable.class) requests need,
 * and its factory makes every request manager a GlideRequests.
 */
@GlideModule
public final class GlideAppModule extends AppGlideModule {

  static final RequestManagerRetriever.RequestManagerFactory REQUEST_MANAGER_FACTORY = GlideRequests::new;

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    registry.register(SVG.class, PictureDrawable.class,
            (resource, options) -> new SimpleResource<>(new PictureDrawable(resource.get().renderToPicture())))
        .append(InputStream.class, SVG.class, new SvgDecoder());
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return false;
  }

  /** Parses an SVG document from the loaded stream. */
  static final class SvgDecoder implements ResourceDecoder<InputStream, SVG> {
    @Override
    public boolean handles(@NonNull InputStream source, @NonNull Options options) {
      return true;
    }

    @Override
    public Resource<SVG> decode(@NonNull InputStream source, int width, int height, @NonNull Options options)
        throws IOException {
      try {
        return new SimpleResource<>(SVG.getFromInputStream(source));
      } catch (SVGParseException e) {
        throw new IOException("Cannot load SVG from stream", e);
      }
    }
  }
}

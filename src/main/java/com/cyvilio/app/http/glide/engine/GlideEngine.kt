/*
 * Singleton PictureSelector ImageEngine that loads images with GlideApp into ImageViews and pauses
 * or resumes requests. Each method returns early, with no Glide call, when
 * ActivityCompatHelper.assertValidRequest rejects the context. Callers reach the one instance
 * through getInstance.
 */
package com.cyvilio.app.http.glide.engine

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import com.cyvilio.app.http.glide.GlideApp
import com.kes.exe.mooex.R
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.utils.ActivityCompatHelper

/**
 * The private constructor leaves InstanceHolder.instance as the only instance made here, and the
 * holder object is created on first access.
 */
class GlideEngine private constructor() : ImageEngine {

    companion object {
        /**
         * 获取单例
         */
        fun getInstance(): GlideEngine {
            return InstanceHolder.instance
        }
    }

    /**
     * 内部单例模式的实现
     */
    object InstanceHolder {
        /**
         * 实例
         */
        @SuppressLint("StaticFieldLeak")
        val instance = GlideEngine()
    }


    override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        // CenterCrop runs before RoundedCorners(8), so the corners are rounded on the cropped
        // image; override(180, 180) with sizeMultiplier(0.5f) makes Glide size the bitmap at about
        // 90 by 90 pixels.
        GlideApp.withContext(context)
            .asBitmap() // 强制Glide返回一个Bitmap对象
            .load(url)
            .override(180, 180)
            .sizeMultiplier(0.5f)
            .transform(CenterCrop(), RoundedCorners(8)) // 转换器可以对图片在显示到比如 ImageView 之前进行旋转、裁剪等操作。
            .placeholder(R.drawable.ps_image_placeholder)
            .into(imageView)
    }

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        GlideApp.withContext(context)
            .load(url)
            .into(imageView)
    }

    /**
     * Unlike the two-argument overload, this one passes the caller's width and height to override,
     * so Glide sizes the result to them and not to the view.
     */
    override fun loadImage(context: Context, imageView: ImageView, url: String, width: Int, height: Int) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        GlideApp.withContext(context)
            .load(url)
            .override(width, height)
            .into(imageView)
    }

    /**
     * Grid cells get a fixed 200 by 200 centre crop and show the placeholder until the load ends.
     */
    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        GlideApp.withContext(context)
            .load(url)
            .override(200, 200)
            .centerCrop()
            .placeholder(R.drawable.ps_image_placeholder)
            .into(imageView)
    }

    override fun pauseRequests(context: Context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        GlideApp.withContext(context)
            .pauseRequests()
    }

    override fun resumeRequests(context: Context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        GlideApp.withContext(context)
            .resumeRequests()
    }

}

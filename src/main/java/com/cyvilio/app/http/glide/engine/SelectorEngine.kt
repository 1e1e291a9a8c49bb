/*
 * Adapts Luban compression to PictureSelector's CompressFileEngine: the selected Uris are
 * compressed and each outcome is reported to the selector's callback under its key.
 */
package com.cyvilio.app.http.glide.engine

import android.content.Context
import android.net.Uri

import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener

import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener

import java.io.File
import java.util.ArrayList

object SelectorEngine {
    object CompressEngine : CompressFileEngine {
        override fun onStartCompress(
            context: Context?,
            source: ArrayList<Uri>?,
            call: OnKeyValueResultCallbackListener?
        ) {
            // ignoreBy(100) leaves files under 100 KB uncompressed.
            Luban.with(context)
                .load(source)
                .ignoreBy(100)
                .setCompressListener(object : OnNewCompressListener {
                    override fun onStart() {
                    }

                    override fun onSuccess(key: String?, cacheFile: File?) {
                        call?.onCallback(key, cacheFile?.absolutePath) 
                    }

                    // A failed file is still reported, with a null path, so the selector hears
                    // about it; with a null callback nothing is reported at all.
                    override fun onError(key: String?, e: Throwable?) {
                        call?.onCallback(key, null)
                    }
                }).launch()
        }
    }
}

package com.cyvilio.app.http.glide.engine

import android.content.Context
import android.net.Uri

import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener

import dg.g_2
import dg.j_2

import java.io.File
import java.util.ArrayList

object SelectorEngine {
    object CompressEngine : CompressFileEngine {
        override fun onStartCompress(
            context: Context?,
            source: ArrayList<Uri>?,
            call: OnKeyValueResultCallbackListener?
        ) {
            g_2.b_2(context)
                .z(source)
                .p(100)
                .C(object : j_2 {
                    override fun a() {
                    }

                    override fun b(key: String?, cacheFile: File?) {
                        // On success the caller gets the compressed file's absolute path under the
                        // same key.
                        call?.onCallback(key, cacheFile?.absolutePath) 
                    }

                    override fun c(key: String?, e: Throwable?) {
                        // On failure the key is still reported, with a null path, so every source
                        // gets an answer.
                        call?.onCallback(key, null)
                    }
                }).r()
        }
    }
}

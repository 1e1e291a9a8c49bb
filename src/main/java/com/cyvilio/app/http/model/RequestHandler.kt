package com.cyvilio.app.http.model

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.ui.activity.LoginActivity
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.kes.exe.mooex.R
import com.tencent.mmkv.MMKV
import okhttp3.Response
import request.HttpRequest
import request.ResponseHandler
import websocket.WebSocketClient
import java.io.IOException
import java.lang.reflect.Type

/**
 *  请求处理：the HttpData envelope succeeds with code 1 and fails with its msg otherwise; an
 *  expired login (-999999) drops the login info, closes the socket and opens the login screen.
 *  Images (the captcha), text and empty answers pass as they are; other types are parsed by Gson.
 */
class RequestHandler(private val application: Application) : ResponseHandler {

    private val gson = Gson()

    override fun requestSuccess(httpRequest: HttpRequest<*>, response: Response, type: Type): Any? {
        if (!response.isSuccessful) {
            throw ResultException(application.getString(R.string.http_response_error, response.code))
        }
        val body = response.body ?: throw ResultException(application.getString(R.string.http_data_explain_error))
        when (type) {
            Void::class.java -> return null
            Bitmap::class.java -> return BitmapFactory.decodeStream(body.byteStream())
                ?: throw ResultException(application.getString(R.string.http_data_explain_error))
        }
        val text = body.string()
        if (type == String::class.java) {
            return text
        }
        val result: Any? = gson.fromJson(text, type)
        if (result is HttpData<*>) {
            if (result.isTokenExpired()) {
                Handler(Looper.getMainLooper()).post { signOut() }
                throw ResultException(result.msg ?: application.getString(R.string.http_token_error))
            }
            if (!result.isSuccess()) {
                throw ResultException(result.msg)
            }
        }
        return result
    }

    override fun requestFail(httpRequest: HttpRequest<*>, e: Exception): Exception {
        // Connection failures and unreadable answers get a message a person can read; the
        // server's own refusals keep theirs.
        return when (e) {
            is IOException -> ResultException(application.getString(R.string.http_network_error))
            is JsonParseException -> ResultException(application.getString(R.string.http_data_explain_error))
            else -> e
        }
    }

    private fun signOut() {
        MMKV.defaultMMKV().remove(AppCache.getLoginInfoKey())
        WebSocketClient.getInstance()?.close()
        LoginActivity.start(application)
    }

    /** A request the server or the network refused, with the message to show. */
    class ResultException(message: String?) : Exception(message)
}

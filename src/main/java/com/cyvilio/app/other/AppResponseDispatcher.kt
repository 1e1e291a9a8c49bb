/*
 * Handles the app's websocket events. On connect it sends two subscribe requests. Each text
 * message is parsed as JSON and switched on its "action" field, its "data" object is decoded with
 * Gson into a bean, and the bean is posted to an event bus on the main thread. Top data is also
 * cached in AppCache before it is posted. Binary messages, connection failures, disconnects and
 * send errors are only logged, and the frame callbacks do nothing.
 */
package com.cyvilio.app.other

import com.cyvilio.app.bean.KChartBean
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.app.http.api.SpotDepthApi
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import report.ErrorReporter
import event.AmountEvent
import event.DepthEvent
import event.KlineEvent
import event.TopDataEvent
import framing.Frame
import websocket.WebSocketClient
import dispatcher.ClientSession
import dispatcher.ResponseListener
import com.google.gson.reflect.TypeToken
import response.SendError
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AppResponseDispatcher : ResponseListener {
    override fun onConnected(session: ClientSession?) {
        ErrorReporter.log("AppResponseDispatcher", "onConnected")
        //服务器连接成功
        val jsonObject: JsonObject = com.google.gson.JsonObject().apply {
            addProperty("controller", "Top")
            addProperty("action", "subscribe")
        }

        WebSocketClient.getInstance().send(jsonObject.toString())
        // addProperty replaces the existing "controller" key on the same object, so this second
        // request is controller Amount with action subscribe. The first send had already turned
        // the object into a string, so that request is unchanged.
        WebSocketClient.getInstance().send(jsonObject.apply { addProperty("controller", "Amount") }.toString())
    }

    override fun onConnectFailed(e: Throwable?, session: ClientSession?) {
        ErrorReporter.log("AppResponseDispatcher", "onConnectFailed")
    }

    override fun onDisconnect(session: ClientSession?) {
        ErrorReporter.log("AppResponseDispatcher", "onDisconnect")
    }

    override fun onFrameSent(frame: Frame?, session: ClientSession?) {
    }

    override fun onFrameReceived(frame: Frame?, session: ClientSession?) {
    }

    override fun onMessage(message: String?, session: ClientSession?) {
        //text message
        if (message.isNullOrEmpty()) return
        //服务器将返回信息解析
        //获取返回类型
        val jsonObject: JsonObject = JsonParser.parseString(message).takeIf { it.isJsonObject }?.asJsonObject ?: return
        // A missing "action" gives null, which matches no branch, so the message is ignored.
        val action = jsonObject["action"]?.asString
        when (action) {
            "top" -> {
                //返回主页行情
                val top: HomeDataApi.TopData = Gson().fromJson<HomeDataApi.TopData>(
                    jsonObject["data"].asJsonObject.toString(),
                    object : TypeToken<HomeDataApi.TopData>() {
                    }.type
                )
                // The cache is set at once on the receiving thread, before the event is posted on
                // the main thread.
                AppCache.setTopData(top)
                // Only the post is moved to the main dispatcher, so subscribers run on the UI
                // thread while parsing stays on the socket's thread.
                GlobalScope.launch(Dispatchers.Main) {
                    TopDataEvent.instance.post(top)
                }

            }

            "kline" -> {
                //k线数据
                val bean: KChartBean = Gson().fromJson<KChartBean>(
                    jsonObject["data"].asJsonObject.toString(), object : TypeToken<KChartBean>() {
                    }.type
                )
                //kline数据
                GlobalScope.launch(Dispatchers.Main) {
                    KlineEvent.instance.post(bean)
                }
            }

            "depth" -> {
                //深度数据
                val bean: SpotDepthApi.Bean = Gson().fromJson<SpotDepthApi.Bean>(
                    jsonObject["data"].asJsonObject.toString(),
                    object : TypeToken<SpotDepthApi.Bean?>() {}.type
                )

                // The channel and action are copied from the outer message, not from "data", so
                // listeners of the shared DepthEvent can tell depth from depthSwap.
                bean.ch = jsonObject.get("ch").asString
                bean.action = jsonObject.get("action").asString

                GlobalScope.launch(Dispatchers.Main) {
                    DepthEvent.instance.post(bean!!)
                }

            }

            "depthSwap" -> {
                //兑换深度
                val bean: SpotDepthApi.Bean = Gson().fromJson<SpotDepthApi.Bean>(
                    jsonObject["data"].asJsonObject.toString(),
                    object : TypeToken<SpotDepthApi.Bean?>() {}.type
                )
                bean.ch = jsonObject.get("ch").asString
                bean.action = jsonObject.get("action").asString
                GlobalScope.launch(Dispatchers.Main) {
                    // The swap depth goes to the same DepthEvent as plain depth, and its action
                    // field is "depthSwap".
                    DepthEvent.instance.post(bean)
                }
            }

            "amount" -> {
                GlobalScope.launch(Dispatchers.Main) {
                    // The body of an amount message is not read; only the value true is posted.
                    AmountEvent.instance.post(true)
                }
            }
        }
    }

    override fun onBinaryMessage(byteBuffer: ByteBuffer?, session: ClientSession?) {
        // The ByteBuffer's own string form is logged, not its bytes.
        ErrorReporter.log("AppResponseDispatcher", "byteBuffer:" + byteBuffer)
    }

    override fun onSendDataError(error: SendError?, session: ClientSession?) {
        ErrorReporter.log("onSendDataError:" + error?.description)
    }
}

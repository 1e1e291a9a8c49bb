// Stand-in for the WebSocket client library (not served): one app-wide connection on OkHttp's
// WebSocket, telling the config's ResponseListener what happens and trying again when it is lost.
package websocket;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import dispatcher.ClientSession;
import framing.Frame;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;
import response.SendError;

public final class WebSocketClient {

    private static final long RETRY_DELAY_MILLIS = 3_000;
    private static WebSocketClient instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebSocketConfig config;
    private OkHttpClient client;
    private WebSocket socket;
    private ClientSession session;
    private volatile boolean open;
    private volatile boolean closed;
    private int retries;

    private WebSocketClient() {}

    /** The connection, or null before the first connect. */
    public static synchronized WebSocketClient getInstance() {
        return instance;
    }

    /** Makes the app's connection (once) and starts connecting. */
    public static synchronized WebSocketClient connect(WebSocketConfig config) {
        if (instance == null) {
            instance = new WebSocketClient();
        }
        instance.start(config);
        return instance;
    }

    public boolean isOpen() {
        return open;
    }

    /** Sends a text message; before the connection is open it waits in OkHttp's queue. */
    public void send(String text) {
        WebSocket current = socket;
        if (current == null || !current.send(text)) {
            config.mWebSocketEventListener.onSendDataError(new SendError("Not connected: " + text), session);
        } else {
            config.mWebSocketEventListener.onFrameSent(new Frame(text), session);
        }
    }

    /** Connects again with these settings unless a connection is open or on its way. */
    public synchronized void reconnect(WebSocketConfig config) {
        if (open || (socket != null && !closed && this.config == config)) {
            return;
        }
        start(config);
    }

    /** Closes the connection for good; the next connect makes a new one. */
    public void close() {
        synchronized (WebSocketClient.class) {
            if (instance == this) {
                instance = null;
            }
        }
        closed = true;
        open = false;
        handler.removeCallbacksAndMessages(null);
        if (socket != null) {
            socket.close(1000, "closed");
        }
    }

    private synchronized void start(WebSocketConfig config) {
        if (socket != null && this.config != null && this.config.mHost.equals(config.mHost) && !closed) {
            return;
        }
        this.config = config;
        this.closed = false;
        client = new OkHttpClient.Builder()
                .connectTimeout(config.mConnectTimeoutMillis, TimeUnit.MILLISECONDS)
                .pingInterval(config.mHeartbeatInterval, TimeUnit.SECONDS)
                .build();
        open();
    }

    private void open() {
        session = new ClientSession(config.mHost);
        socket = client.newWebSocket(new Request.Builder().url(config.mHost).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                open = true;
                retries = 0;
                config.mWebSocketEventListener.onConnected(session);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // A closed client hands on nothing that was still on its way.
                if (closed || webSocket != socket) {
                    return;
                }
                config.mWebSocketEventListener.onFrameReceived(new Frame(text), session);
                config.mWebSocketEventListener.onMessage(text, session);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                if (closed || webSocket != socket) {
                    return;
                }
                config.mWebSocketEventListener.onBinaryMessage(ByteBuffer.wrap(bytes.toByteArray()), session);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                lost(webSocket, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                lost(webSocket, t);
            }
        });
    }

    private void lost(WebSocket webSocket, Throwable failure) {
        if (webSocket != socket) {
            return;
        }
        boolean wasOpen = open;
        open = false;
        if (wasOpen) {
            config.mWebSocketEventListener.onDisconnect(session);
        } else if (failure != null) {
            config.mWebSocketEventListener.onConnectFailed(failure, session);
        }
        if (!closed && retries++ < config.mReconnectFrequency) {
            handler.postDelayed(() -> {
                if (!closed && webSocket == socket) {
                    open();
                }
            }, RETRY_DELAY_MILLIS);
        }
    }
}

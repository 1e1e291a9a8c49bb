// Stand-in for the WebSocket client library (not served): a connection's settings.
package websocket;

import dispatcher.ResponseListener;

public final class WebSocketConfig {

    /** The ws:// address. */
    public String mHost;
    public int mConnectTimeoutMillis = 10_000;
    /** Seconds between pings. */
    public int mHeartbeatInterval = 60;
    /** How many times in a row a lost connection is tried again. */
    public int mReconnectFrequency = 40;
    public ResponseListener mWebSocketEventListener;
    /** Try again when the app comes back to the foreground. */
    public boolean mReconnectWhenActiveToggle;
    /** Try again when the network comes back. */
    public boolean mReconnectWhenNetworkToggle;
}

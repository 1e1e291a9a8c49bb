// Stand-in for the WebSocket client library (not served): the connection a callback is about.
package dispatcher;

public final class ClientSession {

    private final String url;

    public ClientSession(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

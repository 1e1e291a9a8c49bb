// Stand-in for the HTTP request library (not served): the request layer's set-up.
package request;

import la.o_2;
import okhttp3.OkHttpClient;

/** Set once by the application: HttpConfig.with(client).setServer(..).setHandler(..).setInterceptor(..).into(). */
public final class HttpConfig {

    private static volatile HttpConfig instance;

    private final OkHttpClient client;
    private o_2 server;
    private ResponseHandler handler;
    private RequestInterceptor interceptor;

    private HttpConfig(OkHttpClient client) {
        this.client = client;
    }

    public static HttpConfig with(OkHttpClient client) {
        return new HttpConfig(client);
    }

    public static HttpConfig getInstance() {
        if (instance == null) {
            throw new IllegalStateException("The request layer is not set up");
        }
        return instance;
    }

    public HttpConfig setServer(o_2 server) {
        this.server = server;
        return this;
    }

    public HttpConfig setHandler(ResponseHandler handler) {
        this.handler = handler;
        return this;
    }

    public HttpConfig setInterceptor(RequestInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public void into() {
        instance = this;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public o_2 getServer() {
        return server;
    }

    public ResponseHandler getHandler() {
        return handler;
    }

    public RequestInterceptor getInterceptor() {
        return interceptor;
    }
}

// Stand-in for the HTTP request library (not served): a request's callback.
package callback;

import okhttp3.Call;

/**
 * Runs on the main thread. By default each step is handed on to the host when the host is an
 * {@link OnHttpListener} (the base activity and fragment are). The result's type is this class's
 * type argument.
 */
public class HttpCallback<T> {

    private final Object host;

    public HttpCallback(Object host) {
        this.host = host;
    }

    public void onStart(Call call) {
        if (host instanceof OnHttpListener) {
            ((OnHttpListener) host).onHttpStart(call);
        }
    }

    public void onSuccess(T result) {
        if (host instanceof OnHttpListener) {
            ((OnHttpListener) host).onHttpSuccess(result);
        }
    }

    public void onFail(Exception e) {
        if (host instanceof OnHttpListener) {
            ((OnHttpListener) host).onHttpFail(e);
        }
    }

    public void onEnd(Call call) {
        if (host instanceof OnHttpListener) {
            ((OnHttpListener) host).onHttpEnd(call);
        }
    }
}

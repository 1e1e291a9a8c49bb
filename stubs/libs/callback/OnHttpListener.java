// Stand-in for the HTTP request library (not served): a request's host hears its callbacks.
package callback;

import okhttp3.Call;

public interface OnHttpListener {

    default void onHttpStart(Call call) {}

    default void onHttpSuccess(Object result) {}

    default void onHttpFail(Exception e) {}

    default void onHttpEnd(Call call) {}
}
/**
 * Stand-in for the HTTP library's request host listener: a host (an activity or fragment) that
 * implements it hears the start, success, failure and end of the requests it owns.
 */

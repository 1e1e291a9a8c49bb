// Stand-in for the HTTP request library (not served): a request's host hears its callbacks.
package callback;

import okhttp3.Call;

/**
 * A host (an activity or fragment) that implements it hears the start, success, failure and end
 * of the requests it owns.
 */
public interface OnHttpListener {

    default void onHttpStart(Call call) {}

    default void onHttpSuccess(Object result) {}

    default void onHttpFail(Exception e) {}

    default void onHttpEnd(Call call) {}
}

package callback;

import okhttp3.Call;

/**
 * Stand-in for the HTTP library's request host listener: a host (an activity or fragment) that
 * implements it hears the start, success, failure and end of the requests it owns.
 */
public interface OnHttpListener {

    default void onHttpStart(Call call) {}

    default void onHttpSuccess(Object result) {}

    default void onHttpFail(Exception e) {}

    default void onHttpEnd(Call call) {}
}

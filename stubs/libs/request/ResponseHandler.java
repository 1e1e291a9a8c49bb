// Stand-in for the HTTP request library (not served): what turns an answer into a callback's result.
package request;

import java.lang.reflect.Type;

import okhttp3.Response;

public interface ResponseHandler {

    /** Turns the answer into the callback's type, or throws what the callback's onFail gets. */
    Object requestSuccess(HttpRequest<?> httpRequest, Response response, Type type) throws Exception;

    /** Turns a failed request's exception into the one the callback's onFail gets. */
    Exception requestFail(HttpRequest<?> httpRequest, Exception e);
}

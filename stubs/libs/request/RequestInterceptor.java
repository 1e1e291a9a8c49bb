// Stand-in for the HTTP request library (not served): the request interceptor.
package request;

import okhttp3.Request;
import okhttp3.Response;
import params.HttpHeaders;
import params.HttpParams;

public interface RequestInterceptor {

    /** Sees the answer before it is handled. */
    Response interceptResponse(HttpRequest<?> httpRequest, Response response);

    /** Adds parameters and headers before the request is built. */
    void interceptArguments(HttpRequest<?> httpRequest, HttpParams params, HttpHeaders headers);

    /** Sees the request before it is sent. */
    Request interceptRequest(HttpRequest<?> httpRequest, Request request);
}

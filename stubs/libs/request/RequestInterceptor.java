// Stand-in for the HTTP request library (not served): the request interceptor.
package la;

import okhttp3.Request;
import okhttp3.Response;
import pa.f_2;
import pa.h_2;
import qa.i_2;

public interface m_2 {

    /** Sees the answer before it is handled. */
    Response a(i_2<?> httpRequest, Response response);

    /** Adds parameters and headers before the request is built. */
    void b(i_2<?> httpRequest, h_2 params, f_2 headers);

    /** Sees the request before it is sent. */
    Request c(i_2<?> httpRequest, Request request);
}

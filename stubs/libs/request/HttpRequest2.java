// Stand-in for the HTTP request library (not served): a POST request.
package request;

import androidx.lifecycle.LifecycleOwner;

import pa.HttpMethod;

public final class HttpRequest2 extends HttpRequest<HttpRequest2> {

    public HttpRequest2(LifecycleOwner owner) {
        super(owner);
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}

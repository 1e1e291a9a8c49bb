// Stand-in for the HTTP request library (not served): a POST request.
package request;

import androidx.lifecycle.LifecycleOwner;

import pa.HttpMethod;
import qa.i_2;

public final class HttpRequest2 extends i_2<HttpRequest2> {

    public HttpRequest2(LifecycleOwner owner) {
        super(owner);
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}

// Stand-in for the HTTP request library (not served): a GET request, as the DNS resolvers take.
package request;

import androidx.lifecycle.LifecycleOwner;

import pa.HttpMethod;

public final class DnsRequest extends HttpRequest<DnsRequest> {

    public DnsRequest(LifecycleOwner owner) {
        super(owner);
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}

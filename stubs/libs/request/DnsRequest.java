// Stand-in for the HTTP request library (not served): a GET request, as the DNS resolvers take.
package request;

import androidx.lifecycle.LifecycleOwner;

import pa.HttpMethod;
import qa.i_2;

public final class DnsRequest extends i_2<DnsRequest> {

    public DnsRequest(LifecycleOwner owner) {
        super(owner);
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}

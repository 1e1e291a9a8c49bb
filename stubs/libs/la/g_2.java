// Stand-in for the HTTP request library (not served): the client the request layer was set up with.
package la;

import okhttp3.OkHttpClient;
import request.HttpConfig;

public final class g_2 {

    private g_2() {}

    /** The default client for a server: the one given to {@link HttpConfig}. */
    public static OkHttpClient a(o_2 server) {
        return HttpConfig.getInstance().getClient();
    }
}

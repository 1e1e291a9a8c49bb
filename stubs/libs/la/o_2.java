// Stand-in for the HTTP request library (not served): the request server's settings.
package la;

import okhttp3.OkHttpClient;
import pa.a_2;
import pa.b_2;

public interface o_2 {

    /** The cache mode. */
    b_2 a();

    /** How long a cached answer lasts. */
    long b();

    /** How parameters are sent. */
    a_2 c();

    /** The host, with scheme and port, ending in "/". */
    String d();

    /** The client that sends the requests. */
    OkHttpClient e();
}

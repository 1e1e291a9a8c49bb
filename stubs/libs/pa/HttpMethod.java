// Stand-in for the HTTP request library (not served).
package pa;

public enum HttpMethod {
    GET,
    POST
}

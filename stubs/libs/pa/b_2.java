// Stand-in for the HTTP request library (not served): the cache mode, kept for the server's settings.
package pa;

/** The cache mode; only DEFAULT (no caching) is used. */
public enum b_2 {
    DEFAULT
}

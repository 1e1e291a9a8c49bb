// Stand-in for the HTTP request library (not served): how a request's parameters are sent.
package pa;

/** The body type: form fields or JSON. */
public enum a_2 {
    FORM,
    JSON
}

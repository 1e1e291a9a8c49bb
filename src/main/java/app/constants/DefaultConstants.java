/*
 * Holds one shared constant, a long default unit equal to one.
 */
package app.constants;

public class DefaultConstants {
    public static final long DEFAULT_UNIT = 1;
}

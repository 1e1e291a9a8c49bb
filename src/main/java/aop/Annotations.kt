package aop

// Markers only: nothing processes them at build time.

/** Marks a method whose calls are worth logging (screen starts, fragment factories). */
@Target(AnnotationTarget.FUNCTION)
annotation class Log

/** Marks a click handler that ignores a second click within ClickThrottle's interval. */
@Target(AnnotationTarget.FUNCTION)
annotation class SingleClick

/** Marks a method that needs these runtime permissions. */
@Target(AnnotationTarget.FUNCTION)
annotation class Permissions(vararg val value: String)

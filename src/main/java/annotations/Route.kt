package annotations

/** Marks a screen's entry point: an activity's start or a fragment's factory (a marker only). */
@Target(AnnotationTarget.FUNCTION)
annotation class Route

package s5

/** Marks a method that needs the network (a marker only). */
@Target(AnnotationTarget.FUNCTION)
annotation class CheckNet

package report

import timber.log.Timber

/** The app's log, through Timber (silent until the application plants a tree). */
object ErrorReporter {

    fun log(message: String) = Timber.d(message)

    fun log(tag: String, message: String) = Timber.tag(tag).d(message)
}

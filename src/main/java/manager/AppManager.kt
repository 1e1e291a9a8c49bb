/*
 * Adds each activity when it is created and removes it when it is destroyed, once init has
 * registered the singleton. The finish methods act on that list. Activities created before init
 * are not tracked.
 */
package manager

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** The app's open activities, tracked through the application's lifecycle callbacks. */
class AppManager private constructor() : Application.ActivityLifecycleCallbacks {

    private val activities = mutableListOf<Activity>()

    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun finishAllActivities() {
        // A copy is looped over so that removals by onActivityDestroyed cannot change the list in
        // the loop.
        activities.toList().forEach { it.finish() }
    }

    fun finishAllExcept(clazz: Class<out Activity>) {
        // The class must match exactly, so subclasses of clazz are finished too.
        activities.filter { it.javaClass != clazz }.forEach { it.finish() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        /**
         * The instance is made eagerly, but init must still be called.
         */
        private val instance = AppManager()

        @JvmStatic
        fun getInstance(): AppManager = instance
    }
}

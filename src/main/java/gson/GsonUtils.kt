/*
 * Holds one Gson instance for the whole app to share.
 */
package gson

import com.google.gson.Gson

object GsonUtils {

    private val gson = Gson()

    fun getSingletonGson(): Gson = gson
}

// Stand-in for the HTTP request library (not served): what the app's Api classes implement.
package request

/** A request's API: its path, and its fields as the request's parameters. */
interface BaseApi {
    fun getApi(): String
}

package com.cyvilio.app.other

/**
 * Where the servers are. The hosts the code names are the defaults; the system property
 * "app.base.url" (for example http://127.0.0.1) points every one of them, the API, the socket
 * and the images, at that one server instead.
 */
object AppConfig {

    private const val BASE_URL_PROPERTY = "app.base.url"

    /** The API server, with its scheme and without a port. */
    @JvmStatic
    fun getBaseUrl(): String = hostOr("https://api.trade.example")

    /** The given default host, unless the setting names another. */
    @JvmStatic
    fun hostOr(defaultUrl: String): String = System.getProperty(BASE_URL_PROPERTY) ?: defaultUrl
}

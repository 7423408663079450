package network

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the app's base URLs by key. The empty key is the default host; a request whose
 * "Domain-name" header names another key (e.g. "RFID") goes to that key's URL instead.
 * The Java system property "jxc.server" (e.g. http://127.0.0.1:8080/), when set, points every key
 * at that one server.
 */
class HttpManager private constructor() {

    private val baseUrls = ConcurrentHashMap<String, HttpUrl>()

    /** Registers [url] (surrounding blanks dropped) under [key]; returns this for chaining. */
    fun addBaseUrl(key: String, url: String): HttpManager {
        HttpUrl.parse(url.trim())?.let { baseUrls[key] = it }
        return this
    }

    /** The URL that requests for [key] go to: the "jxc.server" property if set, else the registered one. */
    fun getBaseUrl(key: String = ""): HttpUrl? =
        System.getProperty(SERVER_PROPERTY)?.trim()?.takeIf { it.isNotEmpty() }?.let { HttpUrl.parse(it) }
            ?: baseUrls[key] ?: baseUrls[""]

    /** Sends each request to the base URL of its Domain-name key (the default one without the header), path prefix included. */
    val interceptor = Interceptor { chain ->
        val request = chain.request()
        val key = request.header(DOMAIN_HEADER)
        val target = getBaseUrl(key ?: "")
        val builder = request.newBuilder()
        if (key != null) builder.removeHeader(DOMAIN_HEADER)
        if (target != null) {
            val url = request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port())
            // The part of the path under the default base URL's path goes under the target's path.
            val from = getBaseUrl("")?.encodedPath() ?: "/"
            val path = request.url().encodedPath()
            if (path.startsWith(from)) url.encodedPath(target.encodedPath() + path.substring(from.length))
            builder.url(url.build())
        }
        chain.proceed(builder.build())
    }

    companion object {
        const val DOMAIN_HEADER = "Domain-name"
        const val SERVER_PROPERTY = "jxc.server"

        @JvmStatic
        val instance: HttpManager by lazy { HttpManager() }
    }
}

/** Adds the logged-in user's session token to every request as the header "token". */
class TokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = TokenProvider.token()
        val request = chain.request()
        if (token.isNullOrEmpty() || request.header(TokenProvider.HEADER) != null) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header(TokenProvider.HEADER, token).build())
    }
}

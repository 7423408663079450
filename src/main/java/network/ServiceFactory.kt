package network

import api.ApiService
import com.melbebex.jxc.library.base.BaseResponse
import com.melbebex.jxc.library.rx.ServerException
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

/**
 * Builds the one Retrofit ApiService: OkHttp (base-URL routing of HttpManager, session token header),
 * Gson converter, RxJava2 call adapter.
 */
class ServiceFactory private constructor() {

    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(HttpManager.instance.interceptor)
        .addInterceptor(TokenInterceptor())
        .build()

    private val service: ApiService by lazy {
        Retrofit.Builder()
            // Each request is sent on to the current base URL by HttpManager's interceptor.
            .baseUrl(HttpManager.instance.getBaseUrl("") ?: okhttp3.HttpUrl.get("http://localhost/"))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    /**
     * The service the app uses: each Map argument goes to Retrofit without its null keys and values
     * (Retrofit refuses a form or query map that holds a null; the presenters' maps often do), and an
     * envelope that says success:false arrives as a ServerException (CODE_ERROR, its message) in onError.
     */
    private val withoutNulls: ApiService by lazy {
        Proxy.newProxyInstance(ApiService::class.java.classLoader, arrayOf(ApiService::class.java)) { _, method, args ->
            val cleaned = args?.map { arg ->
                if (arg is Map<*, *>) arg.filter { it.key != null && it.value != null } else arg
            }?.toTypedArray()
            val answer = try {
                if (cleaned == null) method.invoke(service) else method.invoke(service, *cleaned)
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
            (answer as? Observable<*>)?.doOnNext {
                if (it is BaseResponse<*> && it.success == false) throw ServerException(ApiObserver.CODE_ERROR, it.responseMsg ?: it.message)
            } ?: answer
        } as ApiService
    }

    fun create(): ApiService = withoutNulls

    companion object {
        private val INSTANCE by lazy { ServiceFactory() }

        @JvmStatic
        fun getInstance(): ServiceFactory = INSTANCE
    }
}

package network

import com.melbebex.android.jxc.bean.User
import org.litepal.LitePal

/**
 * Where the session token comes from: the User that login stored through LitePal (saveUser).
 * [source] may be replaced (e.g. by a test) to hand the token from elsewhere.
 */
object TokenProvider {
    const val HEADER = "token"

    @JvmStatic
    @Volatile
    var source: () -> String? = { LitePal.findFirst(User::class.java)?.token }

    @JvmStatic
    fun token(): String? = try {
        source()
    } catch (e: RuntimeException) {
        null
    }
}

/*
 * Registers a new phone number's account and store through JxcRepository, then logs in and saves
 * the User, so later requests in the test go out as that store.
 */
package testsupport

import api.JxcRepository
import com.melbebex.android.jxc.common.saveUser
import org.litepal.LitePal
import org.robolectric.RuntimeEnvironment

/** A store that no test has touched: registered as the register screens do, with the app logged into it. */
object NewStore {
    fun login() {
        Server.get()
        LitePal.initialize(RuntimeEnvironment.getApplication())
        val repo = JxcRepository.instance
        // Appends the last eight digits of nanoTime, zero-padded: 42 gives 13900000042, so each
        // call most likely gets an unused number.
        val phone = "139" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')
        repo.sendAppCode(mapOf("phoneNo" to phone)).blockingFirst()
        val info = repo.registerUser(mutableMapOf("deviceType" to 1, "loginname" to phone,
            "messageCode" to Server.get().lastSmsCode(phone), "password" to "secret1")).blockingFirst().result!!
        repo.registerStore(mutableMapOf("UId" to info.userId!!, "tenantName" to "新店", "storeName" to "新店", "industryCode" to "FZ")).blockingFirst()
        repo.loginApp(mutableMapOf("deviceType" to 1, "loginname" to phone, "password" to "secret1")).blockingFirst().result.saveUser()
    }
}

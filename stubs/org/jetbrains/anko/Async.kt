// Stand-in for Anko commons (org.jetbrains.anko:anko-commons, not served): doAsync {} on a
// background executor, uiThread {} posting back to the main looper, and runOnUiThread for Context
// and androidx Fragment receivers.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

internal object ContextHelper {
    val handler = Handler(Looper.getMainLooper())
    val mainThread: Thread = Looper.getMainLooper().thread
}

/** The executor behind doAsync; a daemon thread pool. */
object BackgroundExecutor {
    /**
     * Cached pool of daemon threads; Anko's default executor is a scheduled pool of twice the
     * processor count.
     */
    var executor: ExecutorService = Executors.newCachedThreadPool { r ->
        Thread(r, "anko-async").apply { isDaemon = true }
    }

    fun <T> submit(task: () -> T): Future<T> = executor.submit(task)
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    // A finishing Activity drops the callback and returns false. Anko's uiThread skips this check,
    // which only its activityUiThread makes.
    if (ref is Activity && ref.isFinishing) return false
    if (Thread.currentThread() == ContextHelper.mainThread) {
        f(ref)
    } else {
        ContextHelper.handler.post { f(ref) }
    }
    return true
}

fun <T> AnkoAsyncContext<T>.onComplete(f: (T?) -> Unit) {
    val ref = weakRef.get()
    if (Thread.currentThread() == ContextHelper.mainThread) {
        f(ref)
    } else {
        ContextHelper.handler.post { f(ref) }
    }
}

private val crashLogger = { throwable: Throwable -> throwable.printStackTrace() }

fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = crashLogger,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.submit {
        try {
            context.task()
        } catch (thr: Throwable) {
            exceptionHandler?.invoke(thr) ?: Unit
        }
    }
}

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() == Looper.myLooper()) f() else ContextHelper.handler.post { f() }
}

inline fun Fragment.runOnUiThread(crossinline f: () -> Unit) {
    activity?.runOnUiThread { f() }
}

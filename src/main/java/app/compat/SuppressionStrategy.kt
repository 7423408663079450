/*
 * Records a suppressed exception with Throwable.addSuppressed when the SDK level read by
 * reflection is at least 19 or unknown, and otherwise falls back to the ThrowableSuppressor base
 * implementation.
 */
package app.compat

import platform.ThrowableSuppressor

/**
 * 适用于Android的压制策略
 */
open class SuppressionStrategy : ThrowableSuppressor() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    fun isAtLeast(api: Int): Boolean {
        val sdkInt = BuildVersion.sdkInt
        // An unreadable SDK level counts as new enough, so runtimes without android.os.Build also
        // use addSuppressed.
        return sdkInt == null || sdkInt >= api
    }

    /**
     * 通过反射读取 SDK 版本，取不到或不大于 0 时为 null
     */
    object BuildVersion {
        @JvmField
        val sdkInt: Int? = run {
            try {
                Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
            } catch (ignored: Throwable) {
                null
            }
        }.let {
            // A zero or negative level is treated the same as a missing one.
            if (it != null && it > 0) it else null
        }
    }
}

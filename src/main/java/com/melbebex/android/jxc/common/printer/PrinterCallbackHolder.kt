package com.melbebex.android.jxc.common.printer

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Keeps the screens that can print, so the print kit has a screen to show its progress dialog and
 * toasts on when a job is started without one (a retry from the kit itself). A screen registers
 * in onResume and unregisters in onDestroy; the most recently registered live screen is current.
 * Screens reach the one holder under several names (instance, getInstance(), get(), current(),
 * getPrintCallback(), instance.getCallbackHolder()) and register/unregister under several more
 * (register, bind, addCallback; unregister, release, removeCallback).
 */
class PrinterCallbackHolder private constructor() {
    private val screens = mutableListOf<WeakReference<Activity>>()

    @Synchronized
    fun register(activity: Activity) {
        screens.removeAll { it.get() == null || it.get() === activity }
        screens.add(WeakReference(activity))
    }

    fun bind(activity: Activity) = register(activity)

    fun addCallback(activity: Activity) = register(activity)

    @Synchronized
    fun removeCallback(activity: Activity) {
        screens.removeAll { it.get() == null || it.get() === activity }
    }

    fun getCallbackHolder(): PrinterCallbackHolder = this

    /** The most recently registered screen that is still alive, or null. */
    @Synchronized
    fun currentActivity(): Activity? =
        screens.asReversed().mapNotNull { it.get() }.firstOrNull { !it.isFinishing }

    companion object {
        private val holder = PrinterCallbackHolder()

        @get:JvmName("instance")
        @JvmStatic
        val instance: PrinterCallbackHolder
            get() = holder

        @JvmStatic
        fun getInstance(): PrinterCallbackHolder = holder

        @JvmStatic
        fun get(): PrinterCallbackHolder = holder

        @JvmStatic
        fun current(): PrinterCallbackHolder = holder

        @JvmStatic
        fun getPrintCallback(): PrinterCallbackHolder = holder

        @JvmStatic
        fun unregister(activity: Activity) = holder.removeCallback(activity)

        @JvmStatic
        fun release(activity: Activity) = holder.removeCallback(activity)
    }
}

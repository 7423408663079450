package com.melbebex.jxc.library.rxbus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * The app's event bus: screens post short strings ("refresh_goods_list", "finish_login_act", ...)
 * and other screens observe them with toObservable(String::class.java).
 * One instance; callers reach it as RxBus.get(), getInstance(), getDefault(), getBus() or
 * RxBus.RxBusSingleton.getInstance() / getDefault().
 */
class RxBus private constructor() {

    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    /** Sends [event] to every current observer of its type. */
    fun post(event: Any) {
        bus.onNext(event)
    }

    fun send(event: Any) = post(event)

    /** The events of type [eventType] posted from now on. */
    fun <T> toObservable(eventType: Class<T>): Observable<T> = bus.ofType(eventType)

    fun hasObservers(): Boolean = bus.hasObservers()

    object RxBusSingleton {
        internal val INSTANCE = RxBus()

        @JvmStatic
        fun getInstance(): RxBus = INSTANCE

        @JvmStatic
        fun getDefault(): RxBus = INSTANCE
    }

    companion object {
        @JvmStatic
        fun get(): RxBus = RxBusSingleton.INSTANCE

        @JvmStatic
        fun getInstance(): RxBus = RxBusSingleton.INSTANCE

        @JvmStatic
        fun getDefault(): RxBus = RxBusSingleton.INSTANCE

        @JvmStatic
        fun getBus(): RxBus = RxBusSingleton.INSTANCE
    }
}

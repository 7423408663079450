package network

import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Thread switching for ApiService calls: work on io, results on the main thread. The names are the
 * ones the callers use (ioToMain, applySchedulers, transformer, io_main are the same transformer).
 */
object RxSchedulers {
    @JvmStatic
    fun io(): Scheduler = Schedulers.io()

    @JvmStatic
    fun mainThread(): Scheduler = AndroidSchedulers.mainThread()

    @JvmStatic
    fun <T> ioToMain(): ObservableTransformer<T, T> =
        ObservableTransformer { upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()) }

    @JvmStatic
    fun <T> applySchedulers(): ObservableTransformer<T, T> = ioToMain()

    @JvmStatic
    fun <T> transformer(): ObservableTransformer<T, T> = ioToMain()

    @JvmStatic
    fun <T> io_main(): ObservableTransformer<T, T> = ioToMain()

    /**
     * For the callers that write `.compose(RxSchedulers.io())`: they import this object as
     * RxSchedulers, so io() is the io-to-main transformer there.
     */
    object Transformers {
        @JvmStatic
        fun <T> io(): ObservableTransformer<T, T> = ioToMain()

        @JvmStatic
        fun mainThread(): Scheduler = AndroidSchedulers.mainThread()
    }
}

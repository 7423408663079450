package network

import io.reactivex.Observable

/**
 * What every ApiService call returns: the RxJava Observable that Retrofit's RxJava2 call adapter
 * builds. One home for the names the sources import it under (kb.ApiObservable, reactive.ApiObservable).
 */
typealias ApiObservable<T> = Observable<T>

/*
 * A marker type for four-argument callables over Function<R>, declaring no invoke itself.
 */
package app.kotlin.function

interface FourArgFunction<T1, T2, T3, T4, R> : Function<R>

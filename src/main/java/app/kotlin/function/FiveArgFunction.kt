/*
 * A marker type for five-argument callables over Function<R>, declaring no invoke itself.
 */
package app.kotlin.function

interface FiveArgFunction<T1, T2, T3, T4, T5, R> : Function<R>

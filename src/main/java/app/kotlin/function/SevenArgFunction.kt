/*
 * A marker type for seven-argument callables over Function<R>, declaring no invoke itself.
 */
package app.kotlin.function

interface SevenArgFunction<T1, T2, T3, T4, T5, T6, T7, R> : Function<R>

/*
 * A marker type for six-argument callables over Function<R>, declaring no invoke itself.
 */
package app.kotlin.function

interface SixArgFunction<T1, T2, T3, T4, T5, T6, R> : Function<R>

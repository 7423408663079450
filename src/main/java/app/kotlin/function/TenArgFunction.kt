/*
 * A marker type for ten-argument callables over Function<R>, declaring no invoke itself.
 */
package app.kotlin.function

interface TenArgFunction<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, R> : Function<R>

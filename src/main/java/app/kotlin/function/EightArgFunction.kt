/*
 * A marker type for eight-argument callables over Function<R>, declaring no invoke itself.
 */
package app.kotlin.function

interface EightArgFunction<T1, T2, T3, T4, T5, T6, T7, T8, R> : Function<R>

/*
 * A three-argument callable whose operator invoke allows direct call syntax on instances.
 */
package app.kotlin.function

interface ThreeArgFunction<T1, T2, T3, R> : Function<R> {

    operator fun invoke(first: T1, second: T2, third: T3): R

}

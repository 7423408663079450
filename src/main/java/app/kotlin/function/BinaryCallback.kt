/*
 * A two-argument callable whose operator invoke allows direct call syntax on instances.
 */
package app.kotlin.function

interface BinaryCallback<T1, T2, R> : Function<R> {

    operator fun invoke(first: T1, second: T2): R

}

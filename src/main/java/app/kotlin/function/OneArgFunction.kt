/*
 * A one-argument callable whose operator invoke allows direct call syntax on instances.
 */
package app.kotlin.function

interface OneArgFunction<T1, R> : Function<R> {

    operator fun invoke(arg: T1): R

}

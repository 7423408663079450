/*
 * A zero-argument callable whose operator invoke lets instances be called like plain functions.
 */
package app.kotlin.function

interface Action<R> : Function<R> {

    operator fun invoke(): R

}

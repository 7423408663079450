/*
 * Wraps an Action as a Task: execute runs the action once and returns -1, and the name and
 * cancelable values pass through to Task.
 */
package task

import app.kotlin.function.Action

/**
 * Lambda 适配
 */
class LambdaTask(private val action: Action,
                 private val label: String,
                 private val daemon: Boolean,
                 name: String,
                 cancelable: Boolean) : Task(name, cancelable) {

    override fun execute(): Long {
        action.invoke()
        return -1
    }

}

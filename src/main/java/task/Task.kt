/*
 * Base for named units of work. Each task binds to at most one TaskQueue and reports a Long from
 * execute. Binding again to the same queue does nothing, while binding to a different queue
 * throws.
 */
package task

abstract class Task {
    val name: String
    var queue: TaskQueue? = null
        private set
    var nextExecuteTime: Long = -1

    val cancelable: Boolean

    constructor(name : String, cancelable: Boolean = true) {
        this.name = name
        this.cancelable = cancelable
    }

    fun bindQueue(queue: TaskQueue) {
        if (this.queue === queue) return
        // a task may belong to only one queue
        if (this.queue != null) {
            throw IllegalStateException("task is in multiple queues")
        }
        this.queue = queue
    }

    abstract fun execute(): Long

    override fun toString(): String {
        return name
    }
}

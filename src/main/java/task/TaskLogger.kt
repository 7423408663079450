/*
 * Formats nanosecond durations and logs task events at FINE level, as the queue name, the event
 * name padded to 22 characters, and the task name.
 */
package task

fun logTask(task: Task, queue: TaskQueue, eventName: String) {
    logTaskEvent(task, queue, eventName)
}

/**
 * Rounds half away from zero to microseconds, milliseconds or seconds, right-aligned in 6
 * characters. For example, 1,500,000 becomes (1,500,000+500,000)/1,000,000 = 2, giving "  2 ms".
 * The value 999,499 stays "999 µs".
 */
fun formatDuration(duration: Long): String {
    val text: String
    if (duration <= -999500000) {
        text = "${(duration - 500000000) / 1000000000} s "
    } else if (duration <= -999500) {
        text = "${(duration - 500000) / 1000000} ms"
    } else if (duration <= 0) {
        text = "${(duration - 500) / 1000} \u00b5s"
    } else if (duration < 999500) {
        text = "${(duration + 500) / 1000} \u00b5s"
    } else if (duration < 999500000) {
        text = "${(duration + 500000) / 1000000} ms"
    } else {
        text = "${(duration + 500000000) / 1000000000} s "
    }
    return String.format("%6s", text)
}

fun logTaskEvent(task: Task, queue: TaskQueue, eventName: String) {
    LoggerHolder.logger.fine(queue.name + " " + String.format("%-22s", eventName) + ": " + task.name)
}

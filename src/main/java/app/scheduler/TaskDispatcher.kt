/*
 * Keeps a lazily created first-in, first-out queue of ScheduledTask items, which runNextTask runs
 * one at a time on the calling thread. It also keeps a use count that calls shutdown once the
 * count falls to zero after shutdownRequested is set.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.scheduler

import kotlinx.coroutines.internal.ArrayQueue

abstract class TaskDispatcher : TaskScheduler() {
    @JvmField var useCount = 0L
    @JvmField var shutdownRequested = false

    fun decrementUseCount() {
        // uses are counted in steps of 2^32
        useCount -= 1L shl 32

        // For example, useCount 2^32 becomes 0 and shutdown runs if requested, while a count still
        // above zero returns early.
        if (useCount > 0) {
            return
        }

        if (shutdownRequested) {
            shutdown()
        }
    }

    open fun shutdown() {}

    private var queue: ArrayQueue<ScheduledTask>? = null

    fun enqueue(task: ScheduledTask) {
        (this.queue ?: ArrayQueue<ScheduledTask>().apply { this@TaskDispatcher.queue = this }).addLast(task)
    }

    fun runNextTask(): Boolean {
        // Returns false when the queue was never created or is empty.
        val task = queue?.removeFirstOrNull() ?: return false

        task.run()

        return true
    }
}

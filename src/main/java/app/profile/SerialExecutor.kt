/*
 * Queues tasks on an unbounded channel that a single coroutine drains, so two tasks never run at
 * the same time. execute never blocks the caller, and cancel closes the queue and then waits for
 * the drain to finish.
 */
package app.profile

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

// Runs tasks one at a time, in the order given, on the dispatcher rather than the caller's thread.
internal class SerialExecutor(dispatcher: CoroutineDispatcher) {
    private val tasks = Channel<() -> Unit>(Channel.UNLIMITED)
    private val worker = CoroutineScope(dispatcher).launch {
        for (task in tasks) task()
    }

    fun execute(task: () -> Unit) {
        // On an unlimited channel, trySend fails only after the channel is closed, so a task given
        // after cancel is dropped without any error.
        tasks.trySend(task)
    }

    // Closing the queue still runs the tasks already in it before this returns, so a change made
    // before close() is saved.
    fun cancel() {
        tasks.close()
        runBlocking { worker.join() }
    }
}

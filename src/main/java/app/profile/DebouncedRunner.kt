package app.profile

import java.util.concurrent.atomic.AtomicBoolean

// Coalesces repeated schedule() calls into a single pending run of the action.
internal class DebouncedRunner(
    private val executor: SerialExecutor,
    private val action: () -> Unit,
) {
    private val pending = AtomicBoolean(false)

    fun schedule() {
        if (!pending.compareAndSet(false, true)) return
        executor.execute { runAction() }
    }

    private fun runAction() {
        // Cleared before the action runs, so a schedule() made during a save queues another run
        // and no change is lost.
        pending.set(false)
        action()
    }
}

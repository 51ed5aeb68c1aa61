/*
 * Holds the app's shared coroutine scopes and mutexes, plus small helpers that run a suspend block
 * on a chosen dispatcher.
 */
package app.scope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

object AppScopes {
    /**
     * Each scope uses a SupervisorJob, so one failing child does not cancel its siblings.
     */
    private var ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var defaultScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var cpuScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // Cancels the IO and default scopes and replaces them with fresh ones.
    fun cancelAll() {
        // cpuScope is left running. Callers that kept the old scope object hold a cancelled scope
        // and must fetch it again through the getters.
        ioScope.cancel()
        ioScope = CoroutineScope(SupervisorJob(null) + Dispatchers.IO)
        defaultScope.cancel()
        defaultScope = CoroutineScope(SupervisorJob(null) + Dispatchers.Default)
    }

    /**
     * Suspends the caller until the block finishes on IO, then returns the block's result.
     */
    suspend fun <T> runOnIo(block: suspend () -> T): T = withContext(Dispatchers.IO) { block() }
    suspend fun <T> runOnDefault(block: suspend () -> T): T = withContext(Dispatchers.Default) { block() }

    fun getDefaultScope(): CoroutineScope = defaultScope
    fun getIoScope(): CoroutineScope = ioScope
    fun getCpuScope(): CoroutineScope = cpuScope

    abstract class Mutexes {
        companion object {
            val readMutex: Mutex = Mutex()
            val writeMutex: Mutex = Mutex()
            private val syncMutex: Mutex = Mutex()
            val loadMutex: Mutex = Mutex()
            val saveMutex: Mutex = Mutex()
        }
    }
}

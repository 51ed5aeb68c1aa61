package common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import request.CommonRequest

/** Runs the chat's store requests off the main thread. */
class CommonRepository {
    /** Runs [request] on an IO thread and gives its outcome; no request gives Unit. */
    suspend fun execute(request: CommonRequest?): Any = withContext(Dispatchers.IO) { request?.execute() ?: Unit }
}

package request

/** One piece of work for the chat's stores, run by [common.CommonRepository]. */
interface CommonRequest {
    /** Does the work and gives its outcome. */
    suspend fun execute(): Any
}

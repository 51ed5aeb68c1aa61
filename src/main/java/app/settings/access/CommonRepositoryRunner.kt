/*
 * Passes a nullable request straight to the repository's execute call and returns whatever it
 * yields, untyped.
 */
package app.settings.access

import common.CommonRepository
import request.CommonRequest

class CommonRepositoryRunner(private val commonRepository: CommonRepository) {
    suspend fun runCommon(commonRequest: CommonRequest?): Any = commonRepository.execute(commonRequest)
}

/*
 * Suspending wrapper that forwards every trigger-action argument by name to
 * TriggersRepository2.triggerAction and returns its result.
 */
package trigger

import repository.TriggersRepository2
import enums.TriggerActionType

internal class TriggerActionRunner(private val triggersRepository: TriggersRepository2) {

	/**
	 * lastExecutedPage defaults to null and the four trailing flags to false; currentPage,
	 * referrerPage, source and bypassVisibilityCheck have no default, so callers must pass them,
	 * even as null.
	 */
	suspend fun triggerAction(
		triggerAction: TriggerActionType?,
		triggerValue: String?,
		lastExecutedPage: String? = null,
		currentPage: String?,
		referrerPage: String?,
		source: String?,
		bypassVisibilityCheck: Boolean,
		forceTrigger: Boolean = false,
		silentTrigger: Boolean = false,
		saveReference: Boolean = false,
		saveFormReference: Boolean = false
	) = triggersRepository.triggerAction(
		triggerAction = triggerAction,
		triggerValue = triggerValue,
		lastExecutedPage = lastExecutedPage,
		currentPage = currentPage,
		referrerPage = referrerPage,
		source = source,
		bypassVisibilityCheck = bypassVisibilityCheck,
		forceTrigger = forceTrigger,
		silentTrigger = silentTrigger,
		saveReference = saveReference,
		saveFormReference = saveFormReference
	)
}

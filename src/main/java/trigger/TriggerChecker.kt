/*
 * Forwards a trigger check to TriggersRepository2.checkTrigger, sending isVisitorTyping as
 * skipIntegration; the other arguments pass through unchanged.
 */
package trigger

import repository.TriggersRepository2

internal class TriggerChecker(private val triggersRepository: TriggersRepository2) {

	suspend fun checkTrigger(
		triggerValue: String?,
		response: String?,
		forceTrigger: Boolean,
		isVisitorTyping: Boolean
	) = triggersRepository.checkTrigger(
		triggerValue = triggerValue,
		response = response,
		forceTrigger = forceTrigger,
		skipIntegration = isVisitorTyping
	)
}

/*
 * Passes an action type and the encrypted visitor info string unchanged to
 * TriggersRepository2.getVisitorActionFlow and returns its result.
 */
package trigger

import repository.TriggersRepository2
import enums.TriggerActionType

internal class VisitorActionFlow(private val triggersRepository: TriggersRepository2) {

	fun getVisitorActionFlow(actionType: TriggerActionType, encryptedVisitorInfo: String) =
		triggersRepository.getVisitorActionFlow(actionType, encryptedVisitorInfo)
}

/*
 * Passes an action type unchanged to TriggersRepository2.getActionFlowForType and returns its
 * result as is.
 */
package trigger

import repository.TriggersRepository2
import enums.TriggerActionType

internal class ActionFlowForType(private val triggersRepository: TriggersRepository2) {

	fun getActionFlowForType(actionType: TriggerActionType) =
		triggersRepository.getActionFlowForType(actionType)
}

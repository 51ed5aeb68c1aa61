/*
 * Passes an action type unchanged to TriggersRepository2.getActionFlowByType and returns its
 * result as is.
 */
package trigger

import repository.TriggersRepository2
import enums.TriggerActionType

internal class ActionFlowByType(private val triggersRepository: TriggersRepository2) {

	fun getActionFlowByType(actionType: TriggerActionType) =
		triggersRepository.getActionFlowByType(actionType)
}

/*
 * Passes the action type, nullable tab value and nullable trigger id straight to
 * TriggersRepository2.getActionFlowWithValue, returning its result.
 */
package trigger

import repository.TriggersRepository2
import enums.TriggerActionType

internal class ActionFlowWithValue(private val triggersRepository: TriggersRepository2) {

	fun getActionFlowWithValue(actionType: TriggerActionType, tabValue: String?, triggerId: Long?) =
		triggersRepository.getActionFlowWithValue(actionType, tabValue, triggerId)
}

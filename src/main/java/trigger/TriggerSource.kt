/*
 * Returns TriggersRepository2.getTriggers() directly, adding no filtering or caching of its own.
 */
package trigger

import repository.TriggersRepository2

/**
 * Thin pass-through to [TriggersRepository2].
 */
internal class TriggerSource(private val triggersRepository: TriggersRepository2) {

	fun getTriggers() = triggersRepository.getTriggers()
}

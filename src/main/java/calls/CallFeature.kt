package calls

import config.LoggerHelper

/** Calls from the chat. */
object CallFeature {
    /** True when the visitor can call the attender; the same as [LoggerHelper.isCallEnabled] (no call service: false). */
    @JvmStatic
    fun isAvailable(): Boolean = LoggerHelper.isCallEnabled()
}

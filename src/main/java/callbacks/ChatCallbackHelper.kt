package callbacks

/** Whether a part of the support service is turned on; the same thing as modules.ModuleUtil. */
typealias ChatCallbackHelper = modules.ModuleUtil

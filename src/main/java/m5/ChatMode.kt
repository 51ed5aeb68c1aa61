package m5

/** The parts of the support service that can be turned on; the same thing as enums.ModuleType. */
typealias ChatMode = enums.ModuleType

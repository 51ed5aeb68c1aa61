package access

/** The parts of the support service that can be turned on; the same thing as enums.ModuleType. */
typealias ChatAccess = enums.ModuleType

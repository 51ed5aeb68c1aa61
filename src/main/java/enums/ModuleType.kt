/*
 * Has only Chat, so a when over it needs no else branch.
 */
package enums

/** The parts of the support service that can be turned on or off, or carry a form. */
enum class ModuleType {
    Chat,
}

/*
 * Answers whether a form must come before a chat; both answers follow from isFormEnabled.
 */
package forms

import enums.ModuleType

/** Whether a module asks the visitor to fill a form (name, e-mail, department, ...) before its chat starts. */
object FormsUtil {

    /**
     * True when [module] has a pre-chat form. The chat's service stand-in serves no forms (its view
     * model has no current form), so no module has one.
     */
    @JvmStatic
    fun isFormEnabled(module: ModuleType): Boolean = when (module) {
        // A when over the single-value ModuleType needs no else branch.
        ModuleType.Chat -> false
    }

    /**
     * True when the chat [convId] (department [deptId], triggered or not) can start without its form,
     * that is when the chat module has none to fill.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun shouldSkipForm(convId: String?, deptId: String?, isTriggeredChat: Boolean): Boolean =
        !isFormEnabled(ModuleType.Chat)
}

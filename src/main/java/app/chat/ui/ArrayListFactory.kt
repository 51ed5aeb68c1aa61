/*
 * Supplies a new, empty ArrayList each time it is invoked.
 */
package app.chat.ui

private object ArrayListFactory : Function0<MutableList<Any>> {
    override fun invoke(): MutableList<Any> = ArrayList()
}

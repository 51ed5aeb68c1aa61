// Stand-in for the support-chat SDK, which isn't served here: the base of its user models under the
// name SalesIQUser imports.
package core

/** The same as B6.b_2, the base of the chat's user models. */
typealias AacEncoder = B6.b_2

// Stand-in for the support-chat SDK's base of its user models, which isn't served here.
package B6;

/**
 * The base of the users the app tells the chat about (a guest, or a visitor known by id). It keeps
 * nothing itself.
 */
public abstract class b_2 {
}

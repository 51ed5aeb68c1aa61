/*
 * Holds one view identifier as a compile-time integer constant.
 */
package res.ids;

public abstract class ResourceIds {
    public static final int viewId = 2131363738;
}

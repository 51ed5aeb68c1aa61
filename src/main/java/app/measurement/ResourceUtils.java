/*
 * Resolves string resources by name. getResourcePackageName2 returns the package that owns
 * StringIds.packageMarker, falling back to the app's own package name. getStringResource looks a
 * string up by name within a package and returns null when it is absent.
 */
package app.measurement;

import android.content.Context;
import android.content.res.Resources;

import resources.StringIds;

public abstract class ResourceUtils {
    public static String getResourcePackageName2(Context context) {
        try {
            return context.getResources().getResourcePackageName(StringIds.packageMarker);
        } catch (Resources.NotFoundException e) {
            return context.getPackageName();
        }
    }

    public static final String getStringResource(String name, Resources resources, String resourcePackageName) {
        int fetchStringResourceId;

        // getIdentifier returns 0 for an unknown name, so this returns null without calling
        // getString.
        if ((fetchStringResourceId = resources.getIdentifier(name, "string", resourcePackageName)) == 0) {
            return null;
        }
        try {
            return resources.getString(fetchStringResourceId);
        } catch (Resources.NotFoundException notFoundException) {
            return null;
        }
    }
}

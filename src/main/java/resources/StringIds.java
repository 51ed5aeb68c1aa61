/*
 * Exposes the id of the app's own app_name string as a constant, in a class that can't be
 * instantiated.
 */
package resources;

import com.ixtera.controller.R;

/**
 * String resources looked up by id outside the R classes.
 */
public final class StringIds {
    /**
     * A string of the app's own resources: the package it resolves in is the app's resource package.
     */
    public static final int packageMarker = R.string.app_name;

    private StringIds() {
    }
}

/*
 * Stand-in for the support-chat SDK, which isn't served: hears the image of an operator (or of a
 * message) once it is loaded.
 */
package com.zoho.livechat.android.listeners;

import android.graphics.drawable.Drawable;

/** Hears an image that was loaded. */
public interface OperatorImageListener {
    /** The image, or a fallback or null when it couldn't be loaded. */
    void onSuccess(Drawable drawable);
}

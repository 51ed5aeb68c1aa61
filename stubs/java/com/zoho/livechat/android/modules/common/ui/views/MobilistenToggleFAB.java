/*
 * Stand-in for the support-chat SDK, which isn't served: the SDK's floating action button, here a
 * plain FloatingActionButton.
 */
package com.zoho.livechat.android.modules.common.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** The chat's floating action button. */
public class MobilistenToggleFAB extends FloatingActionButton {
    public MobilistenToggleFAB(Context context) {
        super(context);
    }

    public MobilistenToggleFAB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MobilistenToggleFAB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

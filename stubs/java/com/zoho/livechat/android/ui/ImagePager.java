/*
 * Stand-in for the support-chat SDK, which isn't served: the image viewer's pager, here a plain
 * ViewPager.
 */
package com.zoho.livechat.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** Pages through the images of the image viewer. */
public class ImagePager extends ViewPager {
    public ImagePager(Context context) {
        super(context);
    }

    public ImagePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

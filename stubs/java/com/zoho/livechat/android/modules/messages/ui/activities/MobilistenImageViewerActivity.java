/*
 * Stand-in for the support-chat SDK, which isn't served: shows an image sent in the chat.
 */
package com.zoho.livechat.android.modules.messages.ui.activities;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.zoho.livechat.android.ui.customviews.ZoomableImageView;

import java.io.File;

/**
 * Shows the image file at the extra "file_path", zoomable, as the shared element
 * "chatImageTransition"; "display_name" (the sender's name) becomes the title.
 */
public class MobilistenImageViewerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("display_name");
        if (name != null) {
            setTitle(name);
        }
        ZoomableImageView image = new ZoomableImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setTransitionName("chatImageTransition");
        image.setZoomEnabled(true);
        setContentView(image);
        String path = getIntent().getStringExtra("file_path");
        if (path != null) {
            Glide.with(this).load(new File(path)).into(image);
        }
    }
}

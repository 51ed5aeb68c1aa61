/*
 * Stand-in for the support-chat SDK, which isn't served: shows the image of a bot's card.
 */
package com.zoho.livechat.android;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.zoho.livechat.android.ui.customviews.ZoomableImageView;

/**
 * Shows the image at the extra "IMAGEURI", zoomable; "IMAGEDNAME" (the sender's name) becomes the
 * title.
 */
public class ViewBotCardImageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("IMAGEDNAME");
        if (name != null) {
            setTitle(name);
        }
        ZoomableImageView image = new ZoomableImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setZoomEnabled(true);
        setContentView(image);
        Glide.with(this).load(getIntent().getStringExtra("IMAGEURI")).into(image);
    }
}

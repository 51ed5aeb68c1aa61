/*
 * Binds a list of channel videos to cards that show each title and start a full-screen player for
 * the tapped video. The adapter keeps the list it is given, so changes to that list show once the
 * RecyclerView is notified. Each bind sets the title and a fresh click listener, so a recycled
 * card always plays the video it now shows.
 */
package com.lorraTec.Tutorial;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtera.controller.multiwiiremote.R;

import java.util.List;

import youtube.VideoListResponse;

/**
 * The channel's videos as cards with their titles; tapping one plays it full screen.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {
    private final List<VideoListResponse.Item> videos;

    public VideoAdapter(List<VideoListResponse.Item> videos) {
        // The caller's list itself is kept, not a copy.
        this.videos = videos;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached here; the RecyclerView adds the card itself.
        return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        VideoListResponse.Item video = videos.get(position);
        // The API escapes some characters of the title as HTML entities.
        holder.title.setText(Html.fromHtml(video.getTitle()).toString());
        // Set on every bind, so a reused card doesn't keep an earlier video's listener.
        holder.itemView.setOnClickListener(v -> v.getContext().startActivity(
                new Intent(v.getContext(), fullScreenYouTubePlayer.class).putExtra("VideoId", video.getVideoId())));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        final TextView title;

        VideoHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.video_title);
        }
    }
}

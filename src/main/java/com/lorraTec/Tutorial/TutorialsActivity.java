/*
 * Shows a grid of a channel's videos fetched through a Retrofit YouTube client, with shimmer
 * placeholders shown while no list is visible. onCreate picks 4 or 3 columns by screen size, then
 * starts loadVideos when a network is connected, or else leaves the matching shimmer running with
 * no request made. setLoading swaps between the shimmer and the RecyclerView; it reads isTablet to
 * choose the phone or tablet shimmer, so isTablet must be set before the first call. The Retrofit
 * callbacks call setLoading again when the response or a failure arrives.
 */
package com.lorraTec.Tutorial;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.multiwiiremote.R;
import com.facebook.shimmer.ShimmerFrameLayout;

import app.device.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import youtube.VideoListResponse;
import youtube.YoutubeApiClient;

public class TutorialsActivity extends androidx.appcompat.app.AppCompatActivity {
    private Boolean isTablet;
    RecyclerView recyclerView;
    private View decorView;
    private App appInstance;
    ImageButton backButton;
    ShimmerFrameLayout shimmerPhone;
    ShimmerFrameLayout shimmerTablet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorials);
        appInstance = (App) getApplication();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        DeviceUtils.keepImmersiveMode(decorView);

        recyclerView = findViewById(R.id.youtubeRecyclerView);
        shimmerPhone = findViewById(R.id.shimmerPhone);
        shimmerTablet = findViewById(R.id.shimmerTablet);

        // Computed once here and boxed; setLoading unboxes it, so every call to setLoading must
        // come after this line.
        isTablet = isTabletScreen();

        if (isTablet) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        }

        if (isNetworkAvailable()) {
            // loadVideos then calls setLoading(true) at once, so the shimmer shows again until the
            // response arrives.
            recyclerView.setVisibility(View.VISIBLE);
            if (isTablet) {
                shimmerTablet.setVisibility(View.GONE);
            } else {
                shimmerPhone.setVisibility(View.GONE);
            }
            loadVideos();
        }
        else {
            // Without a network no request is made here, and the shimmer keeps running until the
            // activity is left.
            recyclerView.setVisibility(View.GONE);
            if (isTablet) {
                shimmerTablet.setVisibility(View.VISIBLE);
                shimmerTablet.startShimmer();
            } else {
                shimmerPhone.setVisibility(View.VISIBLE);
                shimmerPhone.startShimmer();
            }
        }

        recyclerView.stopScroll();

        backButton = findViewById(R.id.backButton);
        // The back button only closes this activity.
        backButton.setOnClickListener(v -> finish());
    }

    private void loadVideos() {
        setLoading(true);
        // enqueue runs the request asynchronously; on Android, Retrofit delivers the callbacks on
        // the main thread, so they can touch the views directly.
        YoutubeApiClient.getInstance().getService()
                .listVideos(getString(R.string.channel_id), "snippet", "50", getString(R.string.yt_api_key))
                .enqueue(new Callback<VideoListResponse>() {
                    @Override
                    public void onResponse(Call<VideoListResponse> call, Response<VideoListResponse> response) {
                        // isSuccessful is true only for HTTP 2xx codes; any other code takes the
                        // toast branch.
                        if (response.isSuccessful()) {
                            // The channel's search results also hold the channel itself, which
                            // has no video id: only the videos are listed.
                            List<VideoListResponse.Item> videos = new ArrayList<>();
                            // requireNonNull throws a NullPointerException if a successful
                            // response has no body.
                            for (VideoListResponse.Item item : Objects.requireNonNull(response.body()).getItems()) {
                                if (item.getVideoId() != null) {
                                    videos.add(item);
                                }
                            }
                            // Every successful response installs a new adapter, replacing any
                            // earlier list.
                            recyclerView.setAdapter(new VideoAdapter(videos));
                            setLoading(false);
                        }
                        else {
                            Toast.makeText(TutorialsActivity.this, "No Internet Access", Toast.LENGTH_SHORT).show();
                            // After an error code the shimmer is stopped and the RecyclerView
                            // shown, keeping whatever adapter it already had, possibly none.
                            setLoading(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<VideoListResponse> call, Throwable t) {
                        // On a transport failure the loading state is kept, so the shimmer stays
                        // up with no message and no retry.
                        setLoading(true);
                    }
                });
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private Boolean isTabletScreen() {
        int smallestWidth = getResources().getConfiguration().smallestScreenWidthDp;
        // 720 dp smallest width is the tablet threshold; for example, a 600 dp device gives 600 <
        // 720, so it counts as a phone and gets 3 columns.
        return (smallestWidth >= 720) ? true : false;
    }

    private void setLoading(boolean isLoading) {
        // Loading hides the list and starts the shimmer for the current screen size; finishing
        // stops and hides that shimmer and shows the list.
        if (isLoading) {
            recyclerView.setVisibility(View.GONE);
            if (isTablet) {
                shimmerTablet.setVisibility(View.VISIBLE);
                shimmerTablet.startShimmer();
            } else {
                shimmerPhone.setVisibility(View.VISIBLE);
                shimmerPhone.startShimmer();
            }
        } else {
            if (isTablet) {
                shimmerTablet.stopShimmer();
                shimmerTablet.setVisibility(View.GONE);
            } else {
                shimmerPhone.stopShimmer();
                shimmerPhone.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}

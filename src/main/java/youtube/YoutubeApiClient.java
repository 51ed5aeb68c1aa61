/*
 * Keeps one Retrofit service for the YouTube Data API and rebuilds it whenever the stored base URL
 * differs from the one it was built with. A changed setting therefore takes effect on the next
 * getInstance call. Calls already made on the old service keep using the old URL.
 */
package youtube;

import android.os.Handler;
import android.os.Looper;

import com.ixtera.controller.multiwiiremote.App;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Reaches the YouTube Data API at the base URL of the app's setting BASE_URL_SETTING (in the
 * DRONE_PREFS preferences), by default the API's own. Callbacks run on the main thread.
 */
public final class YoutubeApiClient {
    /** The preference that holds the API's base URL, ending in "/". */
    public static final String BASE_URL_SETTING = "youtubeApiUrl";
    private static final String DEFAULT_BASE_URL = "https://www.googleapis.com/youtube/v3/";

    private static YoutubeApiClient instance;

    private final String baseUrl;
    private final YoutubeApiService service;

    private YoutubeApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
        Handler mainThread = new Handler(Looper.getMainLooper());
        // Retrofit refuses a base URL that does not end in "/". Gson fills VideoListResponse from
        // each response body, and posting to the main looper puts every callback on the main
        // thread.
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build()
                .create(YoutubeApiService.class);
    }

    /** The client for the base URL set now; a changed setting gets a new client. */
    public static synchronized YoutubeApiClient getInstance() {
        String baseUrl = App.getInstance().prefs.getString(BASE_URL_SETTING, DEFAULT_BASE_URL);
        // An unchanged setting reuses the cached client. A changed one replaces it, and the old
        // instance is dropped here.
        if (instance == null || !instance.baseUrl.equals(baseUrl)) {
            instance = new YoutubeApiClient(baseUrl);
        }
        return instance;
    }

    public YoutubeApiService getService() {
        return service;
    }
}

package youtube;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The YouTube Data API's search, as the tutorials screen asks it for a channel's videos.
 */
public interface YoutubeApiService {

    /**
     * The channel's search results: its videos and the channel itself. part names the result parts
     * to return ("snippet" for the titles), maxResults is 0 to 50 and key is the API key.
     */
    @GET("search")
    Call<VideoListResponse> listVideos(@Query("channelId") String channelId, @Query("part") String part,
            @Query("maxResults") String maxResults, @Query("key") String key);
}

/*
 * Holds the fields that Gson fills from a search answer behind getters that turn absent parts into
 * an empty list, an empty title or a null video id, so callers need no null checks.
 */
package youtube;

import java.util.Collections;
import java.util.List;

/**
 * A search answer of the YouTube Data API, read by Gson: the parts of each result that the app
 * shows.
 */
public class VideoListResponse {
    /**
     * Gson leaves this null when the answer has no items key.
     */
    private List<Item> items;

    /** Empty when the answer has no results. */
    public List<Item> getItems() {
        return items != null ? items : Collections.<Item>emptyList();
    }

    /**
     * One result: a video, or the channel or a playlist, which have no video id.
     */
    public static class Item {
        private Id id;
        private Snippet snippet;

        /** Null for a result that is not a video. */
        public String getVideoId() {
            return id != null ? id.videoId : null;
        }

        /** As the API gives it, with HTML entities (&amp;, &#39;) in place of some characters. */
        public String getTitle() {
            return snippet != null ? snippet.title : "";
        }
    }

    private static class Id {
        String videoId;
    }

    private static class Snippet {
        String title;
    }
}

// Stand-in for the support-chat SDK, which isn't served: a knowledge-base resource (an article) as
// the chat lists it.
package com.zoho.livechat.android.modules.knowledgebase.domain.entities;

/** A knowledge-base resource. */
public final class SalesIQResource {
    private SalesIQResource() {
    }

    /** A resource's id, title, address and how often it was read. */
    public static class Data {
        private final String id;
        private final String title;
        private final String url;
        private final Stats stats;

        public Data(String id, String title, String url, Stats stats) {
            this.id = id;
            this.title = title;
            this.url = url;
            this.stats = stats;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        /** Where the resource can be read; null if nowhere. */
        public String getUrl() {
            return url;
        }

        /** Null when the resource has no counts. */
        public Stats getStats() {
            return stats;
        }
    }

    /** How often a resource was read. */
    public static class Stats {
        private final int viewed;

        public Stats(int viewed) {
            this.viewed = viewed;
        }

        public int getViewed() {
            return viewed;
        }
    }
}

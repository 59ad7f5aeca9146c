package speedtest.apptest.master.model;

import java.util.Map;

/**
 * An app from assets/apps.json: its name, the thresholds of each rating tier ("awesome",
 * "very_good", "ok") and the level it got from the last speed test ("poor" until rated).
 */
public class AppInfo {
    private final String name;
    private final Map<String, Rating> ratings;
    private String level = "poor";

    public AppInfo(String name, Map<String, Rating> ratings) {
        this.name = name;
        this.ratings = ratings;
    }

    public String getName() {
        return name;
    }

    public Map<String, Rating> getRatings() {
        return ratings;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return name + " (" + level + ")";
    }

    /** The least an app needs for one tier. */
    public static class Rating {
        private final int maxPing;
        private final int minDownload;
        private final int minUpload;

        public Rating(int maxPing, int minDownload, int minUpload) {
            this.maxPing = maxPing;
            this.minDownload = minDownload;
            this.minUpload = minUpload;
        }

        public boolean matches(int ping, int download, int upload) {
            return ping <= maxPing && download >= minDownload && upload >= minUpload;
        }
    }
}

package org.torvitia.uploader.web;

import android.content.SharedPreferences;

import java.util.Objects;

import com.google.gson.Gson;

public final class FeatureFlagModel {
    public static final String FEATURE_FLAGS_LAST_HASH_KEY = "featureFlagsLastHash";
    public static final String FEATURE_FLAGS_LAST_CHECK_TIMESTAMP_KEY = "featureFlagsLastTimestamp";
    public static final String FEATURE_FLAG_CACHE_KEY = "featureFlagCache";
    public static final Companion Companion = new Companion();

    /** 20 minute expiration time. */
    public static int timeUntilExpiration = 20 * 60 * 1000;

    public final SharedPreferences preferences;
    public final Gson gson;
    public String lastHash;

    public FeatureFlagModel(SharedPreferences preferences) {
        this.preferences = preferences;
        gson = new Gson();
        lastHash = this.preferences.getString(FEATURE_FLAGS_LAST_HASH_KEY, null);
    }

    /**
     * Null or empty content returns null and leaves both the cache and lastHash unchanged. A null
     * hash is held as null in memory but persisted as "".
     */
    public final FeatureFlags deserialize(String content, String hash) {
        // quit early if the feature json was null/empty
        if (content == null || content.isEmpty()) return null;

        // Parsing happens first, so malformed JSON throws before lastHash or the cache is touched.
        FeatureFlags flags = gson.fromJson(content, FeatureFlags.class);
        lastHash = hash;
        toCache(content, hash == null ? "" : hash);
        return flags;
    }

    /** Retrieves the feature flags stored in the cache. */
    public final FeatureFlags fromCache() {
        String featuresStr = preferences.getString(FEATURE_FLAG_CACHE_KEY, null);
        if (featuresStr == null) return null;
        return gson.fromJson(featuresStr, FeatureFlags.class);
    }

    public final Gson getGson() {
        return gson;
    }

    public final boolean hasRefreshTimestampExpired() {
        long timestamp = System.currentTimeMillis();
        // With no stored timestamp the default is 0, so this is expired. For example, a check
        // stored at 1,000,000 expires once now passes 2,200,000.
        return timestamp > preferences.getLong(FEATURE_FLAGS_LAST_CHECK_TIMESTAMP_KEY, 0L) + timeUntilExpiration;
    }

    public final boolean isUpdateAvailable(String head) {
        // A null head never counts as an update. Any other head that differs from lastHash does,
        // including when nothing is cached yet.
        return head != null && !Objects.equals(lastHash, head);
    }

    /** Updates our last checked timestamp to the provided one. */
    public final void updateRefreshTimestamp(long timestamp) {
        preferences.edit().putLong(FEATURE_FLAGS_LAST_CHECK_TIMESTAMP_KEY, timestamp).apply();
    }

    /** Handles storing the last-updated head hash for the feature flags & caching its content. */
    private void toCache(String json, String head) {
        preferences.edit().putString(FEATURE_FLAG_CACHE_KEY, json).apply();
        preferences.edit().putString(FEATURE_FLAGS_LAST_HASH_KEY, head).apply();
    }

    public static final class Companion {
        public Companion() {}

        public final int getTimeUntilExpiration() {
            return FeatureFlagModel.timeUntilExpiration;
        }
    }
}

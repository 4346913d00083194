/*
 * Holds one search result's fields, read through getters. compareTo orders results by subscriber
 * count, highest first.
 */
package com.ralvevan.feedly;

/**
 * One feed found by a search, filled from JSON by field name. Results sort by subscribers, most
 * first.
 */
public class FeedlySearchResult implements Comparable<FeedlySearchResult> {
    private String feedId;
    private String title;
    private String website;
    private String visualUrl;
    private String iconUrl;
    private String coverUrl;
    private Long subscribers;

    public String getFeedId() {
        return feedId;
    }

    public String getTitle() {
        return title;
    }

    public String getWebsite() {
        return website;
    }

    public String getVisualUrl() {
        return visualUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public Long getSubscribers() {
        return subscribers;
    }

    @Override
    public int compareTo(FeedlySearchResult other) {
        // A missing count is treated as 0, so such feeds sort last. Comparing theirs to mine
        // reverses the order: with 500 here and 20 there, Long.compare(20, 500) is negative and
        // this result comes first.
        long mine = subscribers == null ? 0 : subscribers;
        long theirs = other.subscribers == null ? 0 : other.subscribers;
        return Long.compare(theirs, mine);
    }
}

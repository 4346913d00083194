package com.ralvevan.feedly;

import java.util.List;

/**
 * The envelope of a feed search, filled from JSON by field name.
 */
public class FeedlySearchResponse {
    private List<FeedlySearchResult> results;

    public List<FeedlySearchResult> getResults() {
        return results;
    }
}

package com.ralvevan.itunes;

import java.util.List;

/**
 * The envelope of an iTunes search: how many results there are and the results themselves, filled from JSON by field name.
 */
public class ITunesSearchResponse {
    private Integer resultCount;
    private List<ITunesSearchResult> results;

    public List<ITunesSearchResult> getResults() {
        return results;
    }
}

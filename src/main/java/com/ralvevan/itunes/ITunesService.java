package com.ralvevan.itunes;

import httpcall.Call;

import httpapi.GetRequest;
import httpapi.QueryParam;

public interface ITunesService {
    /**
     * Sends a GET to /search with media and term as query parameters. The returned Call still has
     * to be run.
     */
    @GetRequest("/search")
    Call<ITunesSearchResponse> search(@QueryParam("media") String media, @QueryParam("term") String term);
}

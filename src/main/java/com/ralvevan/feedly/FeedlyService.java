package com.ralvevan.feedly;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FeedlyService {
    /**
     * Sends a GET to /v3/search/feeds with query and count as query parameters. The returned Call
     * still has to be run.
     */
    @GET("/v3/search/feeds")
    Call<FeedlySearchResponse> search(@Query("query") String query, @Query("count") String count);
}

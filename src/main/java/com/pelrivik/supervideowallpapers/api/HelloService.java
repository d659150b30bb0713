/*
 * Declares the hello call: a POST that sends pkg and cc as query parameters and delivers the raw
 * JSON reply asynchronously.
 */
package com.pelrivik.supervideowallpapers.api;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.http.POST;
import retrofit.http.Query;

public interface HelloService {
    @POST("/api/v1/hello")
    void postHello(@Query("pkg") String pkg, @Query("cc") String cc,
                   Callback<JsonElement> callback);
}

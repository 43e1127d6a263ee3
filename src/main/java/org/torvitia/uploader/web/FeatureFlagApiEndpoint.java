/*
 * Declares two Retrofit calls on one JSON resource path, a GET that returns the body and a HEAD
 * that returns only headers, each resuming a coroutine Continuation with the Response.
 */
package org.torvitia.uploader.web;

import kotlin.coroutines.Continuation;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.HEAD;

public interface FeatureFlagApiEndpoint {

    @GET("content/en/stillwaters/photo-uploader.json?sv=2017-04-17&ss=b&srt=o&sp=rl&se=2100-12-01T23:52:37Z&st=2017-12-14T15:52:37Z&spr=https&sig=YOUR_SAS_SIGNATURE")
    Object getUploaderFeatureFlags(Continuation<? super Response<ResponseBody>> continuation);

    /**
     * Its path and query match the GET exactly, and Void replaces ResponseBody because a HEAD
     * reply has no body.
     */
    @HEAD("content/en/stillwaters/photo-uploader.json?sv=2017-04-17&ss=b&srt=o&sp=rl&se=2100-12-01T23:52:37Z&st=2017-12-14T15:52:37Z&spr=https&sig=YOUR_SAS_SIGNATURE")
    Object getUploaderFeatureFlagsHead(Continuation<? super Response<Void>> continuation);
}

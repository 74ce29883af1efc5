/*
 * Retrofit endpoints that fetch, by video id, a JSON list of strings and a raw .srt body, both
 * resolved against the client's base URL.
 */
package com.talneza.evdtenmineng.network;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ApiInterface {
    @GET("json/{youtube_id}.json")
    Call<List<String>> getStudyFile(@Path("youtube_id") String youtube_id);

    @GET("srt/{youtube_id}.srt")
    Call<ResponseBody> getSRTFile(@Path("youtube_id") String youtube_id);
}

package com.talneza.evdtenmineng.network;

import com.talneza.evdtenmineng.custom.GlobalData;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The lesson server's Retrofit. Its base URL is GlobalData.baseURL unless the system property
 * "evdtenmineng.baseURL" names another server.
 */
public class ApiClient {
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("evdtenmineng.baseURL", GlobalData.baseURL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}

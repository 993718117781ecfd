package com.alvinor.blockpuzzle.service;

import android.os.Handler;
import android.os.Looper;

import com.alvinor.blockpuzzle.util.GsonUtil;
import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GameApiServiceUtil {

    static Gson gson = GsonUtil.getGson();

    /**
     * Static fields initialize top to bottom: gson must come before retrofit, and retrofit before
     * gameApiService, or null is passed. The system property blockpuzzle.api.url points the app at
     * another server; callbacks run on the main thread, as Retrofit does on a device.
     */
    static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(System.getProperty("blockpuzzle.api.url", "https://game-api.example/"))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
            .build();

    static GameApiService gameApiService = retrofit.create(GameApiService.class);

    public static GameApiService getGameApiService() {
        return gameApiService;
    }
}

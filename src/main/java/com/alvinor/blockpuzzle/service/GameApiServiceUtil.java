package com.alvinor.blockpuzzle.service;

import com.alvinor.blockpuzzle.util.GsonUtil;
import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GameApiServiceUtil {

    static Gson gson = GsonUtil.getGson();

    /**
     * Static fields initialize top to bottom: gson must come before retrofit, and retrofit before
     * gameApiService, or null is passed.
     */
    static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("https://game-api.example/")
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build();

    static GameApiService gameApiService = retrofit.create(GameApiService.class);

    public static GameApiService getGameApiService() {
        return gameApiService;
    }
}

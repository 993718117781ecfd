/*
 * Declares the game server's HTTP endpoints for Retrofit. Each method returns an unexecuted Call
 * whose path placeholders are filled from the @Path arguments. Its @Body object is serialized by
 * the converter that the Retrofit instance was built with.
 */
package com.alvinor.blockpuzzle.service;

import com.alvinor.blockpuzzle.model.GameRecord;
import com.alvinor.blockpuzzle.model.LeaderboardResponse;
import com.alvinor.blockpuzzle.model.User;
import com.alvinor.blockpuzzle.model.UserResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface GameApiService {
    /**
     * The leading slash makes each path absolute, so it replaces any path segment in the base URL.
     */
    @GET("/prod/download_by_passcode/{game_id}/{passcode}")
    Call<UserResponse> downloadByPasscode(@Path("game_id") String gameId, @Path("passcode") String passcode);

    @GET("/prod/download_user/{userId}")
    Call<UserResponse> downloadUser(@Path("userId") String userId);

    @GET("/prod/get_leaderboard/{game_id}")
    Call<LeaderboardResponse> getLeaderboard(@Path("game_id") String gameId);

    @PUT("/prod/saveGameRecord")
    Call<UserResponse> saveGameRecord(@Body GameRecord request);

    @POST("/prod/create_account")
    Call<UserResponse> createUser(@Body User request);

    /**
     * The user id travels in the URL, while the User object goes in the request body.
     */
    @PATCH("/prod/generate_passcode/{userId}")
    Call<UserResponse> generatePasscode(@Body User user, @Path("userId") String userId);

    @PATCH("/prod/update_username/{userId}")
    Call<UserResponse> updateUsername(@Body User user, @Path("userId") String userId);
}

/*
 * Persists the player's account, saved game, queued game records and a rate-prompt flag as entries
 * in one private SharedPreferences file named by Constants.DATA_FILE_KEY. Objects are stored as
 * JSON made by a default Gson, so field names stay as declared in Java rather than in the
 * underscored form GsonUtil gives network bodies. Each object getter returns null when its key is
 * absent or holds an empty string. Each save overwrites the whole entry, so adding one record
 * means reading the list, modifying it and saving it back.
 */
package com.alvinor.blockpuzzle.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alvinor.blockpuzzle.model.GameProgress;
import com.alvinor.blockpuzzle.model.GameRecord;
import com.alvinor.blockpuzzle.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ApplicationUtil {
    /**
     * Returns null rather than an empty list when nothing is queued. The TypeToken keeps the
     * element type so entries decode as GameRecord instead of generic maps.
     */
    public static List<GameRecord> getPendingSubmission(Activity activity) {
        SharedPreferences dataFile = activity.getSharedPreferences(Constants.DATA_FILE_KEY, Context.MODE_PRIVATE);
        String jsonString = dataFile.getString(Constants.PENDING_SUBMISSION_KEY, "");
        if (jsonString.isEmpty()) {
            return null;
        }
        Gson gson = new Gson();
        Type typeList = new TypeToken<List<GameRecord>>() {
        }.getType();
        return gson.fromJson(jsonString, typeList);
    }

    public static List<GameRecord> savePendingSubmission(Activity activity, List<GameRecord> records) {
        Gson gson = new Gson();
        // A null list becomes the JSON text null, which reads back as null.
        String jsonString = gson.toJson(records);
        SharedPreferences dataFile = activity.getSharedPreferences(Constants.DATA_FILE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = dataFile.edit();
        editor.putString(Constants.PENDING_SUBMISSION_KEY, jsonString);
        // commit writes synchronously and its success flag is ignored, as in every writer here.
        editor.commit();
        return records;
    }

    public static GameProgress getGameProgress(Activity activity) {
        SharedPreferences dataFile = activity.getSharedPreferences(Constants.DATA_FILE_KEY, Context.MODE_PRIVATE);
        String jsonString = dataFile.getString(Constants.GAME_DATA_KEY, "");
        if (jsonString.isEmpty()) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(jsonString, GameProgress.class);
    }

    public static GameProgress saveGameProgress(Activity activity, GameProgress gameProgress) {
        Gson gson = new Gson();
        String gameProgressJson = gson.toJson(gameProgress);
        SharedPreferences dataFile = activity.getSharedPreferences(Constants.DATA_FILE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = dataFile.edit();
        editor.putString(Constants.GAME_DATA_KEY, gameProgressJson);
        editor.commit();
        return gameProgress;
    }

    public static User getUser(Activity activity) {
        SharedPreferences dataFile = activity.getSharedPreferences(Constants.DATA_FILE_KEY, Context.MODE_PRIVATE);
        String userJsonString = dataFile.getString(Constants.USER_DATA_KEY, "");
        if (userJsonString.isEmpty()) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(userJsonString, User.class);
    }

    public static void clearUser(Activity activity) {
        SharedPreferences dataFile = activity.getSharedPreferences(Constants.DATA_FILE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = dataFile.edit();
        // Writing an empty string instead of removing the key still makes getUser return null
        // through its isEmpty check.
        editor.putString(Constants.USER_DATA_KEY, "");
        editor.commit();
    }


    public static User saveUser(Activity activity, User user) {
        Gson gson = new Gson();
        String userJsonString = gson.toJson(user);
        SharedPreferences dataFile = activity.getSharedPreferences(Constants.DATA_FILE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = dataFile.edit();
        editor.putString(Constants.USER_DATA_KEY, userJsonString);
        editor.commit();
        return user;
    }

    /**
     * Stays false until markShownRateUs stores true; nothing in this class resets it.
     */
    public static boolean haveEverShowRateUs(Activity activity) {
        SharedPreferences dataFile = activity.getSharedPreferences(Constants.DATA_FILE_KEY, Context.MODE_PRIVATE);
        return dataFile.getBoolean(Constants.RATE_KEY, false);
    }

    public static void markShownRateUs(Activity activity) {
        SharedPreferences dataFile = activity.getSharedPreferences(Constants.DATA_FILE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = dataFile.edit();
        editor.putBoolean(Constants.RATE_KEY, true);
        editor.commit();
    }

}

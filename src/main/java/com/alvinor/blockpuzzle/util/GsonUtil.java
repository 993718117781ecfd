/*
 * Builds a Gson mapping camelCase fields to underscored JSON names, so gameId becomes game_id.
 */
package com.alvinor.blockpuzzle.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {
    public static Gson getGson() {
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    }
}

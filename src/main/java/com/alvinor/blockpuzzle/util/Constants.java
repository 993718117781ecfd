/*
 * Holds fixed identifiers: the SharedPreferences file name and entry keys that ApplicationUtil
 * reads and writes, ad unit identifiers, and the game and board ids. Changing a storage key leaves
 * values already saved under the old key unread.
 */
package com.alvinor.blockpuzzle.util;

public class Constants {

    public static final String PACKAGE_ID = "com.alvinor.blockpuzzle";

    public static final String DATA_FILE_KEY = "data_file_key";
    public static final String GAME_DATA_KEY = "game_data_key";
    public static final String USER_DATA_KEY = "user_data_key";
    public static final String RATE_KEY = "rated_key";
    public static final String PENDING_SUBMISSION_KEY = "pending_submission_key";

    public static final String AD_APPLICATION_ID = "ca-app-pub-0000000000000000~0000000000";
    public static final String BANNER_AD_ID = "ca-app-pub-0000000000000000/0000000001";
    public static final String INTERSTITIAL_AD_ID = "ca-app-pub-0000000000000000/0000000002";
    public static final String REWARD_AD_ID = "ca-app-pub-0000000000000000/0000000003";

    public static final String GAME_ID = "blockpuzzle";
    public static final String BOARD_ID = "normal";

}

/*
 * Splash screen that first uploads the game records queued on the device, then loads or creates
 * the player's account with the game API, and only then swaps in the main menu layout. prepareInit
 * runs the upload on a background task and calls tryInit once it succeeds. Each stage's error
 * alert restarts that same stage when dismissed, so the screen stays on the splash until both
 * stages succeed. tryInit downloads the stored user by id, or creates one for Constants.GAME_ID
 * when no id is stored. A "-1" status in an error response clears the stored user and starts over.
 * The menu actions then open the profile, leaderboard, game or store pages.
 */
package com.alvinor.blockpuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentActivity;

import com.alvinor.blockpuzzle.model.GameRecord;
import com.alvinor.blockpuzzle.model.User;
import com.alvinor.blockpuzzle.model.UserResponse;
import com.alvinor.blockpuzzle.service.GameApiService;
import com.alvinor.blockpuzzle.service.GameApiServiceUtil;
import com.alvinor.blockpuzzle.util.ApplicationUtil;
import com.alvinor.blockpuzzle.util.Constants;
import com.alvinor.blockpuzzle.util.GsonUtil;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends FragmentActivity {

    private final int SPLASH_DISPLAY_LENGTH = 200;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        prepareInit();

        // Google Ad
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    public void prepareInit() {
        // doInBackground runs on a worker thread, so the blocking execute() calls are allowed
        // there. onPostExecute runs on the main thread and reads haveError, which doInBackground
        // set.
        class SubmissionOperation extends AsyncTask<Void, Void, Void> {

            boolean haveError;

            @Override
            protected Void doInBackground(Void... params) {
                haveError = false;
                try {
                    List<GameRecord> pendingSubmission = ApplicationUtil.getPendingSubmission(MainActivity.this);
                    // A null queue means there is nothing to send, so haveError stays false and
                    // tryInit follows.
                    if (pendingSubmission == null) return null;
                    GameApiService gameApiService = GameApiServiceUtil.getGameApiService();
                    // Response bodies are not inspected; a thrown exception or an error status
                    // marks the batch as failed.
                    for (GameRecord record : pendingSubmission) {
                        // Records are sent one at a time in list order. The first error status
                        // stops the loop without saving, so the stored queue is unchanged and a
                        // retry resends the whole list from its first record.
                        Response<UserResponse> response = gameApiService.saveGameRecord(record).execute();
                        if (!response.isSuccessful()) {
                            haveError = true;
                            return null;
                        }
                    }
                    // The queue is emptied and persisted only after every record was accepted.
                    pendingSubmission.clear();
                    ApplicationUtil.savePendingSubmission(MainActivity.this, pendingSubmission);
                } catch (Exception e) {
                    // On error, tryInit is skipped and onPostExecute shows the network error, whose
                    // dismissal calls prepareInit again to retry the submission.
                    haveError = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Account loading starts only after the queue has been flushed without error.
                if (!haveError) {
                    tryInit();
                } else if (!isFinishing()) {
                    AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                            .setMessage(R.string.network_error_message)
                            .setTitle(R.string.network_error).create();
                    // Any dismissal, Back included, restarts the upload with a new task, since an
                    // AsyncTask instance can execute only once.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            prepareInit();
                        }
                    });
                    dialog.show();
                }
            }
        }

        SubmissionOperation submissionOperation = new SubmissionOperation();
        submissionOperation.execute();
    }

    public void tryInit() {
        GameApiService gameApiService = GameApiServiceUtil.getGameApiService();
        final Activity mainMenuActivity = this;

        // One callback serves both downloadUser and createUser. A user in the body leads to
        // success, a missing user or a "-1" error status leads to userNotFound, and anything else
        // leads to failure.
        final Callback<UserResponse> userCallback = new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (!response.isSuccessful()) {
                    Gson gson = GsonUtil.getGson();
                    UserResponse userResponse = null;
                    try {
                        // An error body that can't be read or isn't valid JSON leads straight to
                        // failure.
                        userResponse = gson.fromJson(response.errorBody().string(), UserResponse.class);
                    } catch (IOException | JsonParseException e) {
                        failure();
                        return;
                    }
                    // Any status other than "-1", or a null parse result such as from an empty
                    // body, counts as a network error rather than a missing user.
                    if (userResponse != null && "-1".equals(userResponse.getStatus())) {
                        userNotFound();
                    } else {
                        failure();
                    }

                } else {
                    // A success status without a user is handled like an unknown user, so the
                    // stored user is cleared and the sequence starts over.
                    User u = response.body().getUser();
                    if (u == null) {
                        userNotFound();
                    } else {
                        success(u);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                failure();
            }

            public void success(User u) {
                // The user is saved before the layout swap, so if inflating fails, the retry from
                // failure downloads this same id instead of creating another user.
                ApplicationUtil.saveUser(mainMenuActivity, u);
                LayoutInflater inflater = getLayoutInflater();
                if (!mainMenuActivity.isFinishing()) {
                    View resultLayout = null;
                    try {
                        // Replaces the splash content with the main menu, which fades in.
                        resultLayout = inflater.inflate(R.layout.activity_main_menu, null, false);
                        resultLayout.startAnimation(AnimationUtils.loadAnimation(mainMenuActivity, android.R.anim.fade_in));
                        setContentView(resultLayout);
                    } catch (Exception e) {
                        failure();
                        return;
                    }

                    boolean haveShow = ApplicationUtil.haveEverShowRateUs(mainMenuActivity);
                    // The rate prompt needs an account created more than five days before now that
                    // has never been shown the prompt. A user created six days ago qualifies, and
                    // one created three days ago does not.
                    if (u.getCreateDate().before(DateUtils.addDays(new Date(), -5)) && !haveShow) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mainMenuActivity);
                        builder.setMessage(R.string.rate_us_message)
                                .setTitle(R.string.rate_us_title);

                        AlertDialog dialog = builder.create();

                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, MainActivity.this.getResources().getString(R.string.rate_us), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The market: scheme opens the store app. If no activity
                                    // handles it, the web page for the same package opens instead.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Constants.PACKAGE_ID)));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Constants.PACKAGE_ID)));
                                }

                            }
                        });
                        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, MainActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        if (!mainMenuActivity.isFinishing()) {
                            dialog.show();
                        }
                        // The prompt is marked as shown whichever button is pressed, and even when
                        // it was skipped because the activity was finishing.
                        ApplicationUtil.markShownRateUs(mainMenuActivity);
                    }
                }
            }

            // Clears the stored user and reruns tryInit, which creates a new user whenever no
            // stored user with an id is found.
            public void userNotFound() {
                ApplicationUtil.clearUser(mainMenuActivity);
                MainActivity.this.tryInit();
            }

            // Dismissing the alert reruns tryInit from the start, and tryInit reads the stored
            // user again.
            public void failure() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mainMenuActivity);
                builder.setMessage(R.string.network_error_message)
                        .setTitle(R.string.network_error);

                AlertDialog dialog = builder.create();
                if (!mainMenuActivity.isFinishing()) {
                    dialog.show();
                }
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        MainActivity.this.tryInit();
                    }
                });
            }
        };

        // A stored user with an id is downloaded. Otherwise a new user tagged with
        // Constants.GAME_ID is created. Both go through userCallback.
        User u = ApplicationUtil.getUser(this);
        if (u != null && u.getIduser() != null) {
            gameApiService.downloadUser(u.getIduser()).enqueue(userCallback);
        } else {
            User newUser = new User();
            newUser.setGameId(Constants.GAME_ID);
            gameApiService.createUser(newUser).enqueue(userCallback);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Only the profile item is handled here, and other items go to the superclass.
        if (id == R.id.action_profile) {
            Log.d("com.alvinor.blockpuzzle", "profile");

            startActivity(new Intent(MainActivity.this, ProfileActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The View parameter fits the signature of a layout onClick handler and is not used; the same
     * holds for startGame and moreGame.
     */
    public void leaderboard(View v) {
        Log.d("com.alvinor.blockpuzzle", "leaderboard");

        startActivity(new Intent(MainActivity.this, LeaderboardActivity.class));
    }

    public void startGame(View v) {
        Log.d("com.alvinor.blockpuzzle", "startGame");

        startActivity(new Intent(MainActivity.this, GameActivity.class));
    }

    public void moreGame(View v){
        try {
            // Tries the store app's developer page first and falls back to the web page if no app
            // handles the market: scheme.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=0000000000000000000")));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000")));
        }
    }
}

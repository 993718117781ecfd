/*
 * Shows the stored user's name and the score of the first game record whose board id equals
 * Constants.BOARD_ID, and offers three actions through dialogs: generate a passcode, load a user
 * by passcode, and change the user name. Each action that reaches the server runs an asynchronous
 * Retrofit call. It stores that call in the request field and shows the shared progress dialog pd.
 * The callback dismisses pd and then either shows a result dialog, or saves the returned user with
 * ApplicationUtil.saveUser and redraws through displayData. onDestroy cancels the stored call, so
 * its onFailure sees a cancelled call and stays silent.
 */
package com.alvinor.blockpuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvinor.blockpuzzle.model.GameRecord;
import com.alvinor.blockpuzzle.model.User;
import com.alvinor.blockpuzzle.model.UserResponse;
import com.alvinor.blockpuzzle.service.GameApiService;
import com.alvinor.blockpuzzle.service.GameApiServiceUtil;
import com.alvinor.blockpuzzle.util.ApplicationUtil;
import com.alvinor.blockpuzzle.util.Constants;
import com.alvinor.blockpuzzle.util.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An activity to show the profile of current user and to provide initial profile
 * edition functionalities
 */
public class ProfileActivity extends Activity {
    /**
     * Both views are looked up in onCreate before the first displayData call, which writes into
     * them; later refreshes from the callbacks reuse the same references.
     */
    TextView usernameView;
    TextView scoreView;

    /**
     * The request under way and its progress dialog. If the screen goes first, the request is
     * cancelled and the dialog closed.
     */
    private Call<?> request;
    /**
     * A single pair of fields serves all three actions, and each new request replaces both, so
     * onDestroy acts only on the latest call and its dialog. Every place that assigns request also
     * assigns pd, so pd is set whenever request is non-null.
     */
    private ProgressDialog pd;

    @Override
    protected void onDestroy() {
        // request is never cleared after a call completes, so this branch also runs for finished
        // calls. Cancelling an already executed Retrofit call and dismissing an already closed
        // dialog then have no effect.
        if (request != null) {
            request.cancel();
            pd.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, otherwise both lookups return null.
        setContentView(R.layout.activity_profile);
        usernameView = findViewById(R.id.username_textview);
        scoreView = findViewById(R.id.score);
        displayData();
    }

    /**
     * Reloads the user from ApplicationUtil on every call, so it also serves as the refresh after
     * a callback saves a new user. With no stored user the screen closes instead of showing empty
     * fields.
     */
    private void displayData() {
        User user = ApplicationUtil.getUser(this);
        if(user == null) {
            finish();
            return;
        }

        usernameView.setText(user.getUserName());
        // The score stays 0 when the user has no records or none matches the board. The loop keeps
        // the first match, not the largest. For example, records (other board: 50, BOARD_ID: 120,
        // BOARD_ID: 200) display 120.
        Integer highestScore = 0;
        if(user.getGameRecords() != null) {
            for(GameRecord gameRecord : user.getGameRecords()) {
                // Calling equals on the constant lets records with a null board id simply not
                // match.
                if(Constants.BOARD_ID.equals(gameRecord.getBoardId())) {
                    highestScore = gameRecord.getScore();
                    break;
                }
            }
        }
        scoreView.setText(String.valueOf(highestScore));
    }


    /**
     * Click handler that asks the server for a passcode for the stored user, sending both the user
     * and its id. On success it shows the returned passcode in an EditText inside a dialog.
     */
    public void createPasscode(View view) {
        final User user = ApplicationUtil.getUser(this);
        Call<UserResponse> responseCall = GameApiServiceUtil.getGameApiService()
                .generatePasscode(user, user.getIduser());
        // Kept so onDestroy can cancel the call and close pd if the screen goes while it runs.
        request = responseCall;
        pd = ProgressDialog.show(this,
                getResources().getString(R.string.load_title),
                getResources().getString(R.string.load_message));
        // Inside the anonymous callbacks, this is the callback, so the activity is captured here
        // for building dialogs and checking isFinishing.
        final Activity activity = this;
        // enqueue returns at once. On Android, Retrofit delivers the callbacks on the main thread,
        // which is why they can touch dialogs directly.
        responseCall.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserResponse> call,
                                   @NonNull Response<UserResponse> response) {
                // A non-2xx status goes to failure without reading the error body. A 2xx response
                // with no user in it is treated the same way.
                if (!response.isSuccessful()) {
                    failure();
                } else {
                    User passcodeUser = response.body().getUser();
                    if (passcodeUser == null) {
                        failure();
                    } else {
                        success(passcodeUser);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserResponse> call, @NonNull Throwable t) {
                // A request cancelled as the screen went has no screen to tell.
                if (!call.isCanceled()) {
                    failure();
                }
            }

            // pd is closed before the result dialog, so the two never show at once.
            public void success(User passcodeUser) {
                pd.dismiss();
                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.generate_passcode_dialog, null);
                EditText editText = dialogLayout.findViewById(R.id.edit_passcodeview);
                editText.setText(passcodeUser.getPasscode());
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(dialogLayout)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            // OK only closes the dialog; the passcode is not stored locally.
                            public void onClick(DialogInterface dialog, int id) {
                                // do nothing
                            }
                        });
                builder.setMessage(R.string.passcode_message)
                        .setTitle(R.string.passcode_title);
                AlertDialog alertDialog =  builder.create();
                // Showing a dialog on an activity that is finishing can fail because its window is
                // going away, so the dialog is built but shown only while the activity is still
                // alive.
                if(!activity.isFinishing()) {
                    alertDialog.show();
                }
            }

            // Shared by HTTP errors, empty results and network failures, so all three show the
            // same network error dialog.
            public void failure() {
                pd.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.network_error_message)
                        .setTitle(R.string.network_error);
                AlertDialog alertDialog =  builder.create();
                if(!activity.isFinishing()) {
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * Asks for a passcode, then downloads the user bound to it for Constants.GAME_ID. A match
     * replaces the stored user and redraws the screen. A recognised no-match shows an invalid
     * passcode dialog, and anything else shows the network error.
     */
    public void inputPasscode(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.input_passcode_dialog, null);
        final EditText editText = dialogLayout.findViewById(R.id.edit_passcodeview);
        final Activity activity = this;
        builder.setView(dialogLayout)
                // Add action buttons
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Here pd is shown before the call is built, the reverse of
                        // createPasscode; either order leaves both fields set before enqueue.
                        pd = ProgressDialog.show(activity,
                                getResources().getString(R.string.load_title),
                                getResources().getString(R.string.load_message));
                        Call<UserResponse> responseCall = GameApiServiceUtil.getGameApiService()
                                .downloadByPasscode(Constants.GAME_ID,
                                        editText.getText().toString());
                        request = responseCall;
                        responseCall.enqueue(new Callback<UserResponse>() {
                            @Override
                            public void onResponse(@NonNull Call<UserResponse> call,
                                                   @NonNull Response<UserResponse> response) {
                                // An error status is not at once a failure. The error body is
                                // parsed as a UserResponse to tell "no such passcode" apart from
                                // other errors.
                                if (!response.isSuccessful()) {
                                    Gson gson = GsonUtil.getGson();
                                    UserResponse userResponse = null;
                                    try {
                                        // Reading the error body can throw IOException, and
                                        // malformed JSON throws JsonParseException; both count as
                                        // network failure.
                                        userResponse = gson.fromJson(response.errorBody().string(),
                                                UserResponse.class);
                                    } catch (IOException | JsonParseException e) {
                                        failure();
                                        return;
                                    }
                                    // status "-1" means no user matches the passcode
                                    if(userResponse != null && "-1".equals(userResponse.getStatus())) {
                                        success(null);
                                    } else {
                                        failure();
                                    }
                                } else {
                                    // A 2xx response without a user is also read as an unknown
                                    // passcode, unlike createPasscode, where the same case is a
                                    // failure.
                                    User passcodeUser = response.body().getUser();
                                    if (passcodeUser == null) {
                                        success(null);
                                    } else {
                                        success(passcodeUser);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<UserResponse> call, @NonNull Throwable t) {
                                // A request cancelled as the screen went has no screen to tell.
                                if (!call.isCanceled()) {
                                    failure();
                                }
                            }

                            // A null argument is the agreed signal for "no user matches", not an
                            // error.
                            public void success(User passcodeUser) {
                                pd.dismiss();
                                if(passcodeUser == null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setMessage(R.string.invalid_passcode_message)
                                            .setTitle(R.string.invalid_passcode);
                                    AlertDialog alertDialog =  builder.create();
                                    if(!activity.isFinishing()) {
                                        alertDialog.show();
                                    }
                                } else {
                                    // The saved user must be written before displayData, which
                                    // reads it back from ApplicationUtil.
                                    ApplicationUtil.saveUser(activity, passcodeUser);
                                    displayData();
                                }
                            }

                            public void failure() {
                                pd.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage(R.string.network_error_message)
                                        .setTitle(R.string.network_error);
                                AlertDialog alertDialog =  builder.create();
                                if(!activity.isFinishing()) {
                                    alertDialog.show();
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });
        // Message and title are set after the custom view and appear above it in the same dialog.
        builder.setMessage(R.string.load_passcode_message)
                .setTitle(R.string.passcode_title);
        AlertDialog alertDialog =  builder.create();
        if(!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Opens a dialog prefilled with the current name. On OK, a name of more than 16 characters
     * only shows a warning and sends nothing; otherwise the new name is sent, and the user the
     * server returns is saved and displayed.
     */
    public void changeName(View view) {
        final User user = ApplicationUtil.getUser(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.change_name_dialog, null);
        final EditText editText = dialogLayout.findViewById(R.id.edit_usernameview);
        editText.setText(user.getUserName());
        final Activity activity = this;
        builder.setView(dialogLayout)
                // Add action buttons
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        final GameApiService gameApiService = GameApiServiceUtil.getGameApiService();
                        String textInput = editText.getText().toString();
                        // The length counts UTF-16 chars: 16 passes, 17 opens the name too long
                        // dialog, and no progress dialog or request starts.
                        if(textInput.length() > 16) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage(R.string.name_too_long_message)
                                    .setTitle(R.string.name_too_long);
                            AlertDialog alertDialog =  builder.create();
                            if(!activity.isFinishing()) {
                                alertDialog.show();
                            }
                        } else {
                            pd = ProgressDialog.show(activity,
                                    getResources().getString(R.string.load_title),
                                    getResources().getString(R.string.load_message));
                            // The new name is set on the user object read when this dialog opened,
                            // and that object is what updateUsername sends along with its id.
                            user.setUserName(editText.getText().toString());
                            Call<UserResponse> responseCall = gameApiService.updateUsername(user, user.getIduser());
                            request = responseCall;
                            responseCall.enqueue(new Callback<UserResponse>() {
                                @Override
                                public void onResponse(@NonNull Call<UserResponse> call,
                                                       @NonNull Response<UserResponse> response) {
                                    // As in createPasscode, a non-2xx status or a response without
                                    // a user both go to failure.
                                    if (!response.isSuccessful()) {
                                        failure();
                                    } else {
                                        User changedUser = response.body().getUser();
                                        if (changedUser == null) {
                                            failure();
                                        } else {
                                            success(changedUser);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(@NonNull Call<UserResponse> call, @NonNull Throwable t) {
                                    // A request cancelled as the screen went has no screen to tell.
                                    if (!call.isCanceled()) {
                                        failure();
                                    }
                                }

                                // The user returned by the server, not the edited local object, is
                                // what gets saved and displayed.
                                public void success(User changedUser) {
                                    pd.dismiss();
                                    ApplicationUtil.saveUser(activity, changedUser);
                                    displayData();
                                }

                                public void failure() {
                                    pd.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setMessage(R.string.network_error_message)
                                            .setTitle(R.string.network_error);
                                    AlertDialog alertDialog =  builder.create();
                                    if(!activity.isFinishing()) {
                                        alertDialog.show();
                                    }
                                }
                            });
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel sends nothing and leaves the name unchanged.
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });
        builder.setMessage(R.string.change_name_message)
                .setTitle(R.string.change_name);
        AlertDialog alertDialog =  builder.create();
        // Same guard as in the callbacks: the dialog is shown only if the activity is not
        // finishing.
        if(!isFinishing()) {
            alertDialog.show();
        }
    }
}

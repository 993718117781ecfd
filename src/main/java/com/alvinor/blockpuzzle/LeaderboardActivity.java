/*
 * Shows the ranked scores of one board from the game API, highlights the stored user's own rows,
 * and lets that user rename themselves by long-pressing one of those rows. onCreate shows a
 * progress dialog and queues the leaderboard request. On success the whole map is kept in
 * leaderboard, and displayData picks the Constants.BOARD_ID list and binds it through a new
 * MyAdapter. changeName sends the new name, then patches the stored user and the cached records
 * before calling displayData again. Both requests share the request and pd fields, so onDestroy
 * cancels whichever request was started last and closes that request's dialog.
 */
package com.alvinor.blockpuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvinor.blockpuzzle.model.LeaderboardRecord;
import com.alvinor.blockpuzzle.model.LeaderboardResponse;
import com.alvinor.blockpuzzle.model.User;
import com.alvinor.blockpuzzle.model.UserResponse;
import com.alvinor.blockpuzzle.service.GameApiService;
import com.alvinor.blockpuzzle.service.GameApiServiceUtil;
import com.alvinor.blockpuzzle.util.ApplicationUtil;
import com.alvinor.blockpuzzle.util.Constants;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaderboardActivity extends FragmentActivity {
    private RecyclerView mRecyclerView;
    private MyAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Maps a board id to its records, and only the Constants.BOARD_ID entry is read. It stays null
     * until the first successful response. A rename can only start from a highlighted row, so the
     * map is loaded by the time changeName's success walks it.
     */
    Map<String, List<LeaderboardRecord>> leaderboard;
    private TextView headlineTextView;
    private View emptyView;

    /**
     * The request under way and its progress dialog. If the screen goes first, the request is
     * cancelled and the dialog closed.
     */
    private Call<?> request;
    private ProgressDialog pd;

    @Override
    protected void onDestroy() {
        // Both code paths show pd before they assign request, so pd is non-null whenever request
        // is.
        if (request != null) {
            request.cancel();
            pd.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the up arrow, which onOptionsItemSelected handles by finishing the activity.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_leaderboard);
        mRecyclerView = findViewById(R.id.my_recycler_view);
        headlineTextView = findViewById(R.id.headline_text);
        emptyView = findViewById(R.id.empty_view);
        // The list's own size does not depend on how many rows the adapter holds, so RecyclerView
        // can skip re-measuring it when the data changes.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        final Activity activity = this;
        // Every outcome of the callback dismisses this dialog through success or failure, except a
        // cancelled request, whose dialog onDestroy has already closed.
        pd = ProgressDialog.show(activity, this.getResources().getString(R.string.load_title), this.getResources().getString(R.string.load_message));
        GameApiService service = GameApiServiceUtil.getGameApiService();
        Call<LeaderboardResponse> call = service.getLeaderboard(Constants.GAME_ID);
        request = call;
        call.enqueue(new Callback<LeaderboardResponse>() {
            @Override
            public void onResponse(Call<LeaderboardResponse> call, Response<LeaderboardResponse> response) {
                // A non-2xx status counts as a network error, just like a transport failure.
                if (!response.isSuccessful()) {
                    failure();
                } else {
                    success(response.body().getLeaderboard());
                }
            }

            @Override
            public void onFailure(Call<LeaderboardResponse> call, Throwable t) {
                // A request cancelled as the screen went has no screen to tell.
                if (!call.isCanceled()) {
                    failure();
                }
            }

            public void success(Map<String, List<LeaderboardRecord>> leaderboard) {
                pd.dismiss();
                // The qualified name is needed because the parameter shadows the field of the same
                // name.
                LeaderboardActivity.this.leaderboard = leaderboard;
                displayData();
            }

            public void failure() {
                pd.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.network_error_message)
                        .setTitle(R.string.network_error);

                AlertDialog dialog = builder.create();
                // Skips the alert when the activity is finishing, since its window may already be
                // gone.
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the up arrow enabled in onCreate.
        if (id == android.R.id.home) {
            this.finish();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the Constants.BOARD_ID list, which is null when the map has no such key, and the
     * stored user, whose id marks that user's own rows. It builds a new adapter on every call
     * instead of notifying the old one, which is how a rename shows up. A null or empty list hides
     * the RecyclerView and shows emptyView instead.
     */
    private void displayData() {
        List<LeaderboardRecord> list = leaderboard.get(Constants.BOARD_ID);

        User u = ApplicationUtil.getUser(this);
        Log.d("com.alvinor.blockpuzzle", u.toString());
        mAdapter = new MyAdapter(u.getIduser(), list, this);
        mRecyclerView.setAdapter(mAdapter);
        if(list == null || list.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the records in list order, so a row's rank is its position plus one, and the order of
     * the list is the ranking.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        String userId;
        Context context;
        List<LeaderboardRecord> listDetail;

        public MyAdapter(String userId, List<LeaderboardRecord> listDetail, Context context) {
            this.userId = userId;
            this.context = context;
            this.listDetail = listDetail;
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.leaderboard_cardview, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String name = this.listDetail.get(position).getUserName();
            // Rows whose iduser equals the stored user's id get the highlight colours and the
            // rename long-press. The else branch resets the colours and removes the listener
            // because ViewHolders are recycled; without it, a reused card would keep the highlight
            // and rename action of another row.
            if (userId.equals(this.listDetail.get(position).getIduser())){
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.difficulty_color_1));
                holder.nameTextView.setTextColor(context.getResources().getColor(R.color.white));
                holder.resultTextView.setTextColor(context.getResources().getColor(R.color.white));
                holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        ((LeaderboardActivity)context).changeName();
                        // Returning false reports the long click as not consumed.
                        return false;
                    }
                });
                // The you string is appended only to the user's own rows, so a record named Ann
                // shows Ann followed by a space and that string.
                name = name+" "+context.getResources().getString(R.string.you);
            } else {
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                holder.nameTextView.setTextColor(context.getResources().getColor(R.color.black));
                holder.resultTextView.setTextColor(context.getResources().getColor(R.color.black));
                holder.cardView.setOnLongClickListener(null);
            }
            // Position 0 with the name Ann is shown as "1. Ann", and the score goes into the
            // second text view as a decimal string.
            holder.nameTextView.setText((position+1)+". "+name);
            holder.resultTextView.setText(String.valueOf(this.listDetail.get(position).getScore()));
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows, which matches the empty view that displayData shows.
            return (this.listDetail == null?0:this.listDetail.size());
        }

        /**
         * Looks up the three views once per inflated card, so binding a row does no further
         * lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView nameTextView;
            TextView resultTextView;
            CardView cardView;

            public ViewHolder(View v) {
                super(v);
                cardView = v.findViewById(R.id.record_cardview);
                nameTextView = v.findViewById(R.id.name_textview);
                resultTextView = v.findViewById(R.id.result_textview);
            }
        }
    }

    /**
     * Opens a dialog prefilled with the stored name. On OK, a name of more than 16 characters only
     * shows an alert. Any other name, empty included, is set on the user and sent with
     * updateUsername under the user's id. On success the server's returned user is saved, and
     * every cached record with that id on this board gets the new name before the list is rebuilt.
     */
    public void changeName() {
        final User u = ApplicationUtil.getUser(this);
        final Activity activity = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.change_name_dialog, null);
        final EditText editText = dialogLayout.findViewById(R.id.edit_usernameview);
        editText.setText(u.getUserName());
        builder.setView(dialogLayout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        GameApiService service = GameApiServiceUtil.getGameApiService();
                        // The limit is on length(): 16 characters pass, while 17 show the
                        // name_too_long alert and no request is made.
                        if(editText.getText().toString().length()>16) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage(R.string.name_too_long_message)
                                    .setTitle(R.string.name_too_long);

                            AlertDialog alertDialog = builder.create();
                            if (!activity.isFinishing()) {
                                alertDialog.show();
                            }
                        } else {
                            // Assigns the shared pd field so that onDestroy, and this request's
                            // own callbacks, close this dialog.
                            pd = ProgressDialog.show(activity, LeaderboardActivity.this.getResources().getString(R.string.load_title), LeaderboardActivity.this.getResources().getString(R.string.load_message));
                            u.setUserName(editText.getText().toString());
                            Call<UserResponse> call = service.updateUsername(u, u.getIduser());
                            // Replaces the leaderboard call in request, so onDestroy now cancels
                            // the rename instead.
                            request = call;
                            call.enqueue(new Callback<UserResponse>() {
                                @Override
                                public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                                    if (!response.isSuccessful()) {
                                        failure();
                                    } else {
                                        // A success status with no user in the body is still
                                        // treated as a failure. This local u shadows the outer
                                        // one.
                                        User u = response.body().getUser();
                                        if (u == null) {
                                            failure();
                                        } else {
                                            success(u);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<UserResponse> call, Throwable t) {
                                    // A request cancelled as the screen went has no screen to tell.
                                    if (!call.isCanceled()) {
                                        failure();
                                    }
                                }

                                public void success(User u) {
                                    pd.dismiss();
                                    ApplicationUtil.saveUser(activity, u);
                                    // Renames every row of this user on the current board, so a
                                    // user with several records sees the new name on all of them.
                                    for(LeaderboardRecord lr:leaderboard.get(Constants.BOARD_ID)) {
                                        if(lr.getIduser().equals(u.getIduser())) {
                                            lr.setUserName(u.getUserName());
                                        }
                                    }
                                    displayData();
                                }

                                public void failure() {
                                    pd.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setMessage(R.string.network_error_message)
                                            .setTitle(R.string.network_error);

                                    AlertDialog alertDialog = builder.create();
                                    if (!activity.isFinishing()) {
                                        alertDialog.show();
                                    }
                                }
                            });
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        // The message and title are added alongside the custom view set above, so the dialog shows
        // both.
        builder.setMessage(R.string.change_name_message)
                .setTitle(R.string.change_name);

        AlertDialog dialog = builder.create();
        if (!this.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Formats a count of seconds as zero-padded minutes and seconds, for example 125 gives 2 and
     * 5, which is "02:05".
     */
    private static String timerString(Integer i) {
        Integer minutes = i / 60;
        Integer seconds = i % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }
}

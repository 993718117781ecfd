/*
 * Opens LeaderboardActivity with a stored user against GameApiServer and checks what the
 * RecyclerView rows show: ranking, one's own row, the empty view, the error dialog, the progress
 * dialog on leaving, and renaming through a long press. open stores the user before building the
 * activity, and the tests wait for the rows, since the list comes in asynchronously.
 */
package com.alvinor.blockpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alvinor.blockpuzzle.model.User;
import com.alvinor.blockpuzzle.util.ApplicationUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LeaderboardActivityTest extends AppTest {
    private LeaderboardActivity activity;
    private RecyclerView rows;

    private void open(User me) {
        storeUser(me);
        activity = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
        // Rows fill in only after the server replies, so callers wait for the child count first.
        rows = activity.findViewById(R.id.my_recycler_view);
    }

    private String text(int row, int viewId) {
        // The row index is the child position, which is also the rank order shown.
        return ((TextView) rows.getChildAt(row).findViewById(viewId)).getText().toString();
    }

    /** Long-presses one's own row and enters the name in the rename dialog. */
    private void rename(int row, String name) {
        rows.getChildAt(row).performLongClick();
        assertTrue(showing(activity, R.string.change_name));
        ((EditText) dialog().findViewById(R.id.edit_usernameview)).setText(name);
    }

    @Test
    public void leaderboardShowsRankedRowsWithOwnRowMarked() throws Exception {
        // Scores 500, 300 and 200 rank Bob first, Ann second and Cy third, each row prefixed with
        // its rank.
        serverUser("Bob", 500);
        serverUser("Cy", 200);
        open(serverUser("Ann", 300));
        waitFor(() -> rows.getChildCount() == 3);

        assertEquals("1. Bob", text(0, R.id.name_textview));
        assertEquals("500", text(0, R.id.result_textview));
        assertEquals("2. Ann " + activity.getString(R.string.you), text(1, R.id.name_textview));
        assertEquals("3. Cy", text(2, R.id.name_textview));
        // Only one's own row gets this background; the others stay white.
        int highlight = activity.getResources().getColor(R.color.difficulty_color_1);
        assertEquals(highlight, ((CardView) rows.getChildAt(1)).getCardBackgroundColor().getDefaultColor());
        assertEquals(activity.getResources().getColor(R.color.white),
                ((CardView) rows.getChildAt(0)).getCardBackgroundColor().getDefaultColor());

        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyListShowsTheEmptyViewAndAFailureTheError() throws Exception {
        // With score 0 no record is saved, so the leaderboard is empty: the empty view shows and
        // the list is gone.
        open(serverUser("Ann", 0));
        View empty = activity.findViewById(R.id.empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rows.getVisibility());

        stopServer();
        // With the server down, even a blank user ends in the network error dialog.
        open(new User());
        waitFor(() -> showing(activity, R.string.network_error));
    }

    @Test
    public void leavingWhileLoadingClosesTheProgressAndDropsTheRequest() throws Exception {
        storeUser(serverUser("Ann", 300));
        // The stand-in server answers nothing while it is held.
        synchronized (server) {
            ActivityController<LeaderboardActivity> controller =
                    Robolectric.buildActivity(LeaderboardActivity.class).setup();
            // The progress dialog is the latest dialog while the request waits on the held server.
            AlertDialog progress = dialog();
            assertTrue(progress.isShowing());
            controller.pause().stop().destroy();
            assertFalse(progress.isShowing());
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            // After the looper has run, no newer dialog has appeared in place of the progress one.
            assertSame(progress, dialog());
        }
    }

    @Test
    public void longPressOnOwnRowRenames() throws Exception {
        serverUser("Bob", 500);
        User me = serverUser("Ann", 300);
        open(me);
        waitFor(() -> rows.getChildCount() == 2);
        // Ann is row 1, below Bob's 500.
        rename(1, "Annabel");
        press(AlertDialog.BUTTON_POSITIVE);

        // The new name shows in the row, in the stored user and on the server.
        waitFor(() -> text(1, R.id.name_textview).equals("2. Annabel " + activity.getString(R.string.you)));
        assertEquals("Annabel", ApplicationUtil.getUser(activity).getUserName());
        assertEquals("Annabel", server.user(me.getIduser()).getUserName());
    }

    @Test
    public void aTooLongNameIsRefusedWithoutARequestAndAFailureShowsTheError() throws Exception {
        User me = serverUser("Ann", 300);
        open(me);
        waitFor(() -> rows.getChildCount() == 1);
        // These 17 characters are refused before any request, so the server still has Ann.
        rename(0, "Seventeen letters");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(showing(activity, R.string.name_too_long));
        assertEquals("Ann", server.user(me.getIduser()).getUserName());

        rename(0, "Annabel");
        stopServer();
        // Stopping the server before the confirm turns the rename into the network error, and the
        // stored name stays Ann.
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> showing(activity, R.string.network_error));
        assertEquals("Ann", ApplicationUtil.getUser(activity).getUserName());
    }
}

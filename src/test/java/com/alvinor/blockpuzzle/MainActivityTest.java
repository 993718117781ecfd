/*
 * Launches MainActivity against GameApiServer. The splash fragment shows first, then the main menu
 * fragment once startup is done. Startup sends queued scores, refreshes the stored user or creates
 * a new one when the stored one is missing or unknown, and may offer rate-us. A failure shows the
 * network error dialog, and dismissing it tries again. The last test follows the menu buttons and
 * the options menu to the activities they start.
 */
package com.alvinor.blockpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;

import com.alvinor.blockpuzzle.model.User;
import com.alvinor.blockpuzzle.util.ApplicationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

public class MainActivityTest extends AppTest {

    private MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu fragment appears only after the server calls finish, so launch returns a
        // started app or fails after ten seconds.
        waitFor(() -> activity.findViewById(R.id.main_menu_fragment) != null);
        return activity;
    }

    @Test
    public void launchSendsQueuedScoresRefreshesTheUserAndShowsTheMenu() throws Exception {
        User user = serverUser("Ann", 0);
        storeUser(user);
        storePending(new ArrayList<>(Arrays.asList(record(user, 300))));
        // Only create is run, so the splash fragment can be seen before the asynchronous replies
        // bring the menu.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertNotNull(activity.findViewById(R.id.splash_fragment));

        waitFor(() -> activity.findViewById(R.id.main_menu_fragment) != null);
        // The queued 300 reached the server, left the queue, and came back in the refreshed local
        // user.
        assertEquals(300, server.user(user.getIduser()).getGameRecords().get(0).getScore());
        assertTrue(ApplicationUtil.getPendingSubmission(activity).isEmpty());
        assertEquals(300, ApplicationUtil.getUser(activity).getGameRecords().get(0).getScore());
        // A clean start shows no dialog at all.
        assertNull(dialog());
    }

    @Test
    public void launchWithoutAKnownUserCreatesOne() throws Exception {
        MainActivity first = launch();
        User created = ApplicationUtil.getUser(first);
        // With no stored user, the app makes one on the server under game "blockpuzzle".
        assertEquals("blockpuzzle", server.user(created.getIduser()).getGameId());

        User unknown = new User();
        unknown.setIduser("no-such-user");
        storeUser(unknown);
        MainActivity second = launch();
        User replaced = ApplicationUtil.getUser(second);
        // A stored id the server does not know is replaced by a new user.
        assertNotEquals("no-such-user", replaced.getIduser());
        assertNotNull(server.user(replaced.getIduser()));
    }

    @Test
    public void networkFailureShowsTheErrorAndDismissingItTriesAgain() throws Exception {
        stopServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With nothing listening on the port, the connection is refused.
        waitFor(() -> showing(activity, R.string.network_error));
        AlertDialog refused = dialog();

        gatewayError();
        MainActivity behindGateway = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The comparison with refused makes sure this is a new dialog, raised by a 502 HTML reply
        // rather than by a refused connection.
        waitFor(() -> dialog() != refused && showing(behindGateway, R.string.network_error));

        startServer();
        // Once the server is back, dismissing the first error makes that activity retry and reach
        // the menu.
        refused.dismiss();
        waitFor(() -> activity.findViewById(R.id.main_menu_fragment) != null);
        assertNotNull(ApplicationUtil.getUser(activity));
    }

    @Test
    public void queuedScoresThatCannotBeSentStayQueuedBehindTheErrorWhichRetries() throws Exception {
        User user = serverUser("Ann", 0);
        storeUser(user);
        storePending(new ArrayList<>(Arrays.asList(record(user, 300))));
        stopServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> showing(activity, R.string.network_error));
        // The score that could not be sent stays queued.
        assertEquals(1, ApplicationUtil.getPendingSubmission(activity).size());

        startServer();
        dialog().dismiss();
        waitFor(() -> activity.findViewById(R.id.main_menu_fragment) != null);
        assertEquals(300, server.user(user.getIduser()).getGameRecords().get(0).getScore());
        assertTrue(ApplicationUtil.getPendingSubmission(activity).isEmpty());

        User stranger = new User();
        stranger.setIduser("no-such-user");
        // A record for an id the server does not know is not accepted, so it also ends in the
        // error and stays queued.
        storePending(new ArrayList<>(Arrays.asList(record(stranger, 50))));
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> showing(refused, R.string.network_error));
        assertEquals(1, ApplicationUtil.getPendingSubmission(refused).size());
    }

    @Test
    public void aUserOlderThanFiveDaysIsOfferedRateUsOnce() throws Exception {
        User user = serverUser("Old", 0);
        // The date is changed on the server's copy, so the app sees it only through the refresh at
        // launch.
        server.user(user.getIduser()).setCreateDate(DateUtils.addDays(new Date(), -6));
        storeUser(user);
        MainActivity activity = launch();
        assertTrue(showing(activity, R.string.rate_us_title));
        dialog().dismiss();

        MainActivity again = launch();
        // After the offer has been dismissed once, the next launch does not show it.
        assertFalse(showing(again, R.string.rate_us_title));
    }

    @Test
    public void mainMenuOpensGameLeaderboardStoreAndProfile() throws Exception {
        MainActivity activity = launch();
        click(activity, R.string.start_game);
        // getNextStartedActivity takes intents in order, so each check sees the intent from the
        // click just before it.
        assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.string.leaderboard);
        assertEquals(LeaderboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.string.more_games);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // More games opens a market URI with ACTION_VIEW rather than an activity of this app.
        assertEquals("market", store.getData().getScheme());

        Menu menu = new RoboMenu(activity);
        // The options menu is inflated into a RoboMenu so the profile item can be selected
        // directly.
        activity.onCreateOptionsMenu(menu);
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_profile)));
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

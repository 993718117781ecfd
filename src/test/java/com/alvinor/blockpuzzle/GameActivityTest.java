/*
 * Plays GameActivity in Robolectric against GameApiServer. Each test builds a GameProgress, stores
 * it with a server-made user in shared preferences, opens the activity, and then acts through
 * touch events on GameView. Positions are given in units of one hundredth of the view's width. The
 * tests check board cells, the score, dialogs and what reached the server. open must run first,
 * because touch, drag, filled and drawnRectangles all read gameView.
 */
package com.alvinor.blockpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.alvinor.blockpuzzle.model.BlockColor;
import com.alvinor.blockpuzzle.model.BlockStatus;
import com.alvinor.blockpuzzle.model.GameProgress;
import com.alvinor.blockpuzzle.model.PuzzleOption;
import com.alvinor.blockpuzzle.model.PuzzleOption.PuzzleOptionID;
import com.alvinor.blockpuzzle.model.User;
import com.alvinor.blockpuzzle.util.ApplicationUtil;
import com.alvinor.blockpuzzle.view.GameView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class GameActivityTest extends AppTest {
    /**
     * Made on the first open and kept for later ones, so reopening in one test keeps the same
     * server user.
     */
    private User user;
    /**
     * Kept so a test can drive pause, stop and destroy and make the activity save the board.
     */
    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    private GameView gameView;

    /** A board whose three pieces all have this shape, pointing north, in pink. */
    private static GameProgress progress(PuzzleOptionID shape) {
        GameProgress progress = new GameProgress();
        // A new GameProgress already holds three options, at slots 0, 1 and 2.
        for (PuzzleOption option : progress.getPuzzleOptions()) {
            option.setOptionID(shape);
            option.setDirectionID(PuzzleOption.PuzzleOptionDirectionID.NORTH_HEAD);
            option.setBlockColor(BlockColor.PINK);
        }
        return progress;
    }

    private static void fill(GameProgress progress, int x, int y) {
        // The board is indexed column first: get(x) picks the column and get(y) the cell in it.
        BlockStatus cell = progress.getBlockBoard().get(x).get(y);
        cell.setWithBlock(true);
        cell.setBlockColor(BlockColor.GREEN);
    }

    private boolean filled(int x, int y) {
        // Reads the view's own progress, not the stored one, so it sees moves made after open.
        return gameView.getGameProgress().getBlockBoard().get(x).get(y).isWithBlock();
    }

    private void open(GameProgress progress) throws Exception {
        if (user == null) {
            user = serverUser("Ann", 0);
            storeUser(user);
        }
        // The user and the progress are stored before the activity is built, because the activity
        // reads them when it starts.
        storeProgress(progress);
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        gameView = activity.findViewById(R.id.game_view);
        // Touch coordinates scale with the width, so nothing can be touched until layout has given
        // the view a size.
        waitFor(() -> gameView.getWidth() > 0);
    }

    private void touch(int action, float x, float y) {
        // For a width of 840 px a unit is 8.4 px, so unit 50 is pixel 420.
        float pixels = gameView.getWidth() / 100f;
        long now = SystemClock.uptimeMillis();
        gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * pixels, y * pixels, 0));
    }

    /** Drags the piece of a slot so that its centre block lands on the cell. */
    private void drag(int slot, int x, int y) {
        // The three pieces sit at x 20, 50 and 80 units, at y 140.
        touch(MotionEvent.ACTION_DOWN, 20 + slot * 30, 140);
        // The piece is held 20 units above the finger; the board starts 20.5 units down.
        float unitsX = .5f + (x * 10 + 5) * .99f, unitsY = 20.5f + (y * 10 + 5) * .99f + 20;
        touch(MotionEvent.ACTION_MOVE, unitsX, unitsY);
        touch(MotionEvent.ACTION_UP, unitsX, unitsY);
    }

    /** Draws the board as the screen would and returns the paint of each rectangle drawn. */
    private List<Paint> drawnRectangles() {
        List<Paint> paints = new ArrayList<>();
        // The bitmap only gives the Canvas something to back it; the overridden drawRect draws
        // nothing into it.
        Bitmap bitmap = Bitmap.createBitmap(gameView.getWidth(), gameView.getHeight(), Bitmap.Config.ARGB_8888);
        gameView.draw(new Canvas(bitmap) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                // The paint is copied so that each entry keeps the colour and alpha it had at that
                // draw, even if the view reuses the paint object.
                paints.add(new Paint(paint));
            }
        });
        return paints;
    }

    @Test
    public void playPlacesPiecesClearsALineAndKeepsTheBest() throws Exception {
        // Column 0 is full except cell (0, 9), so a piece dropped there completes it.
        GameProgress progress = progress(PuzzleOptionID.ONE_1);
        for (int y = 0; y < 9; y++) {
            fill(progress, 0, y);
        }
        open(progress);
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        // The view, the board behind the cells, 100 cells and the three one-block pieces.
        assertEquals(2 + 100 + 3, drawnRectangles().size());
        List<PuzzleOption> options = gameView.getGameProgress().getPuzzleOptions();
        PuzzleOption second = options.get(1);

        // Cell (5, 5) completes no line, so the score stays 0, and the used slot gets a new option
        // object.
        drag(1, 5, 5);
        assertTrue(filled(5, 5));
        assertEquals(0, gameView.getGameProgress().getScore());
        assertNotSame(second, options.get(1));

        // Completing one line clears it and scores 100. The best score is then kept locally, on
        // the view's user and on the server.
        drag(0, 0, 9);
        for (int y = 0; y < 10; y++) {
            assertFalse(filled(0, y));
        }
        assertEquals(100, gameView.getGameProgress().getScore());
        assertEquals(100, ApplicationUtil.getUser(activity).getGameRecords().get(0).getScore());
        assertEquals(100, gameView.getUser().getGameRecords().get(0).getScore());
        // Sending happens off the main thread, so the test waits until the server has the record
        // and the pending queue is empty.
        waitFor(() -> !server.user(user.getIduser()).getGameRecords().isEmpty());
        assertEquals(100, server.user(user.getIduser()).getGameRecords().get(0).getScore());
        waitFor(() -> ApplicationUtil.getPendingSubmission(activity).isEmpty());
    }

    @Test
    public void aScoreMadeWhileEarlierOnesAreSentIsSentToo() throws Exception {
        GameProgress progress = progress(PuzzleOptionID.ONE_1);
        // Columns 0 and 1 each lack only row 9, so two drops score 100 and then 200.
        for (int y = 0; y < 9; y++) {
            fill(progress, 0, y);
            fill(progress, 1, y);
        }
        open(progress);
        // The stand-in server answers nothing while it is held, so the first score is still
        // being sent when the second is made.
        synchronized (server) {
            drag(0, 0, 9);
            // The pause gives the first send time to reach the held server before the second score
            // is made.
            Thread.sleep(300);
            drag(1, 1, 9);
        }
        waitFor(() -> ApplicationUtil.getPendingSubmission(activity).isEmpty()
                && server.user(user.getIduser()).getGameRecords().get(0).getScore() == 200);
    }

    @Test
    @Config(qualifiers = "w360dp-h600dp-xxhdpi")
    public void theBoardFitsAScreenJustTallerThanItsRatio() throws Exception {
        open(progress(PuzzleOptionID.ONE_1));
        // 1080 by 1800 px less the 96 px margins and 360 px below leave 984 by 1344 px.
        assertEquals(1344, gameView.getHeight());
        // The view keeps a width to height ratio of 1 to 1.6. The free 984 px of width would need
        // 1574 px of height, so the 1344 px of height decides and the width is 1344 / 1.6 = 840.
        assertEquals(840, gameView.getWidth());
    }

    @Test
    public void aRowAndAColumnAtOnceClearTogetherForFourHundred() throws Exception {
        // Row 9 and column 9 both lack only (9, 9); one drop completes two lines and scores 400,
        // not 2 * 100.
        GameProgress progress = progress(PuzzleOptionID.ONE_1);
        for (int i = 0; i < 9; i++) {
            fill(progress, i, 9);
            fill(progress, 9, i);
        }
        fill(progress, 4, 4);
        open(progress);

        drag(0, 9, 9);
        for (int i = 0; i < 10; i++) {
            assertFalse(filled(i, 9));
            assertFalse(filled(9, i));
        }
        // A block that is in neither line stays, so only the completed lines clear.
        assertTrue(filled(4, 4));
        assertEquals(400, gameView.getGameProgress().getScore());
    }

    @Test
    public void aPieceThatFitsNowhereIsDimmedAndCannotBePickedUpAndNoneDropsOnABlock() throws Exception {
        GameProgress progress = progress(PuzzleOptionID.ONE_1);
        progress.getPuzzleOptions().get(0).setOptionID(PuzzleOptionID.NINE_333);
        // Every 3x3 square of the board holds one of these blocks.
        for (int x = 2; x < 10; x += 3) {
            for (int y = 2; y < 10; y += 3) {
                fill(progress, x, y);
            }
        }
        open(progress);
        PuzzleOption nine = gameView.getGameProgress().getPuzzleOptions().get(0);
        PuzzleOption one = gameView.getGameProgress().getPuzzleOptions().get(1);
        // The nine blocks of the dimmed 3x3 piece are the only rectangles drawn at alpha 100.
        assertEquals(9, drawnRectangles().stream().filter(paint -> paint.getAlpha() == 100).count());

        drag(0, 1, 1);
        // Slot 0 cannot be lifted, and slot 1 is dropped on the filled cell (2, 2); both pieces
        // stay the same objects.
        drag(1, 2, 2);
        assertSame(nine, gameView.getGameProgress().getPuzzleOptions().get(0));
        assertSame(one, gameView.getGameProgress().getPuzzleOptions().get(1));
        assertFalse(filled(1, 1));
        // The one-block pieces still fit, so the game goes on.
        assertTrue(gameView.stillCanMove());
    }

    @Test
    public void gameOverOffersARestartWithTheInterstitial() throws Exception {
        GameProgress progress = progress(PuzzleOptionID.TWO_11);
        // Cells with an even x + y are filled, so no two free cells touch and no two-block piece
        // fits; the game is over as soon as it opens.
        for (int x = 0; x < 10; x++) {
            for (int y = x % 2; y < 10; y += 2) {
                fill(progress, x, y);
            }
        }
        open(progress);
        assertTrue(showing(activity, R.string.game_over_title));
        // Runs main-looper tasks posted up to a second ahead before the restart is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        // Cell (0, 0) was filled, so seeing it empty shows that the board was reset.
        assertFalse(filled(0, 0));
        assertTrue(gameView.stillCanMove());
    }

    @Test
    public void restartAsksThenStartsANewBoard() throws Exception {
        GameProgress progress = progress(PuzzleOptionID.ONE_1);
        // A block and a score are set, so the reset of both can be seen after the confirm.
        fill(progress, 3, 3);
        progress.setScore(700);
        open(progress);

        click(activity, R.string.restart_button);
        assertTrue(showing(activity, R.string.restart_title));
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(filled(3, 3));
        assertEquals(0, gameView.getGameProgress().getScore());
    }

    @Test
    public void helpRewardReplacesThePiecesOnlyWhenAVideoIsReady() throws Exception {
        open(progress(PuzzleOptionID.ONE_1));
        // The first help press works only after this second of main-looper time has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<PuzzleOption> before = List.copyOf(gameView.getGameProgress().getPuzzleOptions());

        click(activity, R.string.need_help);
        press(AlertDialog.BUTTON_POSITIVE);
        // The reward replaces all three pieces with new objects.
        for (int i = 0; i < 3; i++) {
            assertNotSame(before.get(i), gameView.getGameProgress().getPuzzleOptions().get(i));
        }

        // A second request straight after the first gets the not-ready toast.
        click(activity, R.string.need_help);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.video_not_ready), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBoardIsKeptOnPauseAndRestoredOnReopen() throws Exception {
        GameProgress progress = progress(PuzzleOptionID.ONE_1);
        progress.setScore(500);
        open(progress);
        // One block on an empty board completes no line, so the score stays 500.
        drag(0, 3, 3);
        controller.pause().stop().destroy();

        // Reopens with the progress the destroyed activity saved, not the one first stored.
        open(ApplicationUtil.getGameProgress(activity));
        assertTrue(filled(3, 3));
        assertEquals(500, gameView.getGameProgress().getScore());
    }
}

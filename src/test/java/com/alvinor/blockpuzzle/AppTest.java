package com.alvinor.blockpuzzle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvinor.blockpuzzle.model.GameProgress;
import com.alvinor.blockpuzzle.model.GameRecord;
import com.alvinor.blockpuzzle.model.User;
import com.alvinor.blockpuzzle.service.GameApiService;
import com.alvinor.blockpuzzle.service.GameApiServiceUtil;
import com.alvinor.blockpuzzle.util.Constants;
import com.google.gson.Gson;

import com.sun.net.httpserver.HttpServer;

import gameapi.GameApiServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the job tests share: a fresh stand-in game server for each test on one port, which the app
 * is pointed at, and the ways a user acts and looks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final int PORT = freePort();

    static {
        System.setProperty("blockpuzzle.api.url", "http://127.0.0.1:" + PORT + "/");
    }

    GameApiServer server = new GameApiServer();
    boolean serverUp;
    HttpServer gateway;

    @Before
    public void startServer() throws IOException {
        stopGateway();
        server.start(PORT);
        serverUp = true;
    }

    @After
    public void stopServer() {
        if (serverUp) {
            server.stop();
            serverUp = false;
        }
    }

    @After
    public void stopGateway() {
        if (gateway != null) {
            gateway.stop(0);
            gateway = null;
        }
    }

    /** Puts a gateway in the server's place that answers every call 502 with an HTML page. */
    void gatewayError() throws IOException {
        stopServer();
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        gateway.createContext("/", exchange -> {
            byte[] page = "<html><body>Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        gateway.start();
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, as replies from the server come in. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A user made on the server through the app's own service, with a name and a best score. */
    static User serverUser(String name, int score) throws IOException {
        GameApiService service = GameApiServiceUtil.getGameApiService();
        User user = new User();
        user.setGameId("blockpuzzle");
        user = service.createUser(user).execute().body().getUser();
        user.setUserName(name);
        user = service.updateUsername(user, user.getIduser()).execute().body().getUser();
        if (score > 0) {
            user = service.saveGameRecord(record(user, score)).execute().body().getUser();
        }
        return user;
    }

    static GameRecord record(User user, int score) {
        GameRecord record = new GameRecord();
        record.setIduser(user.getIduser());
        record.setGameId("blockpuzzle");
        record.setBoardId("normal");
        record.setScore(score);
        return record;
    }

    /** Stores what ApplicationUtil reads, as it writes it. */
    static void store(String key, Object value) {
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(Constants.DATA_FILE_KEY, Context.MODE_PRIVATE)
                .edit().putString(key, new Gson().toJson(value)).commit();
    }

    static void storeUser(User user) {
        store(Constants.USER_DATA_KEY, user);
    }

    static void storeProgress(GameProgress progress) {
        store(Constants.GAME_DATA_KEY, progress);
    }

    static void storePending(List<GameRecord> records) {
        store(Constants.PENDING_SUBMISSION_KEY, records);
    }

    /** The view that shows this text, found as a user finds it. */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(Activity activity, int textId) {
        View view = withText(activity.getWindow().getDecorView(), activity.getString(textId));
        assertTrue("no view says " + activity.getString(textId), view != null && view.performClick());
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the latest dialog, whose handler runs on the main looper. */
    static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest dialog is showing with this title. */
    static boolean showing(Activity activity, int titleId) {
        AlertDialog dialog = dialog();
        return dialog != null && dialog.isShowing()
                && activity.getString(titleId).contentEquals(shadowOf(dialog).getTitle());
    }
}

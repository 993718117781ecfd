package com.alvinor.blockpuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alvinor.blockpuzzle.model.User;
import com.alvinor.blockpuzzle.util.ApplicationUtil;

import gameapi.GameApiServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here: the stand-in game server on 127.0.0.1, then MainActivity, the manifest's
 * launcher, in Robolectric (the Android host) until the main menu shows. Run it with
 * mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        GameApiServer server = new GameApiServer();
        server.start(0);
        System.setProperty("blockpuzzle.api.url", server.url());
        System.out.println("Game API stand-in at " + server.url());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long deadline = System.currentTimeMillis() + 20000;
        while (activity.findViewById(R.id.main_menu_fragment) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The fragment's view, the menu of fragment_main_menu, takes the <fragment> tag's id.
        LinearLayout menu = activity.findViewById(R.id.main_menu_fragment);
        if (menu == null) {
            throw new AssertionError("the main menu did not show");
        }
        User user = ApplicationUtil.getUser(activity);
        System.out.println("Main menu of " + activity.getString(R.string.app_name) + " for " + user.getUserName() + " (" + user.getIduser() + "):");
        for (int i = 0; i < menu.getChildCount(); i++) {
            System.out.println("  [" + ((Button) menu.getChildAt(i)).getText() + "]");
        }
        server.stop();
    }
}

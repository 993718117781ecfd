/*
 * Robolectric tests that drive ProfileActivity through its buttons and dialogs and check the name
 * and best score it shows, the user it stores and what the in-process server holds. Every test but
 * the first opens the activity through open, which stores a user before the activity is built.
 * Results that depend on a server reply arrive later, so those checks go through waitFor instead
 * of asserting at once.
 */
package com.alvinor.blockpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.alvinor.blockpuzzle.model.User;
import com.alvinor.blockpuzzle.service.GameApiServiceUtil;
import com.alvinor.blockpuzzle.util.ApplicationUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileActivityTest extends AppTest {
    private ProfileActivity activity;

    /**
     * The user must be stored before setup() runs, because the activity reads it while being
     * created.
     */
    private void open(User me) {
        storeUser(me);
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    private String shown(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** Clicks the button, then types into the dialog that it opens. */
    private void type(int buttonText, int editId, String text) {
        click(activity, buttonText);
        ((EditText) dialog().findViewById(editId)).setText(text);
    }

    @Test
    public void profileShowsNameAndBestScoreOrClosesWithoutAUser() throws Exception {
        // With no user stored yet, the activity is expected to finish during setup, so this check
        // has to come before any call to open.
        assertTrue(Robolectric.buildActivity(ProfileActivity.class).setup().get().isFinishing());

        open(serverUser("Ann", 300));
        assertEquals("Ann", shown(R.id.username_textview));
        // The best score is shown as plain decimal text: 300 becomes "300".
        assertEquals("300", shown(R.id.score));
    }

    @Test
    public void createPasscodeShowsTheServersPasscodeOrTheError() throws Exception {
        User me = serverUser("Ann", 0);
        open(me);
        click(activity, R.string.create_passcode);
        waitFor(() -> showing(activity, R.string.passcode_title));
        // The server is read only after the dialog appears, so this is the passcode generated by
        // this click.
        String passcode = server.user(me.getIduser()).getPasscode();
        assertEquals(passcode, ((EditText) dialog().findViewById(R.id.edit_passcodeview)).getText().toString());

        // Once the server is stopped, the same button must show the network error instead of a
        // passcode.
        stopServer();
        click(activity, R.string.create_passcode);
        waitFor(() -> showing(activity, R.string.network_error));
    }

    @Test
    public void enteringAPasscodeLoadsThatUserOrTellsItIsInvalid() throws Exception {
        User other = serverUser("Bob", 500);
        // Bob's passcode is made directly through the API before open, so Ann stays the stored
        // user while the passcode exists only on the server.
        String passcode = GameApiServiceUtil.getGameApiService()
                .generatePasscode(other, other.getIduser()).execute().body().getUser().getPasscode();
        open(serverUser("Ann", 0));

        type(R.string.enter_passcode, R.id.edit_passcodeview, "not-a-passcode");
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> showing(activity, R.string.invalid_passcode));
        // A rejected passcode leaves the current user in place.
        assertEquals("Ann", shown(R.id.username_textview));

        type(R.string.enter_passcode, R.id.edit_passcodeview, passcode);
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shown(R.id.username_textview).equals("Bob"));
        assertEquals("500", shown(R.id.score));
        // A valid passcode replaces the stored user as well as the shown name.
        assertEquals(other.getIduser(), ApplicationUtil.getUser(activity).getIduser());

        gatewayError();
        // The passcode is valid here, so the network error can only come from the gateway failure
        // and not from an unknown passcode.
        type(R.string.enter_passcode, R.id.edit_passcodeview, passcode);
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> showing(activity, R.string.network_error));
    }

    @Test
    public void changeNameSendsANameOfUpToSixteenLetters() throws Exception {
        User me = serverUser("Ann", 0);
        open(me);
        // "Sixteen letters!" is exactly 16 characters, counting the space and the "!", the longest
        // name allowed.
        type(R.string.change_name, R.id.edit_usernameview, "Sixteen letters!");
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shown(R.id.username_textview).equals("Sixteen letters!"));
        assertEquals("Sixteen letters!", server.user(me.getIduser()).getUserName());

        type(R.string.change_name, R.id.edit_usernameview, "Seventeen letters");
        press(AlertDialog.BUTTON_POSITIVE);
        // Checked without waitFor, so the 17-character name is refused as soon as the button is
        // pressed, and the server keeps the old name.
        assertTrue(showing(activity, R.string.name_too_long));
        assertEquals("Sixteen letters!", server.user(me.getIduser()).getUserName());
    }
}

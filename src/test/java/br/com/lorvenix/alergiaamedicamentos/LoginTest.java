/*
 * Drives LoginActivity and UsefulInformationActivity under Robolectric and checks the user's data
 * in the USER_DATA preferences, read through Ui.userData(). Each test seeds the preferences,
 * builds the activity, taps views by id or by their shown text, and then checks both the
 * preferences and the views. Removing a user is followed through to UsefulInformationActivity,
 * which loads its fields in onCreate and saves them in onPause.
 */
package br.com.lorvenix.alergiaamedicamentos;

import static br.com.lorvenix.alergiaamedicamentos.Ui.click;
import static br.com.lorvenix.alergiaamedicamentos.Ui.nextStarted;
import static br.com.lorvenix.alergiaamedicamentos.Ui.userData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * These are the keys a user owns. Removal must leave each one as an empty string rather than
     * absent, since the check reads each key with a null default.
     */
    private static final String[] USER_KEYS = {"name", "medicines_to_avoid", "doctorName", "phone1", "phone2", "phone3"};

    private static String shownName(Activity login) {
        return ((TextView) login.findViewById(R.id.user_name)).getText().toString();
    }

    /**
     * Taps remove, confirms with the dialog's positive button, then idles the main looper so that
     * work posted by the confirmation finishes before the caller checks.
     */
    private static void removeUser(Activity login) {
        login.findViewById(R.id.remove_user).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerButtonRegistersANameAndAnEmptyNameNothing() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View register = login.findViewById(R.id.register_button);
        // With the field empty, register stores no name and stays visible.
        register.performClick();
        assertEquals("", userData().getString("name", ""));
        assertEquals(View.VISIBLE, register.getVisibility());

        ((EditText) login.findViewById(R.id.new_user)).setText("Ana");
        // Once a name is stored, register hides and enter appears.
        register.performClick();
        assertEquals("Ana", userData().getString("name", ""));
        assertEquals("Ana", shownName(login));
        assertEquals(View.GONE, register.getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.enter).getVisibility());
    }

    @Test
    public void keyboardDoneRegistersTheName() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText field = login.findViewById(R.id.new_user);
        field.setText("Bruno");
        // IME_ACTION_DONE from the keyboard registers the name just as the button does.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Bruno", userData().getString("name", ""));
        assertEquals("Bruno", shownName(login));
    }

    @Test
    public void removingTheUserAfterYesClearsTheUsersData() {
        for (String key : USER_KEYS) {
            // commit() writes synchronously, so the activity built next reads these values.
            userData().edit().putString(key, key + " value").commit();
        }
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("name value", shownName(login));

        removeUser(login);

        for (String key : USER_KEYS) {
            assertEquals(key, "", userData().getString(key, null));
        }
        assertEquals("", shownName(login));
        assertEquals(View.VISIBLE, login.findViewById(R.id.register_button).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.remove_user).getVisibility());
    }

    @Test
    public void enterOpensTheMedicinesToAvoidAndBackReturnsToIntro() {
        userData().edit().putString("name", "Ana").commit();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.enter).performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted(login));
        // Back from login opens the intro and finishes login; it does not only close the screen.
        click(login, R.string.back);
        assertEquals(IntroActivity.class.getName(), nextStarted(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void usefulInformationIsKeptAndClearedWithTheUser() {
        userData().edit().putString("name", "Ana").commit();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int[] fields = {R.id.doctor_name, R.id.phone1, R.id.phone2, R.id.phone3};
        String[] typed = {"Dra. Maria Souza", "11 3333-4444", "11 98888-7777", "192"};

        click(login, R.string.info);
        // The intent the info button started is reused below, so each UsefulInformationActivity
        // starts as the app starts it.
        Intent open = shadowOf(login).getNextStartedActivity();
        ActivityController<UsefulInformationActivity> info = Robolectric.buildActivity(UsefulInformationActivity.class, open).setup();
        for (int i = 0; i < fields.length; i++) {
            ((EditText) info.get().findViewById(fields[i])).setText(typed[i]);
        }
        click(info.get(), R.string.back);
        assertTrue(info.get().isFinishing());
        // pause() drives onPause, where UsefulInformationActivity writes each field to USER_DATA.
        // Without the pause, the typed text would not be stored.
        info.pause().stop().destroy();

        // A new instance loads the fields in onCreate from what onPause saved.
        Activity reopened = Robolectric.buildActivity(UsefulInformationActivity.class, open).setup().get();
        for (int i = 0; i < fields.length; i++) {
            assertEquals(typed[i], ((EditText) reopened.findViewById(fields[i])).getText().toString());
        }

        removeUser(login);
        // Removing the user cleared the four keys, so a fresh screen loads empty fields.
        Activity afterRemoval = Robolectric.buildActivity(UsefulInformationActivity.class, open).setup().get();
        for (int field : fields) {
            assertEquals("", ((EditText) afterRemoval.findViewById(field)).getText().toString());
        }
    }
}

/*
 * Helpers the tests share: click taps a control by its shown string, nextStarted reads the class
 * of the next started activity, and userData opens the app's USER_DATA preferences.
 */
package br.com.lorvenix.alergiaamedicamentos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;

/** Finds and taps the app's controls as a user sees them. */
final class Ui {
    private Ui() {}

    /** Taps the control that shows this text. */
    static void click(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // If several views show the text, the first one found is tapped.
        found.get(0).performClick();
    }

    static String nextStarted(Activity activity) {
        // Each call takes the next started intent, so two calls read two starts in order.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static SharedPreferences userData() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
    }
}

/*
 * Exercises the search list that RegisterActivity and SearchActivity share, the saved list of
 * medicines to avoid, and the traffic light SearchActivity shows for a chosen medicine. search()
 * types into the input and reads back the adapter's items after the main looper runs, and
 * tapResult() clicks a row in the same way. The saved list outlives the activity, so a second
 * RegisterActivity shows what the first stored. The light test seeds that list directly through
 * the medicines_to_avoid key.
 */
package br.com.lorvenix.alergiaamedicamentos;

import static br.com.lorvenix.alergiaamedicamentos.Ui.click;
import static br.com.lorvenix.alergiaamedicamentos.Ui.nextStarted;
import static br.com.lorvenix.alergiaamedicamentos.Ui.userData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The medicines to avoid and the cross-reaction light, after the intro has installed the database. */
@RunWith(RobolectricTestRunner.class)
public class MedicinesTest {

    @Before
    public void installDatabase() {
        // Runs before each test, so every screen below opens on the installed database with a
        // registered name.
        Robolectric.buildActivity(IntroActivity.class).setup();
        userData().edit().putString("name", "Ana").commit();
    }

    /** Taps the search field and types, as a user does, and returns the results shown. */
    private static List<String> search(ListActivity activity, String text) {
        EditText input = activity.findViewById(R.id.input);
        input.requestFocus();
        input.setText(text);
        // Idling runs what the typing posted, so the adapter is read after the list has updated.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        ListAdapter adapter = activity.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add((String) adapter.getItem(i));
        }
        return shown;
    }

    private static void tapResult(ListActivity activity, int position) {
        // The shadow's item click reaches the activity's list item handler, as a finger tap would.
        shadowOf(activity.getListView()).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> medicinesToAvoid(Activity register) {
        ViewGroup rows = register.findViewById(R.id.medicine_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row holds its medicine name in a title view.
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    @Test
    public void medicinesAreFoundAddedOnceSortedRemovedAndKept() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals(List.of("Amoxicilina", "Amoxicilina; Clavulanato de potássio"), search(register, "amox"));
        tapResult(register, 0);
        // "AMOX" lists Amoxicilina first again, and tapping it does not add a second copy, because
        // the final list holds it once.
        search(register, "AMOX");
        tapResult(register, 0);
        // "cafe" finds "Paracetamol; Cafeína", so the match ignores accents and also finds text
        // after the start of the name.
        assertEquals(List.of("Paracetamol; Cafeína"), search(register, "cafe"));
        tapResult(register, 0);
        // This result is only searched and not tapped, so it is not saved.
        assertEquals(List.of("Ácido acetilsalicílico"), search(register, "acido"));
        assertEquals(List.of("Dipirona sódica"), search(register, "Dip"));
        tapResult(register, 0);
        // The list is sorted by name, not by tap order: the taps went Amoxicilina, Paracetamol,
        // Dipirona, but the list shows Amoxicilina, Dipirona, Paracetamol.
        assertEquals(List.of("Amoxicilina", "Dipirona sódica", "Paracetamol; Cafeína"), medicinesToAvoid(register));

        ViewGroup row = (ViewGroup) ((ViewGroup) register.findViewById(R.id.medicine_list)).getChildAt(1);
        // The row at index 1 is Dipirona; its second child is the control that removes it.
        row.getChildAt(1).performClick();
        assertEquals(List.of("Amoxicilina", "Paracetamol; Cafeína"), medicinesToAvoid(register));

        // A fresh activity reloads the saved list.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals(List.of("Amoxicilina", "Paracetamol; Cafeína"), medicinesToAvoid(again));
        assertEquals(View.VISIBLE, again.findViewById(R.id.medicine_list).getVisibility());
    }

    @Test
    public void noMatchShowsNoMedicinesAndBackLeavesTheSearchFirst() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals(List.of(), search(register, "xyz"));
        assertEquals(View.VISIBLE, register.findViewById(R.id.no_medicines).getVisibility());

        // The first back clears the search and hides the message without finishing; only the
        // second back finishes.
        register.onBackPressed();
        assertEquals(View.INVISIBLE, register.findViewById(R.id.no_medicines).getVisibility());
        assertEquals("", ((EditText) register.findViewById(R.id.input)).getText().toString());
        assertFalse(register.isFinishing());
        register.onBackPressed();
        assertTrue(register.isFinishing());

        RegisterActivity other = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(other, R.string.forward);
        assertEquals(SearchActivity.class.getName(), nextStarted(other));
    }

    @Test
    public void theLightIsRedYellowOrGreenByTheSavedMedicines() {
        // Each case seeds the saved list, searches the medicine and taps it, then expects the
        // string resource named in the third column as the light's content description. For
        // example, a saved Amoxicilina turns Cefalexina yellow and Ampicilina red, but leaves
        // Azitromicina green.
        String[][] cases = {
                // saved list, searched medicine, light
                {"", "Amoxicilina", "green_light"},
                {"Amoxicilina", "Ampicilina", "red_light"},
                {"Azitromicina<->Ibuprofeno", "Dipirona sódica", "red_light"},
                {"Amoxicilina", "Cefalexina", "yellow_light"},
                {"Amoxicilina", "Azitromicina", "green_light"},
        };
        // CheckCrossReaction's background work runs as it is handed over; its result still goes
        // through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (String[] c : cases) {
            userData().edit().putString("medicines_to_avoid", c[0]).commit();
            SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
            List<String> results = search(activity, c[1]);
            // indexOf picks the exact name because a search can list several matches; for example,
            // "Amoxicilina" also lists "Amoxicilina; Clavulanato de potássio".
            tapResult(activity, results.indexOf(c[1]));

            // The resource is looked up by name so that the table can hold plain strings.
            int light = activity.getResources().getIdentifier(c[2], "string", activity.getPackageName());
            ImageView trafficLight = activity.findViewById(R.id.traffic_light);
            assertEquals(c[1], activity.getString(light), trafficLight.getContentDescription());
            // The loading panel is gone once the result has arrived.
            assertEquals(View.GONE, activity.findViewById(R.id.loadingPanel).getVisibility());
        }
    }
}

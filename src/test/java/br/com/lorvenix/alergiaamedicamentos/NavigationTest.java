/*
 * Checks where the intro, tutorial and terms screens lead, and that accepting the terms stores a
 * terms_accepted flag in USER_DATA, after which enter goes to login. Ui.click taps each control by
 * its shown text, and Ui.nextStarted reads the activity that was started.
 */
package br.com.lorvenix.alergiaamedicamentos;

import static br.com.lorvenix.alergiaamedicamentos.Ui.click;
import static br.com.lorvenix.alergiaamedicamentos.Ui.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void enterLeadsToTheTermsUntilTheyAreAcceptedThenToLogin() {
        // Intro and tutorial are built before the terms are accepted and clicked again afterwards,
        // so their target is decided on each tap, not when they are created.
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Activity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        click(intro, R.string.enter);
        assertEquals(TermsOfUseActivity.class.getName(), nextStarted(intro));
        click(intro, R.string.tutorial);
        assertEquals(TutorialActivity.class.getName(), nextStarted(intro));
        click(tutorial, R.string.enter);
        assertEquals(TermsOfUseActivity.class.getName(), nextStarted(tutorial));

        Activity terms = Robolectric.buildActivity(TermsOfUseActivity.class).setup().get();
        click(terms, R.string.accept_terms);
        assertEquals(LoginActivity.class.getName(), nextStarted(terms));
        assertTrue(Ui.userData().getBoolean("terms_accepted", false));

        click(intro, R.string.enter);
        assertEquals(LoginActivity.class.getName(), nextStarted(intro));
        click(tutorial, R.string.enter);
        assertEquals(LoginActivity.class.getName(), nextStarted(tutorial));
    }

    @Test
    public void backClosesIntroTutorialAndTerms() {
        // Each of the three screens finishes when back is tapped.
        for (Class<? extends Activity> screen : List.of(IntroActivity.class, TutorialActivity.class, TermsOfUseActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            click(activity, R.string.back);
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}

/*
 * Starts from the launch intent the package manager builds from the manifest, so the test follows
 * whichever activity is declared as launcher and checks that tapping it opens IntroActivity. It
 * also checks that CropImageView's setCropOffset refuses values outside zero to one.
 */
package br.com.lorvenix.alergiaamedicamentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does: the launcher activity that the manifest names. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSplashAndATapOpensIntro() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).performClick();

        assertEquals(IntroActivity.class.getName(),
                Ui.nextStarted(splash));
    }

    @Test
    public void cropOffsetOutOfRangeIsRefusedAndLeavesTheViewUsable() {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        assertThrows(IllegalArgumentException.class, () -> view.setCropOffset(1.5f, 0.5f));
        assertThrows(IllegalArgumentException.class, () -> view.setCropOffset(0.5f, -0.1f));
        // 0.0 and 1.0 are accepted, so both ends of the range are allowed, and the view still
        // takes a valid offset after refusing bad ones.
        view.setCropOffset(0.0f, 1.0f);
    }
}

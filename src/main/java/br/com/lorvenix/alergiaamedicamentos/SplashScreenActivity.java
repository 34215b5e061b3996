/*
 * Shows the splash layout, with its background image cropped at offset (0, 1), and opens
 * IntroActivity when moveForward is called.
 */
package br.com.lorvenix.alergiaamedicamentos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class SplashScreenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        ((CropImageView) findViewById(R.id.background)).setCropOffset(0.0f, 1.0f);
    }

    public void moveForward(View view) {
        startActivity(new Intent(this, IntroActivity.class));
    }
}

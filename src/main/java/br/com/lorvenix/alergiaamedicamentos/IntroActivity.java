/*
 * Entry screen that sends the user to login once the terms have been accepted, otherwise to the
 * terms of use, with links to the tutorial and a back action that closes it.
 */
package br.com.lorvenix.alergiaamedicamentos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class IntroActivity extends Activity {

    ZipDatabaseHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // The helper is opened when the screen is created and closed in onDestroy, so it lives as
        // long as this activity.
        db = new ZipDatabaseHelper(this);
        db.getDatabase();
    }

    public void enter(View view) {
        boolean accepted = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).getBoolean("terms_accepted", false);
        Intent i;
        if (accepted) {
            i = new Intent(IntroActivity.this, LoginActivity.class);
        } else {
            i = new Intent(IntroActivity.this, TermsOfUseActivity.class);
        }
        startActivity(i);
    }

    public void goToTutorial(View view) {
        Intent i = new Intent(IntroActivity.this, TutorialActivity.class);
        startActivity(i);
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.db != null) {
            db.close();
        }
    }
}

/*
 * Shows the tutorial, and on enter opens LoginActivity if the terms were already accepted, or
 * TermsOfUseActivity if not.
 */
package br.com.lorvenix.alergiaamedicamentos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

public class TutorialActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
    }

    public void enter(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);

        // The default of false sends a user with no saved flag to the terms first.
        startActivity(sharedPreferences.getBoolean("terms_accepted", false) ? new Intent(this, LoginActivity.class) : new Intent(this, TermsOfUseActivity.class));
    }

    public void back(View view) {
        finish();
    }
}

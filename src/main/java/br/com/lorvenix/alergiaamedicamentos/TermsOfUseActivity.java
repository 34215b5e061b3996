/*
 * Shows the terms of use. Accepting stores "terms_accepted" as true in the "USER_DATA"
 * preferences, the flag TutorialActivity checks, and then opens LoginActivity; back just closes
 * the screen.
 */
package br.com.lorvenix.alergiaamedicamentos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

public class TermsOfUseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);
    }

    public void acceptConditions(View view) {
        SharedPreferences.Editor editor = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).edit();
        editor.putBoolean("terms_accepted", true);
        // apply saves in the background, and the new value is already visible to reads in this
        // process.
        editor.apply();
        startActivity(new Intent(this, LoginActivity.class));
    }

    public void back(View view) {
        finish();
    }
}

package br.com.lorvenix.alergiaamedicamentos;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * The user's useful information: the doctor's name and three phone numbers, kept in the USER_DATA
 * preferences that LoginActivity clears when the user is removed.
 */
public class UsefulInformationActivity extends Activity {
    private static final String[] KEYS = {"doctorName", "phone1", "phone2", "phone3"};
    private static final int[] FIELDS = {R.id.doctor_name, R.id.phone1, R.id.phone2, R.id.phone3};

    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useful_information);
        sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        for (int i = 0; i < KEYS.length; i++) {
            ((EditText) findViewById(FIELDS[i])).setText(sharedPreferences.getString(KEYS[i], ""));
        }
    }

    /**
     * What the user typed is kept whenever the screen goes away, by back or otherwise.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (int i = 0; i < KEYS.length; i++) {
            editor.putString(KEYS[i], ((EditText) findViewById(FIELDS[i])).getText().toString());
        }
        editor.apply();
    }

    public void back(View view) {
        finish();
    }
}

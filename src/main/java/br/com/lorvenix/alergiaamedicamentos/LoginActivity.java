/*
 * Manages the single local user kept in the "USER_DATA" preferences, where the stored "name"
 * decides whether the screen offers registration or shows the user with enter and remove buttons.
 * registerUser saves a typed name and switches to the entered state; removeUser, after
 * confirmation, blanks the name and the related contact and medicine fields and switches back. The
 * three controls are toggled by hand in each path so only one state shows. Enter opens the
 * registration screen, and the info button opens useful information behind a loading panel that
 * onResume hides.
 */
package br.com.lorvenix.alergiaamedicamentos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoginActivity extends Activity {

    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        LinearLayout registerButton = findViewById(R.id.register_button);
        ImageView enterButton = findViewById(R.id.enter);
        ImageView removeUserButton = findViewById(R.id.remove_user);

        sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        String username = sharedPreferences.getString("name", "");

        // getString returns the default "" when no name was ever saved, and removeUser writes ""
        // rather than deleting the key, so both cases reach the registration branch.
        if (username != null && username.isEmpty()) {
            registerButton.setVisibility(View.VISIBLE);
            enterButton.setVisibility(View.GONE);
            removeUserButton.setVisibility(View.GONE);

            EditText newUserEditText = findViewById(R.id.new_user);
            // Pressing Done on the keyboard registers the typed name; the View passed in is a
            // placeholder because registerUser does not read its argument.
            newUserEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        registerUser(new View(LoginActivity.this));
                    }
                    return false;
                }
            });

        } else {
            registerButton.setVisibility(View.GONE);
            enterButton.setVisibility(View.VISIBLE);
            removeUserButton.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.user_name)).setText(username);
        }
    }

    public void removeUser(View view) {
        new AlertDialog.Builder(LoginActivity.this).setMessage(getResources().getString(R.string.remove_user_warning))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Keys are overwritten with empty strings instead of removed, which
                        // onCreate reads as no user.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("name", "");
                        editor.putString("medicines_to_avoid", "");
                        editor.putString("doctorName", "");
                        editor.putString("phone1", "");
                        editor.putString("phone2", "");
                        editor.putString("phone3", "");
                        editor.apply();

                        EditText newUserEditText = findViewById(R.id.new_user);
                        // The listener is attached here because onCreate only sets it when no user
                        // existed at launch.
                        newUserEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    registerUser(new View(LoginActivity.this));
                                }
                                return false;
                            }
                        });

                        findViewById(R.id.register_button).setVisibility(View.VISIBLE);
                        findViewById(R.id.remove_user).setVisibility(View.GONE);
                        findViewById(R.id.enter).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.user_name)).setText("");
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), null)
                .show();
    }

    public void back(View view) {
        // Starts a new intro screen rather than returning through the back stack, then closes this
        // one.
        startActivity(new Intent(LoginActivity.this, IntroActivity.class));
        finish();
    }

    public void registerUser(View view) {
        EditText editText = findViewById(R.id.new_user);
        String name = editText.getText().toString();
        // The field is cleared either way, and empty input is dropped without saving or changing
        // the buttons.
        editText.setText("");
        if (!name.isEmpty()) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("name", name);
            editor.apply();

            // Hides the soft keyboard once a name is saved, including when registration came from
            // the button rather than the keyboard.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(findViewById(R.id.new_user).getWindowToken(), 0);

            ((TextView) findViewById(R.id.user_name)).setText(name);
            findViewById(R.id.register_button).setVisibility(View.GONE);
            findViewById(R.id.enter).setVisibility(View.VISIBLE);
            findViewById(R.id.remove_user).setVisibility(View.VISIBLE);
        }
    }

    public void enter(View view) {
        // go to the next activity
        Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivity(i);
    }

    public void openInfo(View view) {
        // The loading panel stays visible while the next activity starts; onResume hides it when
        // the user comes back.
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        startActivity(new Intent(LoginActivity.this, UsefulInformationActivity.class));
        overridePendingTransition(R.anim.bottom_slide_in, R.anim.no_anim);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (findViewById(R.id.loadingPanel).getVisibility() == View.VISIBLE) {
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        }
    }
}

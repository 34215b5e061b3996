/*
 * Lets the user pick one medicine and shows a traffic light for how it relates to the saved list
 * of medicines to avoid. The search input works like RegisterActivity's: an accent-stripped name
 * search fills list, which MedicineAdapter shows. Tapping a result stores the name in
 * checkedMedicine and starts CheckCrossReaction. onPreExecute closes the search and resets the
 * light; doInBackground collects grouping ids and queries Reaction rows, and onPostExecute shows
 * the light it chose. back and openInfo cancel the task, and onResume runs a cancelled task again
 * for checkedMedicine.
 */
package br.com.lorvenix.alergiaamedicamentos;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends ListActivity {
    private ArrayList<String> list = new ArrayList<>();
    private List<Medicine> medicines;
    private SharedPreferences sharedPreferences;
    private ListView listView;
    /**
     * Null until the first pick; after that it holds the most recent task.
     */
    private CheckCrossReaction check = null;
    /**
     * The last picked name, kept so onResume can run the check again.
     */
    private String checkedMedicine;
    private EditText editText;
    private ImageView trafficLight;
    private LinearLayout warning;
    /**
     * Light codes; doInBackground returns one of them as a String, and onPostExecute parses it
     * back for changeTrafficLight.
     */
    private final int
        DEFAULT_LIGHT = 0,
        GREEN_LIGHT = 1,
        YELLOW_LIGHT = 2,
        RED_LIGHT = 3;
    private RelativeLayout input;
    private boolean isSearching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_search);
        sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        String name = sharedPreferences.getString("name", "");
        ((TextView) findViewById(R.id.user_name)).setText(name);
        editText = findViewById(R.id.input);
        listView = findViewById(android.R.id.list);
        trafficLight = findViewById(R.id.traffic_light);
        warning = findViewById(R.id.warning);
        input = findViewById(R.id.input_container);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    slideInputUp();
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                list.clear();
                if (s.length() == 0) {
                    list.clear();
                    setListAdapter(new MedicineAdapter(SearchActivity.this));
                    // The results list is hidden entirely while the input is empty.
                    listView.setVisibility(View.GONE);
                } else {
                    String normalWithAccents = String.valueOf(s);
                    String normalWithoutAccents = Normalizer.normalize(normalWithAccents, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                    String escapedString = DatabaseUtils.sqlEscapeString(normalWithoutAccents).replaceAll("'", "");
                    medicines = Medicine.findWithQuery(Medicine.class, "SELECT * FROM medicine WHERE nameAscii LIKE '" + escapedString + "%' OR nameAscii LIKE '%; " + escapedString + "%' ORDER BY name");
                    list = new ArrayList<>();
                    if (medicines.size() >0) {
                        findViewById(R.id.no_medicines).setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                        for(int i = 0; i<medicines.size(); i++) {
                            list.add(medicines.get(i).getName());
                        }

                        setListAdapter(new MedicineAdapter(SearchActivity.this));
                        // Enters search mode on each non-empty result set, even without a focus
                        // change, such as after the setText in the click handler.
                        slideInputUp();
                    } else {
                        // With no match, the message replaces the list.
                        findViewById(R.id.no_medicines).setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, final int position,
                                    long arg3) {
                String medicine = list.get(position);
                // setText fires onTextChanged, which runs the search again. check.execute then
                // calls onPreExecute on this thread, and its closeMedicineList clears the input,
                // so the picked name stays only in checkedMedicine.
                editText.setText(medicine);
                checkedMedicine = medicine;
                check = new CheckCrossReaction();
                check.execute(medicine);
            }
        });
    }

    public void clearSearch(View view) {
        editText.getText().clear();
        closeMedicineList();
    }

    /**
     * Marks search mode and hides the traffic light and warning so the results have the room.
     */
    private void slideInputUp() {
        isSearching = true;
        trafficLight.setVisibility(View.GONE);
        warning.setAnimation(null);
        warning.setVisibility(View.GONE);
        findViewById(R.id.clear_search).setVisibility(View.VISIBLE);
    }

    private void closeMedicineList() {
        isSearching = false;
        findViewById(R.id.no_medicines).setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        trafficLight.setVisibility(View.VISIBLE);
        warning.setVisibility(View.VISIBLE);
        findViewById(R.id.clear_search).setVisibility(View.GONE);
        editText.getText().clear();
        findViewById(R.id.focus_holder).requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Sets both the image and its content description for accessibility. A code outside the four
     * constants leaves the light unchanged.
     */
    private void changeTrafficLight(int light) {
        switch (light) {
            case GREEN_LIGHT:
                trafficLight.setImageResource(R.drawable.traffic_light_green);
                trafficLight.setContentDescription(getString(R.string.green_light));
                break;
            case YELLOW_LIGHT:
                trafficLight.setImageResource(R.drawable.traffic_light_yellow);
                trafficLight.setContentDescription(getString(R.string.yellow_light));
                break;
            case RED_LIGHT:
                trafficLight.setImageResource(R.drawable.traffic_light_red);
                trafficLight.setContentDescription(getString(R.string.red_light));
                break;
            case DEFAULT_LIGHT:
                trafficLight.setImageResource(R.drawable.traffic_light);
                trafficLight.setContentDescription(getString(R.string.traffic_light_description));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isCancelled is true only after back or openInfo cancelled the task. openInfo cancels
        // only an unfinished task, so a check that had completed is not repeated on return.
        if (check != null && check.isCancelled()) {
            check = new CheckCrossReaction();
            check.execute(checkedMedicine);
        }
    }

    @Override
    public void onBackPressed() {
        if (isSearching) {
            closeMedicineList();
        } else {
            back(null);
        }
    }
    
    public void back(View view) {
        if (check != null) {
            // cancel(true) also interrupts the background thread if the task is running.
            check.cancel(true);
        }

        finish();
    }

    public void openInfo(View view) {
        // A check still running is cancelled here and runs again in onResume.
        if (check != null && check.getStatus() != AsyncTask.Status.FINISHED) {
            check.cancel(true);
        }
        startActivity(new Intent(this, UsefulInformationActivity.class));
        overridePendingTransition(R.anim.bottom_slide_in, R.anim.no_anim);
    }

    class MedicineAdapter extends BaseAdapter {

        final Activity context;

        MedicineAdapter(Activity context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return list.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.search_list_item_layout, parent, false);
            TextView txtTitle = rowView.findViewById(R.id.title);
            txtTitle.setText(list.get(position));

            return rowView;
        }
    }

    private class CheckCrossReaction extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            // The name is bound as a query argument; the first row with that exact name is used.
            Medicine medicine = Medicine.find(Medicine.class, "name = ?", args).get(0);
            String medicinesToAvoidString = sharedPreferences.getString("medicines_to_avoid", "");
            // Comma-separated grouping ids of the picked medicine, such as "3,7", used in an IN
            // list.
            StringBuilder groupings2 = new StringBuilder();

            for(Grouping grouping : medicine.getGroupings()) {
                if (groupings2.length() != 0) {
                    groupings2.append(",");
                }
                groupings2.append(grouping.getId());
            }

            // With nothing saved, no Reaction query runs and the result is green.
            if (medicinesToAvoidString != null && medicinesToAvoidString.length() >0) {
                String[] medicinesToAvoidArray = medicinesToAvoidString.split("<->");
                StringBuilder groupings1 = new StringBuilder();

                // Ids of every saved medicine are joined into one list; a repeated id does not
                // change the result of IN.
                for(String currentMedicine : medicinesToAvoidArray) {
                    Medicine med = Medicine.find(Medicine.class, "name = ?", currentMedicine).get(0);
                    for(Grouping grouping : med.getGroupings()) {
                        if (groupings1.length() != 0) {
                            groupings1.append(",");
                        }
                        groupings1.append(grouping.getId());
                    }
                }

                // Saved medicines' groupings are matched against grouping1 and the picked one's
                // against grouping2. The 'vermelho' query runs first, so a red match wins over a
                // yellow one; with neither, the light is green.
                if (Reaction.findWithQuery(Reaction.class, "SELECT * FROM Reaction where grouping1 IN (" + groupings1 + ") AND grouping2 IN (" + groupings2 + ") AND color = 'vermelho'").size() >0) {
                    return String.valueOf(RED_LIGHT);
                } else if (Reaction.findWithQuery(Reaction.class, "SELECT * FROM Reaction where grouping1 IN (" + groupings1 + ") AND grouping2 IN (" + groupings2 + ") AND color = 'amarelo'").size() >0) {
                    return String.valueOf(YELLOW_LIGHT);
                }
            }

            return String.valueOf(GREEN_LIGHT);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the old light and the search list
            // are cleared as soon as a check starts.
            closeMedicineList();
            changeTrafficLight(DEFAULT_LIGHT);
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            // Android calls this on the UI thread only for a task that was not cancelled.
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            changeTrafficLight(Integer.parseInt(result));
        }
    }
}

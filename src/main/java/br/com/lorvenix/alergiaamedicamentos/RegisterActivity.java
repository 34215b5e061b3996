/*
 * Lets the user build a list of medicine names to avoid and stores it in the "USER_DATA"
 * preferences under "medicines_to_avoid" as one string joined with "<->". onCreate restores the
 * saved names and builds one row per name in the medicine_list container. Typing in the input runs
 * an accent-insensitive name search whose results MedicineAdapter shows. Tapping a result adds it
 * to the list and closes the search. Every add or remove rewrites the stored string through
 * updateMedicineToAvoidList, and isSearching decides whether back closes the search or finishes
 * the screen.
 */
package br.com.lorvenix.alergiaamedicamentos;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RegisterActivity extends ListActivity {
    private LinearLayout warning;
    private List<Medicine> medicines;
    private SharedPreferences sharedPreferences;
    /**
     * Names in the order they were added, not sorted; the only guard against duplicates is the
     * click handler's contains check. Both the saved string and the displayed rows are built from
     * this list.
     */
    private final List<String> medicinesToAvoid = new ArrayList<>();
    /**
     * Names of the current search results, indexed by list position; the click handler and
     * MedicineAdapter both read it.
     */
    private ArrayList<String> list = new ArrayList<>();
    private ListView listView;
    private EditText editText;
    private LinearLayout medicineListView;
    private RelativeLayout input;
    /**
     * True from openMedicineList until closeMedicineList; onBackPressed uses it.
     */
    private boolean isSearching = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The same preferences file is read and written by SearchActivity, TermsOfUseActivity and
        // TutorialActivity.
        sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        String medicinesToAvoidString = sharedPreferences.getString("medicines_to_avoid", "");
        String name = sharedPreferences.getString("name", "");
        ((TextView) findViewById(R.id.user_name)).setText(name);
        editText = findViewById(R.id.input);
        listView = findViewById(android.R.id.list);
        medicineListView = findViewById(R.id.medicine_list);
        warning = findViewById(R.id.warning);
        input = findViewById(R.id.input_container);

        // Gaining focus switches to search mode, which hides the saved rows and the warning.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    openMedicineList();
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
                // The results list is replaced rather than refilled. MedicineAdapter reads the outer
                // field on each call, so it always sees the current list object.
                list.clear();
                // An empty input shows an empty adapter and skips the query; clearing the text in
                // closeMedicineList ends up here.
                if (s.length() == 0) {
                    list.clear();
                    setListAdapter(new MedicineAdapter(RegisterActivity.this));
                } else {
                    String normalWithAccents = String.valueOf(s);
                    // NFD splits an accented letter into its base letter plus a combining mark,
                    // and removing every non-ASCII character drops the marks, so "ácido" becomes
                    // "acido" to match the nameAscii column.
                    String normalWithoutAccents = Normalizer.normalize(normalWithAccents, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                    // sqlEscapeString wraps the text in quotes and doubles any inner quote;
                    // removing all quotes leaves bare text, so "d'a" becomes "'d''a'" and then
                    // "da".
                    String escapedString = DatabaseUtils.sqlEscapeString(normalWithoutAccents).replaceAll("'", "");
                    // Matches names that start with the text, or where the text starts a part
                    // after "; ". Typing "para" finds both "Paracetamol" and "X; Paracetamol",
                    // sorted by name.
                    medicines = Medicine.findWithQuery(Medicine.class, "SELECT * FROM medicine WHERE nameAscii LIKE '" + escapedString + "%' OR nameAscii LIKE '%; " + escapedString + "%' ORDER BY name");
                    list = new ArrayList<>();
                    if (medicines.size() >0) {
                        findViewById(R.id.no_medicines).setVisibility(View.INVISIBLE);
                        for(int i = 0; i<medicines.size(); i++) {
                            list.add(medicines.get(i).getName());
                        }
                    } else {
                        findViewById(R.id.no_medicines).setVisibility(View.VISIBLE);
                    }

                    setListAdapter(new MedicineAdapter(RegisterActivity.this));
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, final int position,
                                    long arg3) {
                // The contains check keeps a name from being added twice; the list still closes
                // when nothing is added.
                if (list.size() >0 && !medicinesToAvoid.contains(list.get(position))) {
                    addMedicineToAvoid(list.get(position));
                }
                closeMedicineList();
            }
        });

        // The names are sorted before being added, so the list and the string saved afterwards are
        // in alphabetical order. Each addMedicineToAvoid call rebuilds all rows and saves again,
        // so restoring n names does this n times.
        if (medicinesToAvoidString != null && medicinesToAvoidString.length() >0) {
            String[] medicinesToAvoidArray = medicinesToAvoidString.split("<->");
            Arrays.sort(medicinesToAvoidArray);

            for (String medicine : medicinesToAvoidArray) {
                addMedicineToAvoid(medicine);
            }
        } else {
            // With nothing saved, the empty row container stays hidden until the first add.
            medicineListView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a View so that it can serve as a click handler.
     */
    public void clearSearch(View view) {
        closeMedicineList();
    }

    private void openMedicineList() {
        isSearching = true;
        medicineListView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        warning.setAnimation(null);
        warning.setVisibility(View.GONE);
        findViewById(R.id.clear_search).setVisibility(View.VISIBLE);
    }

    /**
     * Clearing the text fires onTextChanged with an empty string, which empties the results.
     * Moving focus to focus_holder takes it away from the input, so a later tap on the input gains
     * focus again and reopens the search.
     */
    private void closeMedicineList() {
        isSearching = false;
        findViewById(R.id.no_medicines).setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);

        // The saved rows reappear only if there is at least one name.
        if (medicinesToAvoid.size() > 0) {
            medicineListView.setVisibility(View.VISIBLE);
        }

        warning.setVisibility(View.VISIBLE);
        findViewById(R.id.clear_search).setVisibility(View.GONE);
        editText.getText().clear();
        findViewById(R.id.focus_holder).requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Sorts a copy for display only, so medicinesToAvoid and the string saved from it keep the
     * order names were added in. All rows are removed and inflated again on each call.
     */
    private void addMedicineToAvoid(String medicineString) {
        medicinesToAvoid.add(medicineString);

        int count = medicinesToAvoid.size();
        String[] medicinesToAvoidArray = new String[count];
        medicinesToAvoid.toArray(medicinesToAvoidArray);
        Arrays.sort(medicinesToAvoidArray);

        LinearLayout parent = findViewById(R.id.medicine_list);
        parent.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();

        for (int i = 0; i < count; i++) {
            String name = medicinesToAvoidArray[i];
            View view = inflater.inflate(R.layout.medicine_to_avoid, parent, false);
            ((TextView) view.findViewById(R.id.title)).setText(name);
            parent.addView(view);
        }

        if (medicineListView.getVisibility() == View.GONE) {
            medicineListView.setVisibility(View.VISIBLE);
        }

        updateMedicineToAvoidList();
    }

    /**
     * The view is a control inside a medicine_to_avoid row. Its parent is the row, whose first
     * child must be the title TextView, and the row's parent is the container. remove drops the
     * first entry whose name equals the title.
     */
    public void removeMedicineToAvoid(View view) {
        LinearLayout viewInfo = (LinearLayout) view.getParent();
        LinearLayout parent = (LinearLayout) viewInfo.getParent();
        String medicine = ((TextView) viewInfo.getChildAt(0)).getText().toString();
        medicinesToAvoid.remove(medicine);
        parent.removeView((View) view.getParent());

        // Hides the container once the last row is gone.
        if (medicinesToAvoid.size() == 0 && medicineListView.getVisibility() == View.VISIBLE) {
            medicineListView.setVisibility(View.GONE);
        }

        updateMedicineToAvoidList();
    }

    private void updateMedicineToAvoidList() {
        // An empty list is stored as "", which onCreate treats as nothing saved. For ["A", "B"]
        // the stored value is "A<->B".
        String medicinesToAvoidtoString = TextUtils.join("<->", medicinesToAvoid);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("medicines_to_avoid", medicinesToAvoidtoString);
        // apply writes to disk in the background; the in-memory value is visible to later reads at
        // once.
        editor.apply();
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
        finish();
    }

    /**
     * Opens SearchActivity and leaves this screen on the back stack.
     */
    public void forward(View view) {
        startActivity(new Intent(this, SearchActivity.class));
    }

    public void openInfo(View view) {
        startActivity(new Intent(this, UsefulInformationActivity.class));
        overridePendingTransition(R.anim.bottom_slide_in, R.anim.no_anim);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
         /* Checks whether a hardware keyboard is available */
         if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            Toast.makeText(this, "keyboard visible", Toast.LENGTH_SHORT).show();
         } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            Toast.makeText(this, "keyboard hidden", Toast.LENGTH_SHORT).show();
         }
    }

    /**
     * Builds one row per search result from list_item_layout, with the name at that position as
     * its title.
     */
    class MedicineAdapter extends BaseAdapter {

        final Activity context;

        private MedicineAdapter(Activity context) {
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
            View rowView = inflater.inflate(R.layout.list_item_layout, parent, false);
            TextView txtTitle = rowView.findViewById(R.id.title);
            txtTitle.setText(list.get(position));

            return rowView;
        }
    }
}

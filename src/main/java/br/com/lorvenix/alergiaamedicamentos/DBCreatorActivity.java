/*
 * Rebuilds the medicine tables from the bundled XML resource each time the activity is created,
 * then reveals a button that leads on to the terms screen. start() empties the four tables and
 * streams R.xml.medicines through a pull parser. Group tags set the current group, and the
 * medicine and reaction tags after them are attached to that group. Lookups by name reuse existing
 * groups and medicines, so a name repeated in the file maps to one row.
 */
package br.com.lorvenix.alergiaamedicamentos;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DBCreatorActivity extends Activity {

    /**
     * Passing null as the namespace to require() makes it match the tag in any namespace.
     */
    private static final String ns = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_db_creation);
        start();
    }

    public void start() {
        // All four tables are cleared before parsing so a rerun does not stack a second import on
        // top of the first.
        Medicine.deleteAll(Medicine.class);
        Grouping.deleteAll(Grouping.class);
        Reaction.deleteAll(Reaction.class);
        MedicineGrouping.deleteAll(MedicineGrouping.class);

        // Parse errors are only printed; the finally block still shows the continue button, so the
        // user can move on after a partial import.
        try {
            getXMLfromResource();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            findViewById(R.id.button).setVisibility(View.VISIBLE);
        }
    }

    public void forward(View view) {
        startActivity(new Intent(DBCreatorActivity.this, TermsOfUseActivity.class));
    }

    private void getXMLfromResource() throws IOException, XmlPullParserException {
        XmlResourceParser parser = getResources().getXml(R.xml.medicines);
        int eventType = parser.getEventType();
        // Holds the last group tag seen; medicine and reaction tags are tied to it, so the XML
        // must list a group before its members and reactions.
        Grouping currentGroup = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = null;
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equals("group")) {
                        // readTag consumes the whole element up to its end tag, so the next() at
                        // the bottom of the loop moves past it.
                        String groupName = readTag(parser, "group");
                        List<Grouping> list = Grouping.find(Grouping.class, "name = ?", groupName);
                        if (list.size() == 0) {
                            currentGroup = new Grouping(groupName);
                            currentGroup.save();
                            Log.d("Debug", "----- Criando grupo " + groupName);

                            // Only a newly created group gets its red reaction with itself here; a
                            // group found by name is reused as it stands.
                            new Reaction(currentGroup, currentGroup, "vermelho").save();
                        } else {
                            currentGroup = list.get(0);
                        }
                    } else if (name.equals("medicine")) {
                        Medicine medicine;
                        String medicineName = readTag(parser, "medicine");
                        List<Medicine> list = Medicine.find(Medicine.class, "name = ?", medicineName);
                        if (list.size() == 0) {
                            medicine = new Medicine(medicineName);
                            medicine.save();
                            Log.d("Debug", "----- Criando remédio " + medicine.getName());
                        } else {
                            medicine = list.get(0);
                        }

                        // A link row is saved for every medicine tag, even when the medicine
                        // already existed, which is how one medicine joins several groups.
                        MedicineGrouping medicineGrouping = new MedicineGrouping(medicine, currentGroup);
                        medicineGrouping.save();
                        Log.d("Debug", "----- Adicionando medicamento " + medicine.getName());

                        // A group first named by a reaction tag has no reaction to itself yet;
                        // its first medicine adds the one row.
                        if (Reaction.find(Reaction.class, "grouping1 = ? AND grouping2 = ? AND color = ?",
                                String.valueOf(currentGroup.getId()), String.valueOf(currentGroup.getId()), "vermelho").size() == 0) {
                            new Reaction(currentGroup, currentGroup, "vermelho").save();
                        }
                    } else if (name.equals("reaction")) {
                        // The text is read as "group - color"; for example "Penicilinas - amarelo"
                        // yields group "Penicilinas" and color "amarelo".
                        String[] groupAndColor = readTag(parser, "reaction").split(" - ");
                        String groupName = groupAndColor[0];
                        String color = groupAndColor[1];
                        Grouping grouping;

                        List<Grouping> groups = Grouping.find(Grouping.class, "name = ?", groupName);
                        if (groups.size() == 0) {
                            grouping = new Grouping(groupName);
                            grouping.save();
                        } else {
                            grouping = groups.get(0);
                        }

                        // The row runs from the current group to the named one; no reverse row is
                        // written.
                        Reaction reaction = new Reaction(currentGroup, grouping, color);
                        reaction.save();
                    }
                    break;
            }
            eventType = parser.next();
        }
        parser.close();
    }

    /**
     * Requires the parser on the opening tag and leaves it on the matching closing tag, returning
     * the text between them.
     */
    private String readTag(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        String value = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return value;
    }

    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For an empty element next() lands straight on the end tag, so the result stays empty;
        // otherwise nextTag() moves from the text to the end tag.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
}

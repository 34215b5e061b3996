/*
 * Checks the medicine database under Robolectric in two ways: by running DBCreatorActivity's
 * import, and by letting IntroActivity put the bundled copy in place. Both tests read the result
 * through contents(), which opens the file at Sugar's configured path read-only and flattens it
 * into sorted text rows, so two databases compare as plain lists. The second test runs the import
 * over the installed copy and expects identical rows, which ties the bundled zip to what the
 * import builds. When the remakeDatabase system property is set, the first test also rewrites the
 * bundled zip from the file its import leaves.
 */
package br.com.lorvenix.alergiaamedicamentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.orm.util.ManifestHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * The file name comes from the same DATABASE meta-data that ZipDatabaseHelper passes to
     * SQLiteAssetHelper, so the tests read the file the app opens.
     */
    private static File databaseFile() {
        return RuntimeEnvironment.getApplication().getDatabasePath(
                ManifestHelper.getDatabaseName(RuntimeEnvironment.getApplication()));
    }

    /** Each medicine with its groups, then each reaction, by name, as the database file holds them. */
    private static List<String> contents() {
        List<String> rows = new ArrayList<>();
        // The reaction half of the UNION ALL reuses the three columns as first grouping, color and
        // second grouping. ORDER BY 1, 2, 3 sorts every row, so equal databases give equal lists
        // whatever order the rows were written in. The LEFT JOINs keep a medicine that has no
        // grouping.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(databaseFile().getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT m.NAME, m.NAMEASCII, g.NAME FROM MEDICINE m"
                     + " LEFT JOIN MEDICINE_GROUPING mg ON mg.MEDICINE = m.ID LEFT JOIN GROUPING g ON g.ID = mg.GROUPING"
                     + " UNION ALL SELECT g1.NAME, r.COLOR, g2.NAME FROM REACTION r"
                     + " JOIN GROUPING g1 ON g1.ID = r.GROUPING1 JOIN GROUPING g2 ON g2.ID = r.GROUPING2 ORDER BY 1, 2, 3", null)) {
            while (c.moveToNext()) {
                // A reaction row reads, for example, "Penicilinas | amarelo | Cefalosporinas".
                rows.add(c.getString(0) + " | " + c.getString(1) + " | " + c.getString(2));
            }
        }
        return rows;
    }

    @Test
    public void importBuildsTheTablesFromTheXmlAndContinuesToTheTerms() throws Exception {
        // setup() carries the activity through create, start and resume, and the import runs
        // during these steps.
        Activity activity = Robolectric.buildActivity(DBCreatorActivity.class).setup().get();

        // A name containing a semicolon stays a single medicine with exactly one grouping.
        Medicine combined = Medicine.find(Medicine.class, "name = ?", "Amoxicilina; Clavulanato de potássio").get(0);
        assertEquals(1, combined.getGroupings().size());
        List<String> rows = contents();
        assertTrue(rows.contains("Ácido acetilsalicílico | Acido acetilsalicilico | Anti-inflamatórios não esteroides"));
        assertTrue(rows.contains("Penicilinas | amarelo | Cefalosporinas"));
        assertTrue(rows.contains("Anti-inflamatórios não esteroides | vermelho | Pirazolonas"));
        assertTrue(rows.contains("Macrolídeos | vermelho | Macrolídeos"));
        // No row that begins with Macrolídeos may end with a different group, so its only reaction
        // pairs the group with itself.
        assertEquals(0, rows.stream().filter(r -> r.startsWith("Macrolídeos |") && !r.endsWith("| Macrolídeos")).count());

        View button = activity.findViewById(R.id.button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(TermsOfUseActivity.class.getName(),
                Ui.nextStarted(activity));

        // mvn -B test -Dtest=DatabaseTest#importBuildsTheTablesFromTheXmlAndContinuesToTheTerms -DremakeDatabase
        // zips the file this import leaves into the bundled database.
        if (System.getProperty("remakeDatabase") != null) {
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(databaseFile().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                 Cursor c = db.rawQuery("PRAGMA wal_checkpoint(TRUNCATE)", null)) {
                c.moveToFirst();
            }
            // The path is relative to the working directory, the project root when run through
            // Maven. The entry name is the database file name, and the zip is that name plus .zip
            // under assets/databases.
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
                    "src/main/assets/databases/" + databaseFile().getName() + ".zip"))) {
                zip.putNextEntry(new ZipEntry(databaseFile().getName()));
                zip.write(Files.readAllBytes(databaseFile().toPath()));
            }
        }
    }

    @Test
    public void introInstallsTheBundledDatabaseAsTheImportLeavesIt() {
        // Only the intro is built, so the query below finds rows only if starting it has installed
        // the bundled database.
        Robolectric.buildActivity(IntroActivity.class).setup();

        // The query filters on the accent-free column, so "acido" finds "Ácido acetilsalicílico".
        List<Medicine> found = Medicine.findWithQuery(Medicine.class,
                "SELECT * FROM medicine WHERE nameAscii LIKE 'acido%'");
        assertEquals("Ácido acetilsalicílico", found.get(0).getName());
        List<String> installed = contents();

        // The import runs over the installed file, and unchanged rows show that the zip matches a
        // fresh import.
        Robolectric.buildActivity(DBCreatorActivity.class).setup();
        assertEquals(installed, contents());
    }
}

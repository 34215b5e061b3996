/*
 * Medicine record holding a display name and an accent-free copy of it, with a query for the
 * groups it belongs to.
 */
package br.com.lorvenix.alergiaamedicamentos;

import android.database.DatabaseUtils;

import com.orm.SugarRecord;

import java.text.Normalizer;
import java.util.List;

public class Medicine extends SugarRecord {
    private String name;
    private String name_ascii;

    public Medicine() {
    }

    public Medicine(String name) {
        this.setName(name);

    }

    /* ASSOCIATION METHODS */

    public List<Grouping> getGroupings() {
        // Joins through the MedicineGrouping table on this record's id, so the medicine must be
        // saved before this is called.
        return Grouping.findWithQuery(Grouping.class, "SELECT Grouping.* FROM Grouping INNER JOIN " +
                "Medicine_grouping ON Grouping.id = Medicine_grouping.grouping where " +
                "Medicine_grouping.medicine = ?", this.getId().toString());
    }

    public void setName(String name) {
        this.name = name;
        // For example "São" becomes "Sao": accents are split off and dropped, then the quotes
        // added by escaping and any apostrophes are removed.
        this.name_ascii = DatabaseUtils.sqlEscapeString(Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "")).replaceAll("'", "");
    }

    public String getName() {
        return name;
    }
}

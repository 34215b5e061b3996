/*
 * Join record linking one medicine to one grouping; Medicine.getGroupings reads these rows through
 * their medicine and grouping columns to list a medicine's groups.
 */
package br.com.lorvenix.alergiaamedicamentos;

import com.orm.SugarRecord;

public class MedicineGrouping extends SugarRecord {
    private Medicine medicine;
    private Grouping grouping;

    public MedicineGrouping() {}

    public MedicineGrouping(Medicine medicine, Grouping grouping) {
        this.setMedicine(medicine);
        this.setGrouping(grouping);
    }

    public void setMedicine(Medicine medicine) {
        this.medicine = medicine;
    }

    public void setGrouping(Grouping grouping) {
        this.grouping = grouping;
    }
}

/*
 * Named group of medicines stored as a Sugar ORM record; the empty constructor lets the library
 * build records from rows.
 */
package br.com.lorvenix.alergiaamedicamentos;

import com.orm.SugarRecord;

public class Grouping extends SugarRecord {
    private String name;

    public Grouping() {}

    public Grouping(String name) {
        this.setName(name);
    }

    public void setName(String name) {
        this.name = name;
    }
}

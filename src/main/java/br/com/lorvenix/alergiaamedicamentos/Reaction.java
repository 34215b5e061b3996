/*
 * Reaction record pairing two groupings with a color string; DBCreatorActivity writes a "vermelho"
 * row pairing each group with itself, and one row from the current group to each group named in a
 * reaction tag.
 */
package br.com.lorvenix.alergiaamedicamentos;

import com.orm.SugarRecord;

public class Reaction extends SugarRecord {

    private Grouping grouping1;
    private Grouping grouping2;
    private String color;

    public Reaction() {}

    public Reaction(Grouping grouping1, Grouping grouping2, String color) {
        this.setGrouping1(grouping1);
        this.setGrouping2(grouping2);
        this.setColor(color);
    }

    public void setGrouping1(Grouping grouping1) {
        this.grouping1 = grouping1;
    }

    public void setGrouping2(Grouping grouping2) {
        this.grouping2 = grouping2;
    }

    public void setColor(String color) {
        this.color = color;
    }
}

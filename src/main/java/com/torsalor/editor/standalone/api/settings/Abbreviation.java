/*
 * Holds one abbreviation entry: the short form, the text it expands to and a description. The
 * short form is fixed at construction because it has no setter, while the expanded text and
 * description can be replaced later.
 */
package com.torsalor.editor.standalone.api.settings;

/**
 * Abbreviation view model
 *
 */
public class Abbreviation {
    private String abbreviation;
    private String expandedText;
    private String description;

    public Abbreviation(String abbreviation, String expandedText,
            String description) {
        this.abbreviation = abbreviation;
        this.expandedText = expandedText;
        this.description = description;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getExpandedText() {
        return expandedText;
    }

    public void setExpandedText(String expandedText) {
        this.expandedText = expandedText;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

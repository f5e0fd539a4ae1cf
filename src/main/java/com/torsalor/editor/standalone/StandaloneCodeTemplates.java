/*
 * Edits the code templates of one MIME type as Abbreviation objects, starting from what the
 * storage held at construction. Edits stay in a map keyed by abbreviation text. apply() turns them
 * into CodeTemplateDescription objects and writes them, with the expand key, to the storage.
 * Nothing reaches the editor before apply().
 */
package com.torsalor.editor.standalone;

import com.torsalor.editor.standalone.api.settings.Abbreviation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;

import org.netbeans.api.editor.mimelookup.MimePath;
import org.netbeans.api.editor.settings.CodeTemplateDescription;
import org.netbeans.api.editor.settings.CodeTemplateSettings;
import org.netbeans.lib.editor.codetemplates.storage.CodeTemplateSettingsImpl;

/**
 * The code templates of a MIME type, edited through EditorPreferences; apply() hands the edited
 * set and the expand key to the code template storage that the editor expands from.
 * CodeTemplateSettings lets only classes of the editor settings storage package be made, so the
 * class made is a subclass there.
 */
public abstract class StandaloneCodeTemplates extends CodeTemplateSettings {
    private final MimePath mimePath;
    /**
     * Keeps insertion order; adding an abbreviation that is already present replaces its text and
     * description but keeps its first position.
     */
    private final Map<String, Abbreviation> abbreviations = new LinkedHashMap<String, Abbreviation>();
    /**
     * When null, apply() leaves the stored expand key as it is.
     */
    private KeyStroke expandKey;

    protected StandaloneCodeTemplates(MimePath mimePath) {
        this.mimePath = mimePath;
        // Seeds the map with the templates currently stored for this MIME path, in that map's
        // order.
        for (CodeTemplateDescription ctd : CodeTemplateSettingsImpl.get(mimePath).getCodeTemplates().values())
            addAbbreviation(ctd.getAbbreviation(), ctd.getParametrizedText(), ctd.getDescription());
        expandKey = CodeTemplateSettingsImpl.get(mimePath).getExpandKey();
    }

    public void clear() {
        abbreviations.clear();
    }

    public void addAbbreviation(String abbreviation, String expandedText, String description) {
        abbreviations.put(abbreviation, new Abbreviation(abbreviation, expandedText, description));
    }

    public Collection<Abbreviation> getAbbreviations() {
        // A copy, so callers can change it without touching the edited set.
        return new ArrayList<Abbreviation>(abbreviations.values());
    }

    /**
     * Replaces the whole set; when the list has duplicates, the later one wins but takes the
     * position of the first.
     */
    public void setAbbreviations(List<Abbreviation> list, KeyStroke expandKey) {
        clear();
        for (Abbreviation a : list)
            abbreviations.put(a.getAbbreviation(), a);
        this.expandKey = expandKey;
    }

    public void apply() {
        Map<String, CodeTemplateDescription> map = new LinkedHashMap<String, CodeTemplateDescription>();
        // Keyed by abbreviation, in edit order.
        for (CodeTemplateDescription ctd : getCodeTemplateDescriptions())
            map.put(ctd.getAbbreviation(), ctd);
        CodeTemplateSettingsImpl settings = CodeTemplateSettingsImpl.get(mimePath);
        settings.setCodeTemplates(map);
        if (expandKey != null)
            settings.setExpandKey(expandKey);
    }

    public List<CodeTemplateDescription> getCodeTemplateDescriptions() {
        List<CodeTemplateDescription> list = new ArrayList<CodeTemplateDescription>();
        for (Abbreviation a : abbreviations.values())
            list.add(new CodeTemplateDescription(a.getAbbreviation(), a.getDescription(), a.getExpandedText(), new ArrayList<String>(), null, mimePath.getPath()));
        return list;
    }

    public KeyStroke getExpandKey() {
        return expandKey;
    }
}

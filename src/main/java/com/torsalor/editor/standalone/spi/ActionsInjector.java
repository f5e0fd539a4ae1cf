/*
 * A one-method interface: given a MIME path, an implementation returns the actions to add for it.
 */
package com.torsalor.editor.standalone.spi;

import java.util.Collection;

import javax.swing.Action;

import org.netbeans.api.editor.mimelookup.MimePath;

/**
 * Adds kit actions to a MIME type; implementations are found in the default Lookup.
 */
public interface ActionsInjector {
    Collection<? extends Action> getExtraActions(MimePath mimePath);
}

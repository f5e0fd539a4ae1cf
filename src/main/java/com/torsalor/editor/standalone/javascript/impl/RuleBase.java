package com.torsalor.editor.standalone.javascript.impl;

/**
 * Contract shared by completion rules for declaring the classes they depend on.
 */
public interface RuleBase {
    /**
     * Classes this rule depends on.
     * 
     * @return array 
     */
    public Class[] getRequiredClasses();
    
}

package com.torsalor.editor.standalone.xml;

import org.netbeans.modules.xml.text.bracematch.XMLBraceMatcherFactory;
import org.netbeans.modules.xml.text.completion.XMLCompletionProvider;
import org.netbeans.modules.xml.text.folding.XmlFoldManagerFactory;
import org.netbeans.modules.xml.text.indent.LineBreakHook;

public class Unlayer {

  /**
   * Built once when this class first loads, so every reader of the array shares these same four
   * instances.
   */
  public static final Object [] LAYER_INSTANCES = new Object [] {
    new XMLCompletionProvider(), new XMLBraceMatcherFactory(), new XmlFoldManagerFactory(), new LineBreakHook.F()
  };
}

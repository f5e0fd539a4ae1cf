/*
 * Answers the type name of the expression at a document offset, using the scope tree left by the
 * most recent completion run. It looks up the registered JsCompletionHelper, casts it to
 * CompletionHelper and reads its lastResult. The first range covering the offset gives a JsType,
 * which TypeInfo turns into a return-type string.
 */
package com.torsalor.editor.standalone.javascript.api;

import com.torsalor.editor.standalone.javascript.impl.CompletionChecker;
import com.torsalor.editor.standalone.javascript.impl.CompletionHelper;
import com.torsalor.editor.standalone.javascript.impl.TypeInfo;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import java.util.List;
import java.util.Map;

import org.netbeans.modules.javascript.editing.JsCodeCompletion;
import org.openide.util.Lookup;

/**
 * Fed by CompletionHelper during completion lookups.
 */
public class JavascriptTypeInformation {

  public static String getLastType (int offset) {
    CompletionChecker.canComplete ();
    CompletionHelper helper = (CompletionHelper)Lookup.getDefault ().lookup (JsCodeCompletion.JsCompletionHelper.class);
    // An empty string is returned for every failure: no helper, no stored result, no range
    // covering the offset, or a null type.
    if (helper != null && helper.lastResult != null) {
      List candidates = helper.lastResult.findRanges (offset);
      if (candidates.size () == 0) return "";
      JsType type = (JsType)((Map.Entry)candidates.get (0)).getValue ();
      if (type == null) return "";
      TypeInfo info = new TypeInfo (type);
      return info.getReturnTypeString ();
    }
    return "";
  }
}

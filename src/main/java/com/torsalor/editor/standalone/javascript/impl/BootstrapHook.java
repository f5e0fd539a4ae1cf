/*
 * After bootstrap, registers the JavaScript boot class paths from the shared provider with the
 * global path registry under the JavascriptBootClassPath id.
 */
package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.api.Bootstrap;

import org.netbeans.api.java.classpath.GlobalPathRegistry;

public class BootstrapHook implements Bootstrap.PostBootstrapHook {

  @Override
  public void run () {
    JavascriptClassPathProvider classpath = JavascriptClassPathProvider.getInstance ();
    GlobalPathRegistry.getDefault ().register ("JavascriptBootClassPath", classpath.getBootClassPaths ("JavascriptBootClassPath"));
  }
}

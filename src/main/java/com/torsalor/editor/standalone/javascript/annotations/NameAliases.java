/*
 * Runtime-retained annotation for types that carries an array of alternative names, readable
 * through reflection.
 */
package com.torsalor.editor.standalone.javascript.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NameAliases {
  String[] names ();
}

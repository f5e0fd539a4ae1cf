package com.torsalor.editor.standalone.javascript.api;

import com.torsalor.editor.standalone.javascript.impl.ResolveResult;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Writes stubs describing the public API of Java classes.
 */
public class StubGenerator {

  /**
   * Interface implemented by a caller to filter the list of public  methods.
   */
  public interface MethodFilter {
    /**
     * Return false to leave the method out of the stub.
     */
    public boolean accept (Method m);
  }

  /**
   * A default method filter used to filter out well known methods like {@code wait}, {@code notify} and {@code finalize}
   * from the list of methods to be included.
   */
  public static final MethodFilter DEFAULT_FILTER = new MethodFilter () {
    // Matched by name only, so every overload of these methods is left out.
    private List<String> excluded = Arrays.asList ("wait", "notify", "notifyAll", "finalize");

    @Override
    public boolean accept (Method m) {
      return !excluded.contains (m.getName ());
    }
  };

  /**
   * Dump the public API of a given class to the provided stream.
   * 
   * @param out the stream where stub data will be written.
   * @param clazz the Java class included in the stub file.
   * @param filter a filter to filter out unwanted functions and methods.
   */
  public static void dumpClass (PrintWriter out, Class<?> clazz, StubGenerator.MethodFilter filter) {
    // Stub writing is done by ResolveResult.writeStub; the two-argument overload passes
    // DEFAULT_FILTER.
    ResolveResult.writeStub (out, clazz, filter);
  }

  /**
   * Dump the public API of a given class to the provided stream.
   * 
   * @param out the stream where stub data will be written.
   * @param clazz the Java class included in the stub file.
   */
  public static void dumpClass (PrintWriter out, Class<?> clazz) {
    ResolveResult.writeStub (out, clazz, DEFAULT_FILTER);
  }
}

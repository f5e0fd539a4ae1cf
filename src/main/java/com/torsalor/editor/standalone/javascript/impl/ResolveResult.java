/*
 * Carries the type a rule resolved together with a cut flag. It also holds reflection helpers that
 * write a JavaScript prototype stub for a Java class and map the stub's encoded parameter type
 * names back. writeStub encodes parameter types with writeJsType, and isPrimitiveTypeName and
 * toJsTypeName read that encoding: dots become underscores behind a leading underscore, and arrays
 * carry ARRAY_PREFIX before their component name.
 */
package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.javascript.api.StubGenerator;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.lisp.Func;
import com.torsalor.editor.standalone.lisp.Lisp;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import org.netbeans.modules.javascript.editing.JsUtils;

public class ResolveResult {
	
	public static enum CutMode {
		CUT, DONTCUT;
	}
	
	
	
	/**
	 * A result from this constructor is not cut; only CutMode.CUT, false for dontCut, or the
	 * no-argument constructor make isCut() return true.
	 */
	public ResolveResult(JsType type) {
		this(type, true);
	}
	
	public ResolveResult(JsType type, CutMode mode) {
		this(type, CutMode.CUT.equals(mode) ? false : true);
	}
	
	public ResolveResult(JsType type, boolean dontCut) {
		this.type = type;
		this.dontCut = dontCut;
	}
	
	private JsType type;
	private boolean dontCut;
	
	public final JsType getType(){
		return type;
	}
	
	public final boolean isCut(){
		return !dontCut ? true : false;
	}

	/**
	 * type stays null and dontCut false, so isCut() is true.
	 */
	public ResolveResult() {
		super();
	}
	
	
	
	@Deprecated
	public static void writeStub(PrintWriter out, final Class clazz, StubGenerator.MethodFilter filter) {
		
		out.println("//StubGenerator 2011-02-15");
		out.println(clazz.getName()+".prototype = {");
		// first is set once a member has been written; from then on a comma precedes each new
		// entry.
		boolean first = false;
		
		// Methods named like JavaScript keywords are filtered out first.
		List<Method> methods = Lisp.filter(Arrays.asList(clazz.getMethods()), new Func() {

			public final Object fcall(Object obj) {
				Method m = (Method) obj;
				return !keywords.contains(m.getName());
			}
			
			private List<String> keywords = Arrays.asList(JsUtils.JAVASCRIPT_KEYWORDS);
			
		});
		for(Method m : methods){
			if(!Modifier.isPublic(m.getModifiers()))
				continue;
			if(!hasSupportedParams(m.getParameterTypes()))
				continue;
			if(!filter.accept(m))
				continue;
			
			boolean var = false;
			boolean isStatic = false;
			boolean arr = m.getReturnType().isArray();
			
			// A @type tag is written for non-void returns except arrays of arrays; a
			// one-dimensional array return is typed as Array<component>.
			if(!m.getReturnType().isSynthetic()){
				if(m.getReturnType() != void.class)
					var = true;
				if(m.getReturnType().isArray() && m.getReturnType().getComponentType().isArray())
					var = false;
				if(Modifier.isStatic(m.getModifiers()))
					isStatic = true;
			}
			
			if(first)
				out.println(",");
			else
				first = true;
			if(var || isStatic){
				out.println("/**");
				if(var){
					if(arr)
						out.println(" * @type Array<"+m.getReturnType().getComponentType().getName()+">");
					else
						out.println(" * @type "+m.getReturnType().getName());
				}
				if(isStatic){
					out.println(" * @static");
				}
				out.println(" **/");
			}
			out.print(m.getName()+": function (");
			boolean param = true;
			// Parameters are written as encoded type names, e.g. (_java_lang_String,__Array_int)
			// for a String and an int[].
			for(Class c : m.getParameterTypes()){
				if(!param)
					out.print(",");
				writeJsType(out, c);
				param = false;
			}
			out.print("){}");
		}
		
		for(Field f : clazz.getFields()){
			if(JsUtils.isJsKeyword(f.getName()))
				continue;
			if(!Modifier.isPublic(f.getModifiers()))
				continue;
			// Fields are written only for a public class.
			if(!Modifier.isPublic(clazz.getModifiers()))
				continue;
			if(Modifier.isStatic(f.getModifiers())){
				if(f.getType().isSynthetic())
					continue;
				if(f.getType().isArray())
					continue;							
				if(first)
					out.println(",");
				else
					first = true;
				out.println("/**\n * @type "+f.getType().getName());
				out.println(" */");
				// Static non-char primitive fields print the value read with f.get(null); other
				// static fields and all instance fields print undefined.
				if(f.getType().isPrimitive() && !char.class.equals(f.getType())){
					try {
						out.print(f.getName()+": "+f.get(null));
					} catch (IllegalArgumentException	| IllegalAccessException e) {}					
				}else{
					out.print(f.getName()+": undefined");
				}
			}
			if(!Modifier.isStatic(f.getModifiers())){
				if(f.getType().isSynthetic())
					continue;
				if(f.getType().isArray())
					continue;
				if(f.getType() == void.class)
					continue;
				if(first)
					out.println(",");
				else
					first = true;
				out.println("/**\n * @type "+f.getType().getName());
				out.println(" */");
				out.print(f.getName()+": undefined");
			}
		}
		if(first)
			out.println();

		out.println("};");
		
		// Each accepted public constructor becomes a function assigned to the class name after the
		// prototype block.
		for(Constructor c : Arrays.asList(clazz.getConstructors())){
			if(!Modifier.isPublic(c.getModifiers()))
				continue;
			if(!hasSupportedParams(c.getParameterTypes()))
				continue;
			out.print(clazz.getName()+" = function (");			
			boolean param = true;
			for(Class p : c.getParameterTypes()){
				if(!param)
					out.print(",");
				writeJsType(out, p);
				param = false;
			}
			out.println("){};");
			
		}
		
		// The writer is closed here, so callers cannot write to it afterwards.
		out.close();
	}
	
	/**
	 * Returns true unless some parameter is an array of arrays; such members are left out of the
	 * stub.
	 */
	private static boolean hasSupportedParams(Class[] classes){
		for(Class c : classes){
			if(c.isArray() && c.getComponentType().isArray())
				return false;
		}
		return true;
	}
	
	private static void writeJsType(PrintWriter out, Class clazz){
		if(clazz.isArray()){
			out.print(ARRAY_PREFIX+clazz.getComponentType().getName().replaceAll("\\.", "_"));
			return;
		}			
		out.print("_"+clazz.getName().replaceAll("\\.", "_"));
	}
	
	private static final String ARRAY_PREFIX = "__Array_";
	
	/**
	 * Recognises the encoded names of seven primitive types as written by writeJsType, e.g. _int.
	 */
	public static boolean isPrimitiveTypeName(String typeName){
		if("_int".equals(typeName) || 
		   "_long".equals(typeName) || 
		   "_float".equals(typeName) || 
		   "_double".equals(typeName) ||
		   "_byte".equals(typeName) ||
		   "_short".equals(typeName) ||
		   "_char".equals(typeName)
				)
			return true;
		return false;
	}
	
	/**
	 * _java_lang_String becomes java.lang.String and __Array_int becomes Array<int>; any
	 * underscore inside an original name also turns into a dot.
	 */
	public static String toJsTypeName(String typeName){
		if(typeName.startsWith(ARRAY_PREFIX)){
			// keep the leading underscore of the component type name
			return "Array<"+ toJsTypeName(typeName.substring(ARRAY_PREFIX.length()-1))+">";
		}
		return typeName.replaceAll("_", ".").substring(1);
	}

}

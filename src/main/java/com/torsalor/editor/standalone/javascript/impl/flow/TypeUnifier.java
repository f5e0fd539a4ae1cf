/*
 * Unifies two JavaScript types during flow analysis, binding type variables (TypeWrapper) through
 * a process-wide BindingRecorder. unify first narrows union types against each other and treats
 * nullType as matching anything. It then resolves wrappers to what they stand for and compares the
 * results: identical types, types accepted by isAssignable in strict mode, a wrapper on the left
 * (bound to the right side unless that would form a cycle), and pairs of scopes compared child by
 * child. isAssignable is static and lets Java boxed, number, Boolean, String and Object classes
 * stand for the JavaScript number, boolean and string types.
 */
package com.torsalor.editor.standalone.javascript.impl.flow;

import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.symbols.ImportAction;
import com.torsalor.editor.standalone.javascript.impl.symbols.IndexScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.NamedType;
import com.torsalor.editor.standalone.javascript.impl.symbols.PrototypeType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;
import com.torsalor.editor.standalone.javascript.impl.symbols.TypeWrapper;
import com.torsalor.editor.standalone.javascript.impl.symbols.UnionType;
import com.torsalor.editor.standalone.lisp.Lisp;

import java.util.logging.Logger;

public class TypeUnifier {
	private Logger logger = Logger.getLogger(TypeUnifier.class.getName());

	public abstract static class BindingRecorder {
		/**
		 * A single static recorder is shared by every unifier. It must be set before any wrapper
		 * is bound or nested wrappers are resolved; otherwise getInstance returns null and record
		 * throws a NullPointerException.
		 */
		private static BindingRecorder instance;

		public static BindingRecorder getInstance() {
			return instance;
		}

		public static void setInstance(BindingRecorder instance) {
			BindingRecorder.instance = instance;
		}

		public abstract void record(TypeWrapper a, JsType b);
	}

	/**
	 * Occurs check: walks the child lists of scopes reachable from value, resolving each one, to
	 * see whether wrapper a is inside. The cons list holds the children already on the current
	 * path, so cyclic scopes end the walk instead of recursing forever.
	 */
	private boolean isReachable(TypeWrapper a, JsType value, Lisp.Cons<JsType> cons) {
		value = resolve(value);
		if (a == value) {
			return true;
		}
		if (value instanceof Scope) {
			final Scope s = (Scope) value;
			for (final JsType child : s.getChildList()) {
				if (!cons.contains(child)) {
					if (isReachable(a, child, new Lisp.Cons<JsType>(child, cons))) {
						return true;
					}
				}

			}
		}
		return false;
	}

	private JsType resolveVariable(TypeWrapper a) {
		// For a chain of wrappers, the inner chain is resolved first and its result is recorded
		// directly against a, so each outer wrapper is bound to the end of the chain.
		if (a.getWrapped() instanceof TypeWrapper) {
			final TypeWrapper inner = (TypeWrapper) a.getWrapped();
			final JsType links = resolveVariable(inner);
			BindingRecorder.getInstance().record(a, links);
		}
		if (a.getWrapped() instanceof NamedType) {
			// An unknown named type leaves the wrapper itself as the result, so it can still be
			// bound later.
			return a.getWrapped().isUnknown() ? a : a.getWrapped();
		}
		return a.getWrapped();
	}

	private JsType resolve(JsType b) {
		if (b instanceof TypeWrapper) {
			return resolveVariable((TypeWrapper) b);
		}
		return b;
	}

	/**
	 * Checks whether node can stand where type is expected, after unwrapping both. For example, a
	 * type whose class name is java.lang.Integer accepts SymbolScope.numberType, and the reverse
	 * also holds. A Java String, a JavaScript string or java.lang.Object accepts any node that is
	 * null or not unknown.
	 */
	public static boolean isAssignable(JsType type, JsType node) {
		type = Rule.unwrap(type);
		node = Rule.unwrap(node);
		
		if (type == Rule.unwrap(SymbolScope.numberType) && isNumberClass(node)) {
			return true;
		}
		if (isNumberClass(type) && node == Rule.unwrap(SymbolScope.numberType)) {
			return true;
		}
		if (isBooleanClass(type) && node == Rule.unwrap(SymbolScope.booleanType)) {
			return true;
		}
		if (type == Rule.unwrap(SymbolScope.booleanType) && isBooleanClass(node)) {
			return true;
		}

		if ("java.lang.String".equals(javaClassName(type))) {
			if (node == Rule.unwrap(SymbolScope.getStringType())) {
				return true;
			}
			if (node != null && node.isUnknown()) {
				return false;
			}
			return true;
		}
		
		if (type == Rule.unwrap(SymbolScope.getStringType())) {
			if (node != null && node.isUnknown()) {
				return false;
			}
			return true;
		}
		if ("java.lang.Object".equals(javaClassName(type))) {
			if (node != null && node.isUnknown()) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Follows PrototypeType delegates down to an IndexScope and returns its fully qualified name;
	 * any other type gives null, which no class check matches.
	 */
	private static String javaClassName(JsType node) {
		while (node instanceof PrototypeType) {
			node = ((PrototypeType) node).getDelegate();
		}
		if (node instanceof IndexScope) {
			final IndexScope is = (IndexScope) node;
			return is.getFqn();
		}
		return null;
	}

	private static boolean isNumberClass(JsType node) {
		final String[] numberTypes = { "java.lang.Number", "java.math.BigDecimal",
				"java.math.BigInteger", "java.lang.Byte", "java.lang.Double",
				"java.lang.Float", "java.lang.Integer", "java.lang.Long",
				"java.lang.Short", "java.util.concurrent.atomic.AtomicInteger",
				"java.util.concurrent.atomic.AtomicLong" };
		final String className;
		if ((className = javaClassName(node)) != null) {
			for (final String c : numberTypes) {
				if (c.equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isBooleanClass(JsType node) {
		return "java.lang.Boolean".equals(javaClassName(node));
	}

	public final boolean unify(JsType a, JsType b, SymbolScope scope,
			boolean strict) {
		JsType a2, b2;

		// Unions are narrowed before the nullType check, so they are narrowed even when the other
		// side is null.
		if (a instanceof UnionType) {
			((UnionType) a).narrow(b);
		}
		if (b instanceof UnionType) {
			((UnionType) b).narrow(a);
		}

		if (SymbolScope.nullType.equals(a) || SymbolScope.nullType.equals(b)) {
			return true;
		}

		a2 = resolve(a);
		b2 = resolve(b);

		if (a2 == b2) {
			return true;
		}
		// Only strict calls, including the child-by-child comparison of scopes, accept Java
		// classes that stand for JavaScript primitives.
		if (strict && isAssignable(a2, b2)) {
			return true;
		}
		// Any primitive on the right is replaced by numberType before binding or comparison.
		if (SymbolScope.isPrimitiveType(b2)) {
			b2 = SymbolScope.numberType;
		}
		
		if (a2 instanceof TypeWrapper) {
			final TypeWrapper g2 = (TypeWrapper) a2;
			// Binding a wrapper to a type that contains it would create a cycle, so in that case
			// nothing is recorded but the call still succeeds.
			if (!isReachable(g2, b2, new Lisp.Cons<JsType>(b2))) {
				BindingRecorder.getInstance().record((TypeWrapper) a2, b2);
			}
			return true;
		}

		if (a2 instanceof Scope && b2 instanceof Scope) {
			// Two index-backed scopes always unify, without comparing their children.
			if (a2 instanceof IndexScope && b2 instanceof IndexScope) {
				return true;
			}

			final Scope s1 = (Scope) a2;
			final Scope s2 = (Scope) b2;

			if (s1 instanceof ImportAction) {
				((ImportAction) s1).apply(s2, scope);
			} else if (s2 instanceof ImportAction) {
				((ImportAction) s2).apply(s1, scope);
			}

			int index = 0;
			// Scopes with different child counts are treated as unified, without comparing any
			// children.
			if (s1.getChildList().size() != s2.getChildList().size()) {
				return true;
			} else {
				boolean unified = true;
				while (index < s1.getChildList().size()) {
					// Once a child pair fails, the && skips unify for the rest, so later pairs
					// record no bindings.
					unified = unified && unify(s1.getChildList().get(index), s2.getChildList().get(index), scope, true);
					index++;
				}
				return unified;
			}
		}
		if (b2 instanceof TypeWrapper) {
			// A wrapper on the right is retried with the sides swapped, non-strict, so it goes
			// through the left-wrapper binding path.
			return unify(b2, a2, scope, false);
		}

		return false;
	}
}

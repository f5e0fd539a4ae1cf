/*
 * Wraps one named symbol as a NetBeans CSL completion proposal, deriving its display text, insert
 * text, sort key and kind from a TypeInfo built over the symbol and, when a parent is given, a
 * second one over the parent scope. Whether parentheses apply is computed once into overloadState.
 * getName, getInsertPrefix and getCustomInsertTemplate all read that value, so they agree on
 * whether the symbol is treated as callable. Equality and hashing use only the descriptor's plain
 * string, so proposals for the same symbol collapse whatever their offsets or parent.
 */
package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.javascript.impl.symbols.BuiltinObjects;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;

import java.util.Collections;
import java.util.Set;

import javax.swing.ImageIcon;

import org.netbeans.modules.csl.api.CompletionProposal;
import org.netbeans.modules.csl.api.ElementHandle;
import org.netbeans.modules.csl.api.ElementKind;
import org.netbeans.modules.csl.api.HtmlFormatter;
import org.netbeans.modules.csl.api.Modifier;
import org.netbeans.modules.javascript.editing.JsElement;

/**
 * A simple completion proposal.
 */
public final class JsCompletionProposal implements CompletionProposal {
    
    /**
     * Built from name and source; every text rendering of the proposal goes through it.
     */
    private final TypeInfo descriptor;
    /**
     * Non-null exactly when parent is non-null, so getRhsHtml uses it as the test for appending
     * the parent name.
     */
    private final TypeInfo rhsDescriptor;
    private final Scope parent;
    // the name of the proposal
    private final String name;
    private final JsType source;
    private final int anchorOffset;
    private final int replaceOffset;

    public JsCompletionProposal(String name, JsType source, Scope parent, int anchorOffset, int replaceOffset) {
        this.descriptor = new TypeInfo(name, source);
        this.rhsDescriptor = parent == null ? null : new TypeInfo(parent.getName(), parent);
        this.parent = parent;
        this.name = name;
        this.source = source;
        this.anchorOffset = anchorOffset;
        this.replaceOffset = replaceOffset;
    }

    @Override
    public int getAnchorOffset() {
        return anchorOffset;
    }

    @Override
    public ElementHandle getElement() {
        return new JsElement() {

            @Override
            public String getName() {
                return name;
            }

            @Override
            public ElementKind getKind() {
                if (descriptor.isPackage()) {
                    return ElementKind.PACKAGE;
                } else if (descriptor.isConstructor()) {
                    return ElementKind.FIELD;
                } else if (descriptor.isClass()) {
                    return ElementKind.CONSTRUCTOR;
                } else if (source instanceof Scope) {
                    return ElementKind.METHOD;
                }
                return ElementKind.FIELD;
            }

            @Override
            public String getFqn() {
                return name;
            }
        };
    }
    /**
     * Integer.MIN_VALUE means not yet computed. computeParamState then sets -1 (no parentheses), 0
     * (a scope with at most one child) or 1 (a scope with more children). Its inputs are final, so
     * the cached value never goes stale.
     */
    private int overloadState = Integer.MIN_VALUE;
    /**
     * Null until isSmart first runs; the result is reused after that.
     */
    private Boolean smartCache;
    
    private boolean hasParams() {
        computeParamState();
        if (overloadState == 1) {
            return true;
        } else {
            return false;
        }
    }
    
    private void computeParamState() {
        if (overloadState != Integer.MIN_VALUE) {
            return;
        }
        overloadState = -1;
        // Packages and constructors stay at -1 and get no parentheses, even when their source is a
        // scope.
        if (descriptor.isPackage() || descriptor.isConstructor()) {
            return;
        }
        // Only a scope source can become callable; any other source also stays at -1.
        if (source instanceof Scope) {
            Scope scope = (Scope)source;
            // 0 for at most one child, 1 for more
            if (scope.getChildList().size() <= 1) {
                overloadState = 0;
            } else {
                overloadState = 1;
            }
        }
    }

    @Override
    public String getName() {
        computeParamState();
        // States 0 and 1 both append parentheses. A scope named "foo" with three children yields
        // "foo()", while a non-scope "foo" stays "foo".
        return name + ((overloadState == 0 || hasParams()) ? "()" : "");
    }

    @Override
    public String getInsertPrefix() {
        return getName();
    }

    @Override
    public String getSortText() {
        // Prefixing the parent's name makes members of the same parent sort next to each other.
        String name = descriptor.toDisplayString(false, true);
        return parent == null ? name : parent.getName() + name;
    }

    @Override
    public String getLhsHtml(HtmlFormatter formatter) {
        formatter.appendHtml(descriptor.toSignatureString(replaceOffset, true));
        return formatter.getText();
    }

    @Override
    public String getRhsHtml(HtmlFormatter formatter) {
        formatter.appendHtml(descriptor.getTypeSuffix());
        if (rhsDescriptor != null) {
            formatter.appendHtml(" (<i>" + parent.getName() + "</i>)");
        }
        return formatter.getText();
    }

    @Override
    public ElementKind getKind() {
        return getElement().getKind();
    }

    @Override
    public ImageIcon getIcon() {
        return null;
    }

    @Override
    public Set<Modifier> getModifiers() {
        return Collections.singleton(Modifier.PUBLIC);
    }

    @Override
    public boolean isSmart() {
        // Computed once: a proposal is smart unless its name is a global property or its source is
        // a standard object.
        if (smartCache == null) {
            smartCache = !BuiltinObjects.isGlobalProperty(name) && !BuiltinObjects.isStandardObject(source);
        }
        return smartCache;
    }

    @Override
    public int getSortPrioOverride() {
        // Packages get a fixed override of -1001; every other proposal returns 0.
        if (descriptor.isPackage()) {
            return -1001;
        }
        return 0;
    }
    
    @Override
    public String getCustomInsertTemplate() {
        // With more than one child, the descriptor supplies a template rendered with
        // replaceOffset. A scope with at most one child gets an empty string when replaceOffset is
        // positive. Null is returned when replaceOffset is 0 or less, or when the symbol is not
        // callable.
        if (hasParams()) {
            return descriptor.toDisplayStringWithDepth(false, false, replaceOffset);
        } else {
            if (replaceOffset > 0 && overloadState == 0) {
                return "";
            } else {
                return null;
            }
        }
    }
    
    @Override
    public boolean equals(Object o) {
        // Only the descriptors' plain strings are compared, so offsets, parent and source are
        // ignored. Any object that is not a proposal, including null, is unequal.
        if (o instanceof JsCompletionProposal) {
            if (descriptor.toPlainString().equals(((JsCompletionProposal)o).descriptor.toPlainString())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Follows equals: the plain string of the descriptor.
        return descriptor.toPlainString().hashCode();
    }
    
}

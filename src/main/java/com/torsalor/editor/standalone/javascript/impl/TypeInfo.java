/*
 * Holds a JsType, with any TypeWrapper layers stripped, plus an optional entity name, and renders
 * completion text for it. isPackage, isClass and isConstructor classify the type by marker
 * children such as "//package" and "//class" on an IndexScope, or by the scope's name.
 * buildSignature produces the name and, for non-constructor scopes, a parameter list, either as
 * HTML or as ${js-cc-N default="..."} editor template placeholders; the public display and
 * signature methods only choose its flags. getTypeSuffix and getReturnTypeString both go through
 * getFqnOrType, and typeName gives a display name for any JsType.
 */
package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.javascript.impl.symbols.IndexScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.NamedType;
import com.torsalor.editor.standalone.javascript.impl.symbols.PrototypeType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;
import com.torsalor.editor.standalone.javascript.impl.symbols.TypeWrapper;

import java.util.List;

public final class TypeInfo {
    private static String unknownRepresentation = L10N.UNKNOWN_REPRESENTATION;

    private final String name; // name of typed entity. can be null.

    private final JsType typeInfo;

    

    public TypeInfo(JsType typeInfo) {
        this(null, typeInfo);
    }
    
    public TypeInfo(String name, JsType typeInfo) {
        super();
        this.name = name;
        // Unwrapping once here lets the predicates and renderers test the type with instanceof
        // directly.
        this.typeInfo = Rule.unwrap(typeInfo);
    }


    public final boolean isPackage() {
        if (typeInfo instanceof IndexScope && ((IndexScope) typeInfo).getChild("//package") != null) {
            return true;
        }
        return false;
    }

    public final boolean isClass() {
        if (typeInfo instanceof IndexScope) {
            if (((IndexScope) typeInfo).getChild("//class") != null) {
                return true;
            }
        } else if (typeInfo instanceof Scope) {
            // A scope that is not an IndexScope counts as a class as soon as it has any child
            // name.
            return ((Scope) typeInfo).childNames().iterator().hasNext();
        }
        return false;
    }

    public final boolean isConstructor() {
        if (typeInfo instanceof PrototypeType) {
            return true;
        } else if (typeInfo instanceof Scope && ((Scope) typeInfo).getName().startsWith("objlit_")) {
            return true;
        } else if (typeInfo instanceof IndexScope && ((IndexScope) typeInfo).getChild("//class") != null) {
            // An indexed class whose type name ends with the entity name, such as name "Foo" with
            // type "a.b.Foo", is treated as a non-constructor.
            if (name != null) {
                if (typeName(typeInfo).endsWith(name)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public final String toDisplayString(boolean html, boolean parameterPlaceholders) {
        return toDisplayStringWithDepth(html, parameterPlaceholders, 0);
    }

    public final String toDisplayStringWithDepth(boolean html, boolean parameterPlaceholders, int functionDepth) {
        return buildSignature(html, parameterPlaceholders, false, functionDepth, false);
    }

    private String buildSignature(boolean html, boolean parameterPlaceholders, boolean addSpaceAfterComma, int functionDepth, boolean forceParen) {
        StringBuilder b = new StringBuilder();
        if (html && functionDepth == 0) {
            b.append("<b>");
        }
        // At depth 1 without forceParen, only the parameters are emitted, with no name and no
        // parentheses.
        if (functionDepth == 0 || forceParen) {
            b.append(name);
        }
        if (html && functionDepth == 0) {
            b.append("</b>");
        }

        
        // Template placeholder numbers start at 1 and go up by one for each parameter.
        int indexParameter = 1;
        
        // Packages, constructors and non-Scope types get no parameter list, only the name.
        if (!isPackage()) {
            if (typeInfo instanceof Scope) {
                if (!isConstructor()) {

                    // parameters
                    if (functionDepth == 0 || forceParen) {
                        b.append("(");
                    }
                    
                    if (functionDepth == 1 && html) {
                        b.append("<b>");
                    }
                    
                    Scope scope = ((Scope) typeInfo);
                    // jumpOverCount is the number of trailing children left out of the parameter
                    // list. It is 1 for functions, 0 for indexed classes, and 1 again for a
                    // non-indexed class or an indexed one whose only child is "//fakereturn".
                    // Example: a function scope with 3 children shows 2 parameters.
                    int jumpOverCount = 1;
                    if (isClass()) {
                        jumpOverCount = 0;
                        if (!(scope instanceof IndexScope) || (scope.getChildList().size() == 1 && scope.getChild("//fakereturn") != null)) {
                            jumpOverCount = 1;
                        }
                    }

                    if (parameterPlaceholders) {
                        // With 3 children and jumpOverCount 1, this appends "#2".
                        b.append("#" + (scope.getChildList().size() - jumpOverCount));
                    }
                    
                    if (scope.getChildList().size() > jumpOverCount) {
                        for (int i = 0; i < scope.getChildList().size() - jumpOverCount; ++i) {
                            boolean displayParameterName = true;
                            
                            if (!html) {
                                // In non-HTML mode each parameter becomes, for example, ${js-cc-1
                                // default="String"}.
                                b.append("${js-cc-").append(indexParameter++).append(" default=\"");
                            }
                            
                            if (scope instanceof IndexScope) {
                                IndexScope iscope = (IndexScope) scope;
                                List<String> parameterNames = iscope.getParameterNames();
                                if (parameterNames != null && parameterNames.size() > i) {
                                    String paramTypeName = parameterNames.get(i);
                                    // When the indexed scope's name list holds a primitive type
                                    // name or "_boolean" at this position,
                                    // ResolveResult.toJsTypeName of it replaces the child's type
                                    // name.
                                    if (paramTypeName != null && (ResolveResult.isPrimitiveTypeName(paramTypeName) || "_boolean".equals(paramTypeName))) {
                                        displayParameterName = false;
                                        b.append(ResolveResult.toJsTypeName(paramTypeName));
                                    }
                                }
                            }
                            
                            if (displayParameterName) {
                                b.append(typeName(scope.getChildList().get(i)));
                            }
                            
                            if (!html) {
                                b.append("\"}");
                            }
                            
                            // Commas go between parameters but not after the last; a space follows
                            // each comma only when addSpaceAfterComma is set.
                            if (i != scope.getChildList().size() - jumpOverCount - 1) {
                                b.append(",");
                                if (addSpaceAfterComma) {
                                    b.append(" ");
                                }
                            }
                        }
                    }
                    
                    if (functionDepth == 1 && html) {
                        b.append("</b>");
                    }
                    
                    if (functionDepth == 0 || forceParen) {
                        b.append(")");
                    }
                }
                
            }
        }
        
        
        return b.toString();
        
    }

    public final String toPlainString() {
        return toSignatureString(0, false);
    }

    /**
     * Always uses HTML mode with no placeholders and no space after commas; the depth and
     * forceParen values decide whether the name and parentheses appear.
     */
    public final String toSignatureString(int functionDepth, boolean forceParen) {
        return buildSignature(true, false, false, functionDepth, forceParen);
    }

    public final String getTypeSuffix() {
        if (isPackage()) {
            return "";
        }

        // Packages and classes that are not constructors get no suffix.
        if (isClass() && !isConstructor()) {
            return "";
        }
        
        String typeNameString = getFqnOrType(false);
        // A null name shows as a bold empty-set sign, and an empty name as nothing. Lambda and
        // "objlit_unknown" names map to localized texts, unknown names to the bold unknown marker,
        // and anything else to ": " plus the name.
        if (typeNameString == null) {
            return ": <b>\u2205</b>";
        } else if (typeNameString.length() == 0) {
            return typeNameString;
        } else if (typeNameString.startsWith(Scope.LAMBDA_PREFIX)) {
            return L10N.TypeInfoFunction;

        } else if (typeNameString.startsWith(NamedType.UNKNOWN_PREFIX)) {
            return ": <b>" + unknownRepresentation + "</b>";
        } else if (typeNameString.startsWith("objlit_unknown")) {
            return L10N.TypeInfoObjectLiteral;
        } else {
            return ": " + typeNameString;
        }
    }

    public static String typeName(JsType type) {
        // the type may be wrapped several levels deep

        while (true) {

            type = Rule.unwrap(type);

            if (type == null) {
                return null;
            } else if (type instanceof Scope) {
                // A NamedType under "//fqn" gives the qualified name and takes precedence over the
                // scope's own name.
                JsType fqn = ((Scope) type).getChild("//fqn");

                if (fqn instanceof NamedType) {
                    return ((NamedType) fqn).getName();
                }

                String scopeName = ((Scope) type).getName();

                String elTypeName;
                // An Array scope with a child "1" renders as the element's name plus "[]", for
                // example "String[]"; if the element name is null, the scope name is used instead.
                if ("Array".equals(scopeName)) {
                    
                    JsType child = ((Scope) type).getChild("1");
                    
                    if (child != null) {
                        elTypeName = typeName(child);
                        
                        if (elTypeName != null) {
                            return elTypeName + "[]";
                        }
                    }
                }

                if (scopeName.startsWith(Scope.LAMBDA_PREFIX)) {
                    return L10N.TypeInfoFunctionLambda;
                } else {
                    return scopeName;
                }
            } else if (type instanceof TypeWrapper) {
                type = ((TypeWrapper) type).getWrapped();
                continue;
            } else if (type instanceof NamedType) {
                // Unknown named types all render as the shared unknown representation.
                if (!type.isUnknown()) {
                    return ((NamedType) type).getName();
                } else {
                    return unknownRepresentation;
                }
            } else {
                return type.toString();
            }
        }
    }

    public final String getReturnTypeString() {
        return getFqnOrType(true);
    }

    /**
     * With elaborateFunctionTypes set, an indexed function renders as a qualified name with its
     * parameters; otherwise it renders as its return type's name.
     */
    private String getFqnOrType(boolean elaborateFunctionTypes) {
        if (isPackage()) {
            return typeName(typeInfo);
        } else if (typeInfo instanceof Scope) {

            Scope scopeType = (Scope) typeInfo;
            
            if (isConstructor()) { // hide constructor signature
                return typeName(scopeType);
            } else {
                if (scopeType.getChildList().size() > 0) {
                    
                    if (elaborateFunctionTypes && scopeType instanceof IndexScope) {
                        IndexScope iScopeType = (IndexScope) scopeType;
                        String fqn = iScopeType.getFqn();
                        
                        // The last dot becomes '#', so "a.b.foo" becomes "a.b#foo"; a name with no
                        // dot is left as it is.
                        int lastIndexOf = fqn.lastIndexOf(".");
                        if (lastIndexOf != -1) {
                            char[] fqnChars = fqn.toCharArray();
                            fqnChars[lastIndexOf] = '#';
                            
                            fqn = new String(fqnChars);
                        }
                        
                        String signature = buildSignature(true, false, true, 0, false);
                        // The signature starts with the bold entity name, so cutting at the first
                        // "(" keeps only the parameter part. This gives, for example,
                        // "a.b#foo(String, Number)", with spaces added after the commas.
                        int indexOf = signature.indexOf("(");
                        
                        if (indexOf != -1) {
                            fqn += signature.substring(indexOf);
                        }
                        
                        return fqn;
                        
                    } else {
                        // Non-index function scopes report their return type's name. Scopes
                        // without children give null.
                        return typeName(scopeType.getReturnType());
                    }
                    
                } else {
                    // A function scope with no children gives null, which getTypeSuffix shows as
                    // the empty-set sign.
                    return null;
                }
            }
        } else if (typeInfo instanceof NamedType && !typeInfo.isUnknown()) {
            // Only known named types yield a name here; unknown named types and any other type
            // yield null.
            return ((NamedType) typeInfo).getName();
        } else {
            return null;
        }
    }    
}

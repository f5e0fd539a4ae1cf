/*
 * Builds a fixed table of JavaScript built-in objects and global functions as Scope trees and
 * registers them in a SymbolScope for symbol lookup and completion. The static initializer builds
 * most entries once, at class load, and links them to each other: Object's members point back to
 * Object, Function holds the arguments scope, and RegExp.exec yields the Array scope. Because of
 * these links, the order of its assignments matters. initStandardObjects then passes those shared
 * instances to declareBuiltin for each scope it is given, and builds Number and String on its
 * first run. isGlobalProperty and isStandardObject let other code ask whether a name or a type
 * belongs to this table.
 */
package com.torsalor.editor.standalone.javascript.impl.symbols;

import com.torsalor.editor.standalone.javascript.impl.CompletionSession;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds the built-ins only as static state, and nothing in this class creates an instance of it.
 * The static block sets most fields once, and later code only reads them. A putChild on one of
 * these objects after class load changes the object that every later declareBuiltin call receives.
 */
public final class BuiltinObjects {
    /**
     * Root of the graph: other entries use it as the generic object type in their signatures. It
     * is also its own constructor and prototype child, so the graph has cycles.
     * createArrayPrototype reads this field, so it must be assigned before that method runs.
     */
    private static Scope objectPrototype;
    /**
     * Array scope made at class load, with the size parameter. createArrayPrototype can make more,
     * but only this instance is declared by initStandardObjects and listed by isStandardObject.
     */
    private static final Scope arrayPrototype;
    private static final Scope datePrototype;
    private static final Scope mathObject;
    /**
     * Null until the first initStandardObjects call builds it; isStandardObject holds a null entry
     * in its place before then.
     */
    private static Scope numberPrototype;
    private static final Scope regExpPrototype;
    /**
     * Null until the first initStandardObjects call, which sets it to the object returned by
     * SymbolScope.getStringType and adds the String members to that object.
     */
    private static Scope stringPrototype;
    private static final Scope iteratorPrototype;
    /**
     * Must be assigned before argumentsPrototype, because createArgumentsPrototype stores this
     * field as the callee member.
     */
    private static final Scope functionPrototype;
    /**
     * Reached only as the arguments child of functionPrototype: initStandardObjects does not
     * declare it directly, and isStandardObject does not list it.
     */
    private static final Scope argumentsPrototype;

    /**
     * Global functions modelled as bare FunctionTypes: each has a signature list and no children
     * of its own.
     */
    private static final Scope decodeUriFunction;
    private static final Scope decodeUriComponentFunction;
    private static final Scope encodeUriFunction;
    private static final Scope encodeUriComponentFunction;
    private static final Scope evalFunction;
    private static final Scope isFiniteFunction;
    private static final Scope isNaNFunction;
    private static final Scope parseFloatFunction;
    private static final Scope parseIntFunction;

    private static final Scope errorPrototype;
    /**
     * Public, but initStandardObjects never passes it to declareBuiltin and isStandardObject does
     * not list it. It holds Error's members as they were when they were copied at class load, plus
     * javaException and rhinoException.
     */
    public static final Scope errorWrapperPrototype;
    private static final Scope evalErrorPrototype;
    private static final Scope rangeErrorPrototype;
    private static final Scope referenceErrorPrototype;
    private static final Scope syntaxErrorPrototype;
    private static final Scope typeErrorPrototype;
    private static final Scope uriErrorPrototype;

    private static final Scope escapeFunction;
    private static final Scope unescapeFunction;
    private static final Scope unevalFunction;

    /**
     * Host error types and host functions declared alongside the ECMAScript ones. The error types
     * have empty lists and no members, while getClass, JavaAdapter and JavaImporter have lists
     * that begin with nullType.
     */
    private static final Scope conversionErrorPrototype;
    private static final Scope internalErrorPrototype;
    private static final Scope javaExceptionPrototype;
    private static final Scope stopIterationPrototype;
    private static final Scope getClassFunction;
    private static final Scope javaAdapterFunction;
    private static final Scope javaImporterFunction;

    /**
     * Declared last by initStandardObjects; it takes a string, and isStandardObject lists it among
     * the functions.
     */
    private static final Scope printFunction;

    static {
        // ECMAScript defines these:
        objectPrototype = new FunctionType("Object", Collections.<JsType>emptyList());
        // Object names itself as its constructor here and as its prototype further down, so the
        // graph is cyclic from its first member on.
        objectPrototype.putChild("constructor", objectPrototype);
        // Judging by entries such as toString (one string type) and hasOwnProperty (string,
        // boolean), each list here gives the parameter types and ends with the result type.
        objectPrototype.putChild("hasOwnProperty", new FunctionType("hasOwnProperty", Arrays.asList(SymbolScope.getStringType(), SymbolScope.booleanType)));
        // isPrototypeOf can use objectPrototype in its own list because the field was assigned
        // just above; every later use in this block relies on the same ordering.
        objectPrototype.putChild("isPrototypeOf", new FunctionType("isPrototypeOf", Arrays.asList(objectPrototype, SymbolScope.booleanType)));
        objectPrototype.putChild("propertyIsEnumerable", new FunctionType("propertyIsEnumerable", Arrays.asList(objectPrototype, SymbolScope.booleanType)));
        objectPrototype.putChild("prototype", objectPrototype);
        objectPrototype.putChild("toLocaleString", new FunctionType("toLocaleString", Arrays.asList(SymbolScope.getStringType())));
        objectPrototype.putChild("toSource", new FunctionType("toSource", Arrays.asList(SymbolScope.getStringType())));
        objectPrototype.putChild("toString", new FunctionType("toString", Arrays.asList(SymbolScope.getStringType())));
        objectPrototype.putChild("valueOf", new FunctionType("valueOf", Arrays.asList(objectPrototype)));
        // The legacy accessor helpers take a property name and an object. The define pair ends in
        // void, and the lookup pair ends in the object type.
        objectPrototype.putChild("__defineGetter__", new FunctionType("__defineGetter__", Arrays.asList(SymbolScope.getStringType(), objectPrototype, SymbolScope.voidType)));
        objectPrototype.putChild("__defineSetter__", new FunctionType("__defineSetter__", Arrays.asList(SymbolScope.getStringType(), objectPrototype, SymbolScope.voidType)));
        objectPrototype.putChild("__lookupGetter__", new FunctionType("__lookupGetter__", Arrays.asList(SymbolScope.getStringType(), objectPrototype)));
        objectPrototype.putChild("__lookupSetter__", new FunctionType("__lookupSetter__", Arrays.asList(SymbolScope.getStringType(), objectPrototype)));
        // Must follow the Object members, because createArrayPrototype reads objectPrototype for
        // most Array signatures. Passing true puts a number before void, so the constructor list
        // is (number, void).
        arrayPrototype = createArrayPrototype(true);

        // Date gets an empty constructor list. now, parse and UTC sit in the same child table as
        // the instance getters and setters.
        datePrototype = new FunctionType("Date", Collections.<JsType>emptyList());
        datePrototype.putChild("now", new FunctionType("now", Arrays.asList(SymbolScope.voidType)));
        datePrototype.putChild("parse", new FunctionType("parse", Arrays.asList(SymbolScope.getStringType(), SymbolScope.numberType)));
        // UTC lists eight numbers: seven parameters for the date and time parts, then the number
        // result.
        datePrototype.putChild("UTC", new FunctionType("UTC", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType, SymbolScope.numberType, SymbolScope.numberType, SymbolScope.numberType, SymbolScope.numberType, SymbolScope.numberType, SymbolScope.numberType)));
        datePrototype.putChild("getDate", new FunctionType("getDate", Arrays.asList(SymbolScope.numberType)));
        datePrototype.putChild("getDay", new FunctionType("getDay", Arrays.asList(SymbolScope.numberType)));
        datePrototype.putChild("getFullYear", new FunctionType("getFullYear", Arrays.asList(SymbolScope.numberType)));
        datePrototype.putChild("getHours", new FunctionType("getHours", Arrays.asList(SymbolScope.numberType)));
        datePrototype.putChild("getMilliseconds", new FunctionType("getMilliseconds", Arrays.asList(SymbolScope.numberType)));
        datePrototype.putChild("getMinutes", new FunctionType("getMinutes", Arrays.asList(SymbolScope.numberType)));
        datePrototype.putChild("getMonth", new FunctionType("getMonth", Arrays.asList(SymbolScope.numberType)));
        datePrototype.putChild("getSeconds", new FunctionType("getSeconds", Arrays.asList(SymbolScope.numberType)));
        datePrototype.putChild("getTime", new FunctionType("getTime", Arrays.asList(SymbolScope.numberType)));
        datePrototype.putChild("getTimezoneOffset", new FunctionType("getTimezoneOffset", Arrays.asList(SymbolScope.numberType)));
        datePrototype.putChild("getUTCDate", new FunctionType("getUTCDate", Arrays.asList(SymbolScope.numberType)));
        datePrototype.putChild("getUTCDay", new FunctionType("getUTCDay", Arrays.asList(SymbolScope.numberType)));
        datePrototype.putChild("getUTCFullYear", new FunctionType("getUTCFullYear", Arrays.asList(SymbolScope.numberType)));
        datePrototype.putChild("getUTCHours", new FunctionType("getUTCHours", Arrays.asList(SymbolScope.numberType)));
        datePrototype.putChild("getUTCMilliseconds", new FunctionType("getUTCMilliseconds", Arrays.asList(SymbolScope.numberType)));
        datePrototype.putChild("getUTCMinutes", new FunctionType("getUTCMinutes", Arrays.asList(SymbolScope.numberType)));
        datePrototype.putChild("getUTCMonth", new FunctionType("getUTCMonth", Arrays.asList(SymbolScope.numberType)));
        datePrototype.putChild("getUTCSeconds", new FunctionType("getUTCSeconds", Arrays.asList(SymbolScope.numberType)));
        datePrototype.putChild("getYear", new FunctionType("getYear", Arrays.asList(SymbolScope.numberType)));
        // Setters end in void, and the extra numbers before it cover the optional parts. For
        // example, setHours lists four numbers, for hours, minutes, seconds and milliseconds.
        datePrototype.putChild("setDate", new FunctionType("setDate", Arrays.asList(SymbolScope.numberType, SymbolScope.voidType)));
        datePrototype.putChild("setFullYear", new FunctionType("setFullYear", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType, SymbolScope.numberType, SymbolScope.voidType)));
        datePrototype.putChild("setHours", new FunctionType("setHours", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType, SymbolScope.numberType, SymbolScope.numberType, SymbolScope.voidType)));
        datePrototype.putChild("setMilliseconds", new FunctionType("setMilliseconds", Arrays.asList(SymbolScope.numberType, SymbolScope.voidType)));
        datePrototype.putChild("setMinutes", new FunctionType("setMinutes", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType, SymbolScope.numberType, SymbolScope.voidType)));
        datePrototype.putChild("setMonth", new FunctionType("setMonth", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType, SymbolScope.voidType)));
        datePrototype.putChild("setSeconds", new FunctionType("setSeconds", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType, SymbolScope.voidType)));
        datePrototype.putChild("setTime", new FunctionType("setTime", Arrays.asList(SymbolScope.numberType, SymbolScope.voidType)));
        datePrototype.putChild("setUTCDate", new FunctionType("setUTCDate", Arrays.asList(SymbolScope.numberType, SymbolScope.voidType)));
        datePrototype.putChild("setUTCFullYear", new FunctionType("setUTCFullYear", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType, SymbolScope.numberType, SymbolScope.voidType)));
        datePrototype.putChild("setUTCHours", new FunctionType("setUTCHours", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType, SymbolScope.numberType, SymbolScope.numberType, SymbolScope.voidType)));
        datePrototype.putChild("setUTCMilliseconds", new FunctionType("setUTCMilliseconds", Arrays.asList(SymbolScope.numberType, SymbolScope.voidType)));
        datePrototype.putChild("setUTCMinutes", new FunctionType("setUTCMinutes", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType, SymbolScope.numberType, SymbolScope.voidType)));
        datePrototype.putChild("setUTCMonth", new FunctionType("setUTCMonth", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType, SymbolScope.voidType)));
        datePrototype.putChild("setUTCSeconds", new FunctionType("setUTCSeconds", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType, SymbolScope.voidType)));
        datePrototype.putChild("setYear", new FunctionType("setYear", Arrays.asList(SymbolScope.numberType, SymbolScope.voidType)));
        datePrototype.putChild("toDateString", new FunctionType("toDateString", Arrays.asList(SymbolScope.getStringType())));
        datePrototype.putChild("toGMTString", new FunctionType("toGMTString", Arrays.asList(SymbolScope.getStringType())));
        datePrototype.putChild("toLocaleDateString", new FunctionType("toLocaleDateString", Arrays.asList(SymbolScope.getStringType())));
        datePrototype.putChild("toLocaleString", new FunctionType("toLocaleString", Arrays.asList(SymbolScope.getStringType())));
        datePrototype.putChild("toLocaleTimeString", new FunctionType("toLocaleTimeString", Arrays.asList(SymbolScope.getStringType())));
        datePrototype.putChild("toTimeString", new FunctionType("toTimeString", Arrays.asList(SymbolScope.getStringType())));
        datePrototype.putChild("toSource", new FunctionType("toSource", Arrays.asList(SymbolScope.getStringType())));
        datePrototype.putChild("toString", new FunctionType("toString", Arrays.asList(SymbolScope.getStringType())));
        datePrototype.putChild("toUTCString", new FunctionType("toUTCString", Arrays.asList(SymbolScope.getStringType())));
        datePrototype.putChild("valueOf", new FunctionType("valueOf", Arrays.asList(SymbolScope.numberType)));
        // Math is not a constructor, yet it uses the same FunctionType with an empty list. Its
        // constants are plain number children rather than functions.
        mathObject = new FunctionType("Math", Collections.<JsType>emptyList());
        mathObject.putChild("E", SymbolScope.numberType);
        mathObject.putChild("LN10", SymbolScope.numberType);
        mathObject.putChild("LN2", SymbolScope.numberType);
        mathObject.putChild("LOG10E", SymbolScope.numberType);
        mathObject.putChild("LOG2E", SymbolScope.numberType);
        mathObject.putChild("PI", SymbolScope.numberType);
        mathObject.putChild("SQRT1_2", SymbolScope.numberType);
        mathObject.putChild("SQRT2", SymbolScope.numberType);
        // One-argument functions list (number, number): one parameter and the number result.
        // atan2, max, min and pow list a third number for their second parameter.
        mathObject.putChild("abs", new FunctionType("abs", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType)));
        mathObject.putChild("acos", new FunctionType("acos", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType)));
        mathObject.putChild("asin", new FunctionType("asin", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType)));
        mathObject.putChild("atan", new FunctionType("atan", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType)));
        mathObject.putChild("atan2", new FunctionType("atan2", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType, SymbolScope.numberType)));
        mathObject.putChild("ceil", new FunctionType("ceil", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType)));
        mathObject.putChild("cos", new FunctionType("cos", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType)));
        mathObject.putChild("exp", new FunctionType("exp", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType)));
        mathObject.putChild("floor", new FunctionType("floor", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType)));
        mathObject.putChild("log", new FunctionType("log", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType)));
        mathObject.putChild("max", new FunctionType("max", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType, SymbolScope.numberType)));
        mathObject.putChild("min", new FunctionType("min", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType, SymbolScope.numberType)));
        mathObject.putChild("pow", new FunctionType("pow", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType, SymbolScope.numberType)));
        mathObject.putChild("random", new FunctionType("random", Arrays.asList(SymbolScope.numberType)));
        mathObject.putChild("round", new FunctionType("round", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType)));
        mathObject.putChild("sin", new FunctionType("sin", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType)));
        mathObject.putChild("sqrt", new FunctionType("sqrt", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType)));
        mathObject.putChild("tan", new FunctionType("tan", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType)));
        // Must come after arrayPrototype is set, because createRegExpPrototype reads that field
        // for exec. Passing true gives the constructor list (string, string, void).
        regExpPrototype = createRegExpPrototype(true);


        // The Iterator constructor lists (object, boolean, void). next returns the generic object
        // type.
        iteratorPrototype = new FunctionType("Iterator", Arrays.asList(objectPrototype, SymbolScope.booleanType, SymbolScope.voidType));
        iteratorPrototype.putChild("next", new FunctionType("next", Arrays.asList(objectPrototype)));
        // Assigned before createArgumentsPrototype runs. If the two lines were swapped, that call
        // would read this field while it is still null and store null as callee.
        functionPrototype = new FunctionType("Function", Arrays.asList(objectPrototype, SymbolScope.getStringType(), SymbolScope.voidType));
        argumentsPrototype = createArgumentsPrototype();
        // Members are added only after argumentsPrototype exists, so that the arguments child can
        // be attached. apply takes the Array scope for its argument list.
        functionPrototype.putChild("apply", new FunctionType("apply", Arrays.asList(objectPrototype, arrayPrototype, SymbolScope.voidType)));
        functionPrototype.putChild("arguments", argumentsPrototype);
        functionPrototype.putChild("arity", SymbolScope.numberType);
        functionPrototype.putChild("call", new FunctionType("call", Arrays.asList(objectPrototype, objectPrototype, SymbolScope.voidType)));
        functionPrototype.putChild("length", SymbolScope.numberType);
        functionPrototype.putChild("name", SymbolScope.getStringType());
        functionPrototype.putChild("toSource", new FunctionType("toSource", Arrays.asList(SymbolScope.getStringType())));
        functionPrototype.putChild("toString", new FunctionType("toString", Arrays.asList(SymbolScope.getStringType())));
        functionPrototype.putChild("valueOf", new FunctionType("valueOf", Arrays.asList(SymbolScope.getStringType())));
        // Each global function gets a signature only. The first entries are arguments and the last
        // is the result, so parseInt lists (string, number, number) for the input, the radix and
        // the result.
        decodeUriFunction = new FunctionType("decodeURI", Arrays.asList(SymbolScope.getStringType(), SymbolScope.getStringType()));
        decodeUriComponentFunction = new FunctionType("decodeURIComponent", Arrays.asList(SymbolScope.getStringType(), SymbolScope.getStringType()));
        encodeUriFunction = new FunctionType("encodeURI", Arrays.asList(SymbolScope.getStringType(), SymbolScope.getStringType()));
        encodeUriComponentFunction = new FunctionType("encodeURIComponent", Arrays.asList(SymbolScope.getStringType(), SymbolScope.getStringType()));
        evalFunction = new FunctionType("eval", Arrays.asList(SymbolScope.getStringType(), SymbolScope.getStringType()));
        isFiniteFunction = new FunctionType("isFinite", Arrays.asList(SymbolScope.numberType, SymbolScope.booleanType));
        isNaNFunction = new FunctionType("isNaN", Arrays.asList(SymbolScope.numberType, SymbolScope.booleanType));
        parseFloatFunction = new FunctionType("parseFloat", Arrays.asList(SymbolScope.getStringType(), SymbolScope.numberType));
        parseIntFunction = new FunctionType("parseInt", Arrays.asList(SymbolScope.getStringType(), SymbolScope.numberType, SymbolScope.numberType));
        // Error carries the common members; its subtypes below get none, and nothing in this file
        // links them to it.
        errorPrototype = new FunctionType("Error", Collections.<JsType>emptyList());
        errorPrototype.putChild("description", SymbolScope.getStringType());
        errorPrototype.putChild("fileName", SymbolScope.getStringType());
        errorPrototype.putChild("message", SymbolScope.getStringType());
        errorPrototype.putChild("name", SymbolScope.getStringType());
        errorPrototype.putChild("lineNumber", SymbolScope.numberType);
        errorPrototype.putChild("toSource", new FunctionType("toSource", Arrays.asList(SymbolScope.getStringType())));
        errorPrototype.putChild("toString", new FunctionType("toString", Arrays.asList(SymbolScope.getStringType())));
        // ErrorTypeWrapper starts as a copy of Error's member table as it stands at this point. A
        // member added to errorPrototype after this loop would not appear in the wrapper.
        errorWrapperPrototype = new FunctionType("ErrorTypeWrapper", Collections.<JsType>emptyList());
        for (String name : errorPrototype.childNames()) {
            errorWrapperPrototype.putChild(name, errorPrototype.getChild(name));
        }
        // These two members exist only on the wrapper and are typed as the generic object.
        errorWrapperPrototype.putChild("javaException", objectPrototype);
        errorWrapperPrototype.putChild("rhinoException", objectPrototype);
        // The standard error subtypes are bare scopes with empty lists and no members of their
        // own.
        evalErrorPrototype = new FunctionType("EvalError", Collections.<JsType>emptyList());
        rangeErrorPrototype = new FunctionType("RangeError", Collections.<JsType>emptyList());
        referenceErrorPrototype = new FunctionType("ReferenceError", Collections.<JsType>emptyList());
        syntaxErrorPrototype = new FunctionType("SyntaxError", Collections.<JsType>emptyList());
        typeErrorPrototype = new FunctionType("TypeError", Collections.<JsType>emptyList());
        uriErrorPrototype = new FunctionType("URIError", Collections.<JsType>emptyList());
        // escape and unescape map string to string; uneval maps the generic object to a string.
        escapeFunction = new FunctionType("escape", Arrays.asList(SymbolScope.getStringType(), SymbolScope.getStringType()));
        unescapeFunction = new FunctionType("unescape", Arrays.asList(SymbolScope.getStringType(), SymbolScope.getStringType()));
        unevalFunction = new FunctionType("uneval", Arrays.asList(objectPrototype, SymbolScope.getStringType()));
        conversionErrorPrototype = new FunctionType("ConversionError", Collections.<JsType>emptyList());
        internalErrorPrototype = new FunctionType("InternalError", Collections.<JsType>emptyList());
        javaExceptionPrototype = new FunctionType("JavaException", Collections.<JsType>emptyList());
        stopIterationPrototype = new FunctionType("StopIteration", Collections.<JsType>emptyList());
        // The host functions take nullType as their first entry, and JavaAdapter also takes the
        // generic object before its void result.
        getClassFunction = new FunctionType("getClass", Arrays.asList(SymbolScope.nullType, SymbolScope.voidType));
        javaAdapterFunction = new FunctionType("JavaAdapter", Arrays.asList(SymbolScope.nullType, objectPrototype, SymbolScope.voidType));
        javaImporterFunction = new FunctionType("JavaImporter", Arrays.asList(SymbolScope.nullType, SymbolScope.voidType));
        // print takes a string and ends in void.
        printFunction = new FunctionType("print", Arrays.asList(SymbolScope.getStringType(), SymbolScope.voidType));
    }

    /**
     * Registers every built-in in the given scope. It may run for many scopes, and declareBuiltin is handed
     * the same shared instances each time. Number and String are the only types built here rather
     * than at class load, on the first call; until then numberPrototype and stringPrototype are
     * null.
     */
    public static void initStandardObjects(SymbolScope scope, CompletionSession context) {
        // Declares the instances built at class load. Number is declared further down, after the
        // null check that builds it on the first call.
        scope.declareBuiltin(arrayPrototype);
        scope.declareBuiltin(datePrototype);
        scope.declareBuiltin(functionPrototype);
        scope.declareBuiltin(iteratorPrototype);
        scope.declareBuiltin(mathObject);
        // Number is built on the first call only, and every later call hands declareBuiltin the same scope.
        if (numberPrototype == null) {
            // Number gets its constants as number children and its conversion methods as
            // functions. toString lists (number, string), where the number is the radix.
            numberPrototype = new FunctionType("Number", Collections.<JsType>emptyList());
            numberPrototype.putChild("MAX_VALUE", SymbolScope.numberType);
            numberPrototype.putChild("MIN_VALUE", SymbolScope.numberType);
            numberPrototype.putChild("NEGATIVE_INFINITY", SymbolScope.numberType);
            numberPrototype.putChild("NaN", SymbolScope.numberType);
            numberPrototype.putChild("POSITIVE_INFINITY", SymbolScope.numberType);
            numberPrototype.putChild("toExponential", new FunctionType("toExponential", Arrays.asList(SymbolScope.numberType, SymbolScope.getStringType())));
            numberPrototype.putChild("toFixed", new FunctionType("toFixed", Arrays.asList(SymbolScope.numberType, SymbolScope.getStringType())));
            numberPrototype.putChild("toLocaleString", new FunctionType("toLocaleString", Arrays.asList(SymbolScope.getStringType())));
            numberPrototype.putChild("toPrecision", new FunctionType("toPrecision", Arrays.asList(SymbolScope.numberType, SymbolScope.getStringType())));
            numberPrototype.putChild("toSource", new FunctionType("toSource", Arrays.asList(SymbolScope.getStringType())));
            numberPrototype.putChild("toString", new FunctionType("toString", Arrays.asList(SymbolScope.numberType, SymbolScope.getStringType())));
            numberPrototype.putChild("valueOf", new FunctionType("valueOf", Arrays.asList(SymbolScope.numberType)));
        }
        scope.declareBuiltin(numberPrototype);
        scope.declareBuiltin(objectPrototype);
        scope.declareBuiltin(regExpPrototype);
        // String members are added on the first call only. Every later call hands declareBuiltin the same
        // scope.
        if (stringPrototype == null) {
            // The cast requires getStringType to return a Scope. The String members are added to
            // that object itself rather than to a new FunctionType, so they appear wherever that
            // same object is reached.
            stringPrototype = (Scope) SymbolScope.getStringType();
            stringPrototype.putChild("charAt", new FunctionType("charAt", Arrays.asList(SymbolScope.numberType, SymbolScope.getStringType())));
            stringPrototype.putChild("charCodeAt", new FunctionType("charCodeAt", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType)));
            stringPrototype.putChild("concat", new FunctionType("concat", Arrays.asList(SymbolScope.getStringType(), SymbolScope.getStringType())));
            stringPrototype.putChild("equals", new FunctionType("equals", Arrays.asList(SymbolScope.getStringType(), SymbolScope.booleanType)));
            stringPrototype.putChild("equalsIgnoreCase", new FunctionType("equalsIgnoreCase", Arrays.asList(SymbolScope.getStringType(), SymbolScope.booleanType)));
            // fromCharCode sits among the instance members, the same way Date keeps now and parse.
            stringPrototype.putChild("fromCharCode", new FunctionType("fromCharCode", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType, SymbolScope.getStringType())));
            stringPrototype.putChild("indexOf", new FunctionType("indexOf", Arrays.asList(SymbolScope.getStringType(), SymbolScope.numberType, SymbolScope.numberType)));
            stringPrototype.putChild("lastIndexOf", new FunctionType("lastIndexOf", Arrays.asList(SymbolScope.getStringType(), SymbolScope.numberType, SymbolScope.numberType)));
            stringPrototype.putChild("length", SymbolScope.numberType);
            stringPrototype.putChild("localeCompare", new FunctionType("localeCompare", Arrays.asList(SymbolScope.getStringType(), SymbolScope.numberType)));
            // match and split yield the Array scope built at class load. search takes the RegExp
            // scope, while replace takes and returns a string.
            stringPrototype.putChild("match", new FunctionType("match", Arrays.asList(SymbolScope.getStringType(), arrayPrototype)));
            stringPrototype.putChild("replace", new FunctionType("replace", Arrays.asList(SymbolScope.getStringType(), SymbolScope.getStringType())));
            stringPrototype.putChild("search", new FunctionType("search", Arrays.asList(regExpPrototype, SymbolScope.numberType)));
            stringPrototype.putChild("slice", new FunctionType("slice", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType, SymbolScope.getStringType())));
            stringPrototype.putChild("split", new FunctionType("split", Arrays.asList(SymbolScope.getStringType(), SymbolScope.numberType, arrayPrototype)));
            stringPrototype.putChild("substr", new FunctionType("substr", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType, SymbolScope.getStringType())));
            stringPrototype.putChild("substring", new FunctionType("substring", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType, SymbolScope.getStringType())));
            stringPrototype.putChild("toLowerCase", new FunctionType("toLowerCase", Arrays.asList(SymbolScope.getStringType())));
            stringPrototype.putChild("toLocaleLowerCase", new FunctionType("toLocaleLowerCase", Arrays.asList(SymbolScope.getStringType())));
            stringPrototype.putChild("toSource", new FunctionType("toSource", Arrays.asList(SymbolScope.getStringType())));
            stringPrototype.putChild("toUpperCase", new FunctionType("toUpperCase", Arrays.asList(SymbolScope.getStringType())));
            stringPrototype.putChild("toLocaleUpperCase", new FunctionType("toLocaleUpperCase", Arrays.asList(SymbolScope.getStringType())));
            stringPrototype.putChild("trim", new FunctionType("trim", Arrays.asList(SymbolScope.getStringType())));
            stringPrototype.putChild("valueOf", new FunctionType("valueOf", Arrays.asList(SymbolScope.getStringType())));
        }
        // Placed after the null check, so stringPrototype is set by the time it is declared.
        scope.declareBuiltin(stringPrototype);
        scope.declareBuiltin(decodeUriFunction);
        scope.declareBuiltin(decodeUriComponentFunction);
        scope.declareBuiltin(encodeUriFunction);
        scope.declareBuiltin(encodeUriComponentFunction);
        scope.declareBuiltin(evalFunction);
        scope.declareBuiltin(isFiniteFunction);
        scope.declareBuiltin(isNaNFunction);
        scope.declareBuiltin(parseFloatFunction);
        scope.declareBuiltin(parseIntFunction);
        // Infinity and NaN are declared as variables, not builtins. declareTypeAt gets a fresh
        // name from the session and position 0, 0, and its result goes to isAssignable together
        // with numberType. The returned boolean is not used.
        scope.isAssignable(scope.declareTypeAt("Infinity", context.newVariableName(), 0, 0), SymbolScope.numberType);
        scope.isAssignable(scope.declareTypeAt("NaN", context.newVariableName(), 0, 0), SymbolScope.numberType);
        // The error types follow; errorWrapperPrototype is not declared here.
        scope.declareBuiltin(errorPrototype);
        scope.declareBuiltin(evalErrorPrototype);
        scope.declareBuiltin(rangeErrorPrototype);
        scope.declareBuiltin(referenceErrorPrototype);
        scope.declareBuiltin(syntaxErrorPrototype);
        scope.declareBuiltin(typeErrorPrototype);
        scope.declareBuiltin(uriErrorPrototype);
        scope.declareBuiltin(escapeFunction);
        scope.declareBuiltin(unescapeFunction);
        scope.declareBuiltin(unevalFunction);
        scope.declareBuiltin(conversionErrorPrototype);
        scope.declareBuiltin(internalErrorPrototype);
        scope.declareBuiltin(javaExceptionPrototype);
        scope.declareBuiltin(stopIterationPrototype);
        scope.declareBuiltin(getClassFunction);
        scope.declareBuiltin(javaAdapterFunction);
        scope.declareBuiltin(javaImporterFunction);
        // Special variables!
        scope.declareTypeAt("global", context.newVariableName(), 0, 0);
        scope.declareBuiltin(printFunction);
    }

    /**
     * Builds a fresh Array scope on each call. With createSize true the constructor list is
     * (number, void), and with false it is just (void). It reads the static objectPrototype, so
     * inside the static block it may only run after that field is set.
     */
    public static Scope createArrayPrototype(boolean createSize) {
        List<JsType> constructorParams = new ArrayList<>();
        if (createSize) {
            constructorParams.add(SymbolScope.numberType);
        }
        constructorParams.add(SymbolScope.voidType);
        // This local shadows the static field of the same name. The field is neither read nor
        // changed here.
        Scope arrayPrototype = new FunctionType("Array", constructorParams);
        arrayPrototype.putChild("concat", new FunctionType("concat", Arrays.asList(objectPrototype, objectPrototype, objectPrototype, SymbolScope.voidType)));
        arrayPrototype.putChild("every", new FunctionType("every", Arrays.asList(objectPrototype, objectPrototype, SymbolScope.booleanType)));
        arrayPrototype.putChild("filter", new FunctionType("filter", Arrays.asList(objectPrototype, objectPrototype, SymbolScope.booleanType)));
        arrayPrototype.putChild("forEach", new FunctionType("forEach", Arrays.asList(objectPrototype, objectPrototype, SymbolScope.voidType)));
        // index and length are plain number children, not functions.
        arrayPrototype.putChild("index", SymbolScope.numberType);
        arrayPrototype.putChild("indexOf", new FunctionType("indexOf", Arrays.asList(objectPrototype, SymbolScope.numberType, SymbolScope.numberType)));
        arrayPrototype.putChild("join", new FunctionType("join", Arrays.asList(SymbolScope.getStringType(), SymbolScope.getStringType())));
        arrayPrototype.putChild("lastIndexOf", new FunctionType("lastIndexOf", Arrays.asList(objectPrototype, objectPrototype, SymbolScope.numberType)));
        arrayPrototype.putChild("length", SymbolScope.numberType);
        // map, reduce and reduceRight list three object types, so their result is the generic
        // object rather than the Array scope.
        arrayPrototype.putChild("map", new FunctionType("map", Arrays.asList(objectPrototype, objectPrototype, objectPrototype)));
        arrayPrototype.putChild("pop", new FunctionType("pop", Arrays.asList(objectPrototype)));
        arrayPrototype.putChild("push", new FunctionType("push", Arrays.asList(objectPrototype, SymbolScope.numberType)));
        arrayPrototype.putChild("reduce", new FunctionType("reduce", Arrays.asList(objectPrototype, objectPrototype, objectPrototype)));
        arrayPrototype.putChild("reduceRight", new FunctionType("reduceRight", Arrays.asList(objectPrototype, objectPrototype, objectPrototype)));
        arrayPrototype.putChild("reverse", new FunctionType("reverse", Arrays.asList(objectPrototype)));
        arrayPrototype.putChild("shift", new FunctionType("shift", Arrays.asList(objectPrototype)));
        arrayPrototype.putChild("slice", new FunctionType("slice", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType, objectPrototype)));
        arrayPrototype.putChild("some", new FunctionType("some", Arrays.asList(objectPrototype, objectPrototype, SymbolScope.booleanType)));
        arrayPrototype.putChild("sort", new FunctionType("sort", Arrays.asList(objectPrototype, objectPrototype)));
        arrayPrototype.putChild("splice", new FunctionType("splice", Arrays.asList(SymbolScope.numberType, SymbolScope.numberType, objectPrototype, objectPrototype, objectPrototype)));
        arrayPrototype.putChild("toSource", new FunctionType("toSource", Arrays.asList(SymbolScope.getStringType())));
        arrayPrototype.putChild("toString", new FunctionType("toString", Arrays.asList(SymbolScope.getStringType())));
        arrayPrototype.putChild("toLocaleString", new FunctionType("toLocaleString", Arrays.asList(SymbolScope.getStringType())));
        arrayPrototype.putChild("unshift", new FunctionType("unshift", Arrays.asList(objectPrototype, SymbolScope.numberType)));
        arrayPrototype.putChild("valueOf", new FunctionType("valueOf", Arrays.asList(objectPrototype)));
        arrayPrototype.putChild("isArray", new FunctionType("isArray", Arrays.asList(objectPrototype, SymbolScope.booleanType)));
        return arrayPrototype;
    }

    /**
     * Builds a fresh RegExp scope on each call. With createSource true the constructor list is
     * (string, string, void), for pattern and flags; otherwise it is (void). The local shadows the
     * field, but arrayPrototype below is still the static field, so calling this before that field
     * is set would put null in exec's list.
     */
    public static Scope createRegExpPrototype(boolean createSource) {
        List<JsType> constructorParams = new ArrayList<>();
        if (createSource) {
            constructorParams.add(SymbolScope.getStringType());
            constructorParams.add(SymbolScope.getStringType());
        }
        constructorParams.add(SymbolScope.voidType);
        Scope regExpPrototype = new FunctionType("RegExp", constructorParams);
        regExpPrototype.putChild("exec", new FunctionType("exec", Arrays.asList(SymbolScope.getStringType(), arrayPrototype)));
        // The flag properties global, ignoreCase and multiline are boolean children, and lastIndex
        // is a number.
        regExpPrototype.putChild("global", SymbolScope.booleanType);
        regExpPrototype.putChild("ignoreCase", SymbolScope.booleanType);
        regExpPrototype.putChild("lastIndex", SymbolScope.numberType);
        regExpPrototype.putChild("multiline", SymbolScope.booleanType);
        regExpPrototype.putChild("source", SymbolScope.getStringType());
        regExpPrototype.putChild("test", new FunctionType("test", Arrays.asList(SymbolScope.getStringType(), SymbolScope.booleanType)));
        regExpPrototype.putChild("toSource", new FunctionType("toSource", Arrays.asList(SymbolScope.getStringType())));
        regExpPrototype.putChild("toString", new FunctionType("toString", Arrays.asList(SymbolScope.getStringType())));
        return regExpPrototype;
    }


    /**
     * Builds a fresh arguments scope whose callee is the static functionPrototype. It is called at
     * class load right after that field is set, and at any later call it reuses the same Function
     * scope.
     */
    public static Scope createArgumentsPrototype() {
        Scope argumentsPrototype = new FunctionType("arguments", Collections.<JsType>emptyList());
        argumentsPrototype.putChild("callee", functionPrototype);
        argumentsPrototype.putChild("length", SymbolScope.numberType);
        return argumentsPrototype;
    }

    /**
     * Returns true only for an exact, case-sensitive match against the four listed names, and a
     * null name returns false before contains is reached. Of these names, initStandardObjects
     * declares Infinity, NaN and global as variables.
     */
    public static boolean isGlobalProperty(String name) {
        List<String> globals = Arrays.asList("Infinity", "NaN", "undefined", "global");
        return name != null && globals.contains(name);
    }

    /**
     * Checks the argument against the instances held in this class's fields, plus
     * ImportAction.IMPORT_PACKAGE. List.contains compares with the argument's equals, so the
     * result depends on how the argument's JsType defines equality. Array or RegExp scopes made by
     * later create calls, the arguments scope and the error wrapper are not in these lists.
     */
    public static boolean isStandardObject(JsType type) {
        // The lists are rebuilt on every call. Before the first initStandardObjects call, the
        // Number and String entries are null; Arrays.asList keeps those nulls, so until then
        // neither type is matched.
        List<Scope> prototypes = Arrays.asList(
                arrayPrototype,
                conversionErrorPrototype,
                datePrototype,
                errorPrototype,
                evalErrorPrototype,
                functionPrototype,
                internalErrorPrototype,
                iteratorPrototype,
                javaAdapterFunction,
                javaExceptionPrototype,
                javaImporterFunction,
                mathObject,
                numberPrototype,
                objectPrototype,
                rangeErrorPrototype,
                referenceErrorPrototype,
                regExpPrototype,
                stopIterationPrototype,
                stringPrototype,
                syntaxErrorPrototype,
                typeErrorPrototype,
                uriErrorPrototype);
        // JavaAdapter and JavaImporter sit in the prototypes list above, while getClass and print
        // sit here. Both lists are searched the same way, so the split does not change the result.
        List<Scope> functions = Arrays.asList(
                decodeUriFunction,
                decodeUriComponentFunction,
                encodeUriFunction,
                encodeUriComponentFunction,
                escapeFunction,
                evalFunction,
                getClassFunction,
                isFiniteFunction,
                isNaNFunction,
                parseFloatFunction,
                parseIntFunction,
                printFunction,
                unescapeFunction,
                unevalFunction);
        // Short-circuits: the function list is searched only when the prototypes do not match, and
        // IMPORT_PACKAGE is compared last.
        return prototypes.contains(type) || functions.contains(type)
                || ImportAction.IMPORT_PACKAGE.equals(type);
    }
}

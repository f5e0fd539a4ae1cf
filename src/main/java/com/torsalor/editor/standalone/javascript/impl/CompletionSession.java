/*
 * Carries the state of one completion pass over a JavaScript document: the parse result, document,
 * caret and end offsets, index and cache it was created with, plus what the pass produces. Type
 * candidates are gathered through addItem and read back through getItems. Error highlights and
 * messages build up in a private bag and list, and reach the document's shared highlight bag and
 * ErrorManager only through flushErrors. buildResult and fillContext prepare scopes, and
 * fillContext draws placeholder names from the same counter as newVariableName.
 */
package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.api.glyph.debugger.ErrorManager;
import com.torsalor.editor.standalone.javascript.api.JavascriptMimeRegistration;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.BuiltinObjects;
import com.torsalor.editor.standalone.javascript.impl.symbols.ImportAction;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.NamedType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;
import com.torsalor.editor.standalone.lisp.Pair;

import java.awt.Color;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.text.SimpleAttributeSet;

import org.netbeans.api.editor.settings.EditorStyleConstants;
import org.netbeans.editor.BaseDocument;
import org.netbeans.modules.csl.api.OffsetRange;
import org.netbeans.modules.javascript.editing.JsIndex;
import org.netbeans.modules.javascript.editing.JsParseResult;
import org.netbeans.spi.editor.highlighting.support.OffsetsBag;

/**
 * Holds the state of one completion pass: document, offsets, index, collected type candidates and
 * pending error highlights.
 */
public class CompletionSession {
    private static final Logger logger = Logger.getLogger(CompletionSession.class.getName());
    /**
     * These are assigned only in the constructor.
     */
    private BaseDocument document;
    private int caretOffset;
    private int endOffset;
    private JsIndex index;
    private JsParseResult parseResult;
    /**
     * Counted only by incrementErrorCount; adding or clearing error highlights does not change it.
     */
    private int errorCount = 0;
    
    /**
     * Bound to this session's document; holds only pending error highlights until flushErrors
     * publishes them.
     */
    private final OffsetsBag highlights;
    /**
     * Start offset and message of each pending error, in the order added; duplicates are kept.
     */
    private final List<Pair<Integer, String>> errorList;
    
    /**
     * Replaced, not cleared, by reset and setItems.
     */
    private TypeCandidates items = new TypeCandidates();
    /**
     * Next suffix for newVariableName; it only grows and is not reset along with the items.
     */
    private int nextId = 0;
    private final JsIndexCache cache;
    private final CancellationChecker cancellationChecker;

    public CompletionSession(JsParseResult parseResult, BaseDocument document, int caretOffset, int endOffset, JsIndex index, JsIndexCache cache, CancellationChecker cancellationChecker) {
        super();
        this.parseResult = parseResult;
        this.document = document;
        this.caretOffset = caretOffset;
        this.index = index;
        this.endOffset = endOffset;
        highlights = new OffsetsBag(this.document);
        errorList = new ArrayList<>();
        this.cache = cache;
        this.cancellationChecker = cancellationChecker;
    }
    
    public final CancellationChecker getCancellationChecker() {
        return cancellationChecker;
    }

    /**
     * Names are UNKNOWN_PREFIX followed by a counter starting at 0. They are unique within this
     * helper only.
     */
    public final String newVariableName() {
        String prefix = NamedType.UNKNOWN_PREFIX;
        return prefix + (nextId++);
    }

    public final TypeCandidates getItems() {
        return items;
    }

    public final void addItem(JsType item, String methodName) {
        // Plain adds always pass false for the flag.
        items.addItemWithFlag(item, methodName, false);
    }

    public final void addItemWithFlag(JsType item, String methodName, boolean b) {
        items.addItemWithFlag(item, methodName, b);
    }

    public final boolean isEmpty() {
        return (items.size() == 0);
    }

    public final void reset() {
        // Replaces the list instead of clearing it, so a list handed out earlier by getItems keeps
        // its contents.
        items = new TypeCandidates();
    }

    public final void setItems(TypeCandidates newItems) {
        // Rejecting null keeps items non-null for isEmpty and hasMultipleItems.
        if (newItems == null) {
            throw new IllegalArgumentException();
        }
        this.items = newItems;
    }

    /**
     * Not a pure query: it changes the item list by removing duplicate and empty entries before
     * counting.
     */
    public final boolean hasMultipleItems() {
        // Counts the items left after removeDuplicateEmpty. Only more than one counts as multiple.
        return (items.removeDuplicateEmpty() > 1);
    }

    /**
     * Collected in this helper's own bag and list. Nothing becomes visible until flushErrors.
     */
    public final void addErrorHighlight(int sourceStart, int sourceEnd, String message) {
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        attributes.addAttribute(EditorStyleConstants.WaveUnderlineColor, Color.red);
        highlights.addHighlight(sourceStart, sourceEnd, attributes);
        // The message is stored against the start offset only; the end is kept only in the
        // highlight.
        errorList.add(new Pair<Integer, String>(sourceStart, message));
    }

    /**
     * Unlike errors, this goes straight into the document's shared highlight bag.
     */
    public final void highlightSanitizedRange() {
        OffsetRange sanitizedRange = parseResult.getSanitizedRange();
        if (!sanitizedRange.isEmpty()) {
            SimpleAttributeSet attributes = new SimpleAttributeSet();
            attributes.addAttribute(EditorStyleConstants.WaveUnderlineColor, Color.darkGray);
            // Dark gray sets the sanitized range apart from the red error underlines.
            JavascriptMimeRegistration.Highlighter.getHighlightsBag(document).addHighlight(sanitizedRange.getStart(), sanitizedRange.getEnd(),
            attributes);
        }
    }

    public final Integer getErrorCount() {
        return errorCount;
    }

    public final BaseDocument getDocument() {
        return document;
    }

    public final int getCaretOffset() {
        return caretOffset;
    }

    public final JsParseResult getParseResult() {
        return parseResult;
    }

    public final JsIndex getIndex() {
        return index;
    }

    public final int getEndOffset() {
        return endOffset;
    }

    public final void incrementErrorCount() {
        ++errorCount;
    }

    /**
     * Drops only pending highlights and messages. errorCount and already flushed highlights stay.
     */
    public final void clearErrors() {
        highlights.clear();
        errorList.clear();
    }

    public final void flushErrors() {
        // Either document property set to TRUE turns output off. Tooltips are shown only when
        // highlighting is also on.
        if (!Boolean.TRUE.equals(document.getProperty("vincaed.no.error.highlighting"))) {
            
            // setHighlights makes the shared bag's contents match this session's pending set, so
            // whatever it held before, including an earlier sanitized range highlight, is gone;
            // highlightSanitizedRange has to run after this for both to show.
            JavascriptMimeRegistration.Highlighter.getHighlightsBag(document).setHighlights(highlights);
            
            if (!Boolean.TRUE.equals(document.getProperty("vincaed.no.error.tooltips"))) {
                // ErrorManager is called on the event dispatch thread. The runnable reads
                // errorList when it runs, so errors cleared before then are not shown.
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public final void run() {
                        // Clearing first removes tooltips from earlier flushes before this pass's
                        // errors are added.
                        ErrorManager.clearAll(document);
                        for (Pair<Integer, String> err : errorList) {
                            ErrorManager.toggleError(document, err.getLeft(), err.getRight());
                        }
                        
                    }
                });
            }
        }
    }
    
    // predefined variable types taken from the document's completion context property
    public final void fillContext(SymbolScope scope) {
        // The property is expected to map variable names to qualified type names. Entries with
        // null keys are skipped. Each variable is first declared with a fresh placeholder type.
        @SuppressWarnings("unchecked")
        Object ctxProperty = document.getProperty("vincaed.completion.context");
        // Any other property value, or no property at all, leaves the scope untouched.
        if (ctxProperty instanceof Map) {
            // The cast is unchecked: a key or value that is not a String fails with
            // ClassCastException when it is read.
            for (Map.Entry<String, String> entry : ((Map<String, String>) ctxProperty).entrySet()) {
                if (entry.getKey() != null) {
                    // Each declared name takes the next counter value: in a fresh session the
                    // first entry visited gets UNKNOWN_PREFIX followed by 0, and the next gets it
                    // followed by 1.
                    scope.declareType(entry.getKey(), newVariableName());
                    
                    if (entry.getValue() != null) {
                        // Resolved through the cache this session was built with.
                        Scope assignedType = QualifiedNameResolver.resolveQualifiedName(entry.getValue(), scope, cache);
                        // A value that does not resolve leaves the variable with its placeholder
                        // type. The result of isAssignable is not used.
                        if (assignedType != null) {
                            scope.isAssignable(scope.lookup(entry.getKey()), assignedType);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh outer scope each call. The import action is added first, then the built-in
     * objects, then the java.lang package.
     */
    public final SymbolScope buildResult() {
        SymbolScope outerScope = new SymbolScope();
        outerScope.declare(ImportAction.IMPORT_PACKAGE);
        BuiltinObjects.initStandardObjects(outerScope, this);
        
        QualifiedNameResolver.findPackageElement("java", "lang", logger, cache, outerScope);
        
        return outerScope;
    }

    /**
     * Only errors lying wholly inside [startOffset, endOffset] count. For range 10..50, an error
     * starting at 18 has distance min(8, 32) = 8. On ties the first error wins. Returns null when
     * no error is inside.
     */
    public final String findNearestErrorMessage(int startOffset, int endOffset) {

        int minDistance = Integer.MAX_VALUE;
        String minMessage = null;
        // Diagnostics are visited in the order the parse result gives, and that order decides
        // ties.
        for (org.netbeans.modules.csl.api.Error parseError : parseResult.getDiagnostics()) {
            int errEnd = parseError.getEndPosition();
            int errStart = parseError.getStartPosition();

            // An error that starts inside the range but ends after endOffset is skipped; for range
            // 10..50, one spanning 40..60 does not count.
            boolean errInside = errStart >= startOffset && errEnd <= endOffset;
            if (errInside) {
                // The distance runs from the error's start to the nearer end of the range; the
                // error's end matters only for the inside test.
                int laDist = Math.min(errStart - startOffset, endOffset - errStart);
                if (minDistance > laDist) {
                    minDistance = laDist;
                    minMessage = parseError.getDisplayName();
                }
            }
        }

        return minMessage;
    }
    
}

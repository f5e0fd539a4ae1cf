/*
 * Tracks the library directories whose JavaScript content is indexed, exposes them as a ClassPath,
 * and finds the object path that precedes the caret for completion. indexDirectories and
 * unindexDirectories keep indexedDirs and the per-directory listeners in step, and push the
 * directory list into the class path implementation when something changed. findPathAt reads the
 * identifier and dot tokens just before the caret and hands them to resolvePath. When that yields
 * nothing, it retries with collectPath, which also steps over bracketed indexes.
 */
package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.javascript.api.JavascriptManager;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;
import com.torsalor.editor.standalone.lisp.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.netbeans.api.java.classpath.ClassPath;
import org.netbeans.api.lexer.TokenHierarchy;
import org.netbeans.api.lexer.TokenSequence;
import org.netbeans.editor.BaseDocument;
import org.netbeans.modules.csl.api.OffsetRange;
import org.netbeans.modules.javascript.editing.JsParseResult;
import org.netbeans.modules.javascript.editing.JsParser;
import org.netbeans.modules.javascript.editing.lexer.JsTokenId;
import org.netbeans.modules.parsing.api.indexing.IndexingManager;
import org.netbeans.spi.java.classpath.ClassPathFactory;

/**
 * 
 * Indexing library directories and some helper utilities
 *
 */
public class PathIndexer {
	
	protected ClassPath classPath;
	protected FolderClassPathImplementation classPathImplementation;
	
	protected List<File> indexedDirs;
	
	public PathIndexer(File systemRoot){
		indexedDirs = new ArrayList<File>();
		listeners = new HashMap<File, JavascriptManager.IndexingListener>();
		classPathImplementation = new FolderClassPathImplementation(systemRoot);
		classPath = ClassPathFactory.createClassPath(classPathImplementation);
	}
	
	private Map<File, JavascriptManager.IndexingListener> listeners;
	
	/**
	 * Walks from the given file up through its parents, so a file inside an indexed directory gets
	 * the listener registered for that directory; returns null when no ancestor has one.
	 */
	public final JavascriptManager.IndexingListener getListener(File path){
		File p = path;
		while(p != null){
			JavascriptManager.IndexingListener l = listeners.get(p);
			if(l != null)
				return l;
			p = p.getParentFile();
		}
		return null;
	}
	
	public final void indexDirectories(JavascriptManager.IndexingListener listener, File... directories){
		boolean refresh = false;
		for(File d : directories){
			if(d == null)
				continue;
			// An already indexed entry, a missing or non-directory entry, or one whose refresh
			// fails is reported as started and finished right away, so the listener still receives
			// both callbacks for directories that are not refreshed.
			if(indexedDirs.contains(d)){
				if(listener != null){
					listener.started(d);
					listener.finished(d);
				}
				continue;
			}
			if(d.isDirectory() && d.exists()){
				indexedDirs.add(d);
				if(listener != null)
					listeners.put(d, listener);
				try {
					IndexingManager.getDefault().refreshIndex(d.toURI().toURL(), null);
					refresh = true;
				} catch (IOException e) {
					// Rolls back the registration so a failed refresh leaves no entry behind.
					indexedDirs.remove(d);			
					listeners.remove(d);
					if(listener != null){
						listener.started(d);
						listener.finished(d);
					}
				}
			}else{
				if(listener != null){
					listener.started(d);
					listener.finished(d);
				}
				
			}
		}
		// The class path is updated only when at least one refresh was requested.
		if(refresh)
			updateClassPath();
	}
	
	public final void unindexDirectories(File... directories){
		boolean refresh = false;
		for(File d : directories){
			if(indexedDirs.contains(d)){
				refresh = true;
				indexedDirs.remove(d);
				listeners.remove(d);
			}			
		}		
		if(refresh)
			updateClassPath();		
		
	}
	
	private void updateClassPath(){
		classPathImplementation.setFiles(indexedDirs);
	}
	
	/**
	 * Leaves every field null; the indexing methods need the fields set by the File constructor.
	 */
	public PathIndexer() {
	}
	
	/**
	 * 
	 * @param scope
	 * @param parseResult
	 * @param document
	 * @param caretOffset
	 * @return pair of the resolved type and the remaining prefix, or null if the path can't be resolved
	 */
    public static Pair<JsType, String> findPathAt(SymbolScope scope, JsParseResult parseResult, BaseDocument document, int caretOffset){
    	
    	// With a parsed tree, only a caret inside the sanitized range of an error-line or
    	// edited-line sanitized parse is handled; otherwise the result is null.
    	if(parseResult.getRootNode() != null){
	    	OffsetRange sr = parseResult.getSanitizedRange();
	    	if(!sr.containsInclusive(caretOffset) || (parseResult.getSanitized() != JsParser.Sanitize.ERROR_LINE && 
	    			parseResult.getSanitized() != JsParser.Sanitize.EDITED_LINE)) 
	    		return null;	    	
    	}
		
        TokenHierarchy<BaseDocument> th = TokenHierarchy.get(document);
        TokenSequence<JsTokenId> ts = (TokenSequence<JsTokenId>) th.tokenSequence();
        ts.move(caretOffset);
        // Starts on the token just before the caret; if there is none, there is nothing to
        // complete.
        if(!ts.movePrevious())
        	return null;
    	List<String> segments = new ArrayList<String>();
        Boolean trailingDot = null;
        boolean dotWasPresent = false;
        // Walks backward, never past the sanitized range's start, gathering identifiers and dots
        // and stopping at any other token. trailingDot records the token nearest the caret: for
        // foo.bar.| it is true and segments become [foo, bar]; for foo.ba| it is false and
        // segments are [foo, ba].
        while (ts.offset() > parseResult.getSanitizedRange().getStart()) {
        	if(ts.token().id() == JsTokenId.DOT){
                dotWasPresent = true;
                if(trailingDot == null)
                	trailingDot = true;                    	
        	}else if(ts.token().id() == JsTokenId.IDENTIFIER){
        		segments.add(ts.token().text().toString());            		
        	}else
        		break;                
            if(trailingDot == null)                
            	trailingDot = false;                
            if(!ts.movePrevious())
            	break;
        }
        Collections.reverse(segments);
        
        Pair<JsType, String> r;
        
        if((r = resolvePath(scope, parseResult, caretOffset, ts, segments, dotWasPresent, trailingDot)) != null)        
        	return r;

        // Rewinds to the token before the caret for the second pass.
        ts.move(caretOffset);
        ts.movePrevious();

        return collectPath(scope, parseResult, caretOffset, ts);
        
    }
    
    private static Pair<JsType, String> collectPath(SymbolScope scope, JsParseResult parseResult, int caretOffset, TokenSequence<JsTokenId> ts){
    	
    	List<String> segments = new ArrayList<String>();
        Boolean trailingDot = null;
        boolean dotWasPresent = false;
        // Tokens between brackets are skipped and the whole index becomes the segment "1", so
        // a[i].b| yields [a, 1, b].
        boolean isInBracket = false;
        while (ts.offset() > parseResult.getSanitizedRange().getStart()) {
        	if(ts.token().id() == JsTokenId.DOT){
                dotWasPresent = true;
                if(trailingDot == null)
                	trailingDot = true;                    	
        	}else if(ts.token().id() == JsTokenId.IDENTIFIER){
        		if(!isInBracket) segments.add(ts.token().text().toString());            		
        	}else if(ts.token().id() == JsTokenId.RBRACKET){
        		isInBracket = true;
        	}else if(ts.token().id() == JsTokenId.LBRACKET){
        		isInBracket = false;
        		segments.add("1");            		 
        	}else
        		if(!isInBracket)
        			break;                
            if(trailingDot == null)                
            	trailingDot = false;                
            if(!ts.movePrevious())
            	break;
        }
        Collections.reverse(segments);
  
    	Pair<JsType, String> r;
    	
    	r = resolvePath(scope, parseResult, caretOffset, ts, segments, dotWasPresent, trailingDot);
    	
    	return r;
    	
    }
    
    private static Pair<JsType, String> resolvePath(SymbolScope scope, JsParseResult parseResult, int caretOffset, TokenSequence<JsTokenId> ts, List<String> segments, boolean dotWasPresent, Boolean trailingDot){
    	
    	if(segments == null || segments.size() == 0)
    		return null;
    	
    	// Steps back from where collection stopped, looking for a closing brace two positions
    	// before the sanitized range start; if one is found, the scope lookup offset becomes the
    	// range start instead of one before it.
    	int rbs = parseResult.getSanitizedRange().getStart() - 1;
    	while(ts.movePrevious() && ts.offset() >= rbs - 1){
    		if(ts.token().id() == JsTokenId.RBRACE && ts.offset() == rbs - 1){
    			rbs++;
    			break;
    		}
    	}
    	SymbolScope innermost = scope.findInnermost(Math.max(0, rbs));
    	// Once the caret is past the end of the first child scope, that child is used instead.
    	if(scope.getChildren().size() > 0 && caretOffset > scope.getChildren().get(0).getEnd()){
    		innermost = scope.getChildren().get(0);
    	}
        
		if(segments.size() == 1 || segments.size() == 2){							
			final String prefix = segments.get(0);
			Pair<JsType, String> result;
			// For foo.ba|, foo is looked up and returned with prefix ba. For foo.bar.|, bar's type
			// is returned with an empty prefix, or null if foo has no child bar. For foo.|, foo is
			// returned with an empty prefix.
			if(dotWasPresent){
				JsType local = Rule.unwrap(innermost.lookup(prefix));				
				if(local instanceof Scope){
					if(Boolean.TRUE.equals(trailingDot) && segments.size() == 2){
						JsType val = Rule.unwrap(((Scope)local).getChild(segments.get(1)));
						if(val != null){
							local = val;
							result = new Pair<JsType, String>(local, "");
						}else{
							local = null;
							result = null;
						}							
					}else{
						result = new Pair<JsType, String>(local, segments.size() == 2 ? segments.get(1) : "");
					}										
				}else
					result = null;
			}else{
				// Without a dot, only a lone identifier resolves, as a module with an empty
				// prefix.
				if(segments.size() == 1)
					result = new Pair<JsType, String>(innermost.resolveModule(prefix).getLeft(), "");
				else
					result = null;
			}

			return result;
		}else{

			JsType local = Rule.unwrap(innermost.lookup(segments.get(0)));		
			// isOnlyDot is true when the last segment is a typed prefix, so the walk stops one
			// short. a.b.c| descends to b and returns (b, "c"); a.b.c.| descends through c and
			// returns (c, "").
			boolean isOnlyDot = Boolean.TRUE.equals(trailingDot) ? false : true;
			
			for(int i = 1;i < segments.size() - (isOnlyDot ? 1 : 0);i++){

				// A non-scope partway along the path yields null; children are unwrapped like the
				// first segment.
				if(!(local instanceof Scope))
					return null;
				local = Rule.unwrap(((Scope)local).getChild(segments.get(i)));
				
			}
			return new Pair<JsType, String>(local, Boolean.TRUE.equals(trailingDot) ? "" : segments.get(segments.size() - 1));
		}
    	
    }
    
}

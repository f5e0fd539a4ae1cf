/*
 * Runs a JavaScript completion query in the background against the last focused editor's document,
 * and reports whether it finished without being overtaken by a newer request. Each call to
 * canComplete takes a ticket from a per-document counter, then parses the document through
 * ParserManager with a CompletionTask. The task checks the shared counter and gives up once a
 * later call has bumped it. The completion handler's result is not kept; the returned boolean is
 * the only output.
 */
package com.torsalor.editor.standalone.javascript.impl;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.netbeans.api.editor.EditorRegistry;
import org.netbeans.modules.csl.api.CodeCompletionHandler;
import org.netbeans.modules.csl.core.Language;
import org.netbeans.modules.csl.core.LanguageRegistry;
import org.netbeans.modules.csl.spi.ParserResult;
import org.netbeans.modules.parsing.api.ParserManager;
import org.netbeans.modules.parsing.api.ResultIterator;
import org.netbeans.modules.parsing.api.Source;
import org.netbeans.modules.parsing.api.UserTask;
import org.netbeans.modules.parsing.api.indexing.IndexingManager;
import org.netbeans.modules.parsing.spi.ParseException;
import org.netbeans.modules.parsing.spi.Parser;

/**
 * 
 * Helper for forcing editor start code completion 
 *
 */
public final class CompletionChecker {
	
	/**
	 * Ticket counters are keyed weakly by document, so a counter goes away with its document; the
	 * map's own lock also guards the get-or-create in canComplete.
	 */
	private static final Map<Document, AtomicInteger> documentCounters = Collections.synchronizedMap(new WeakHashMap<Document, AtomicInteger>());
	
	/**
	 * Make additional invoke of default editor code completion. 
	 * @return <b>true</b> if the completion ran and no another completion was invoked meanwhile, <b>false</b> otherwise
	 */
	public static boolean canComplete(){
		
		// No completion is attempted while indexing is in progress.
		if(IndexingManager.getDefault().isIndexing())
			return false;		
		
		JTextComponent comp = EditorRegistry.lastFocusedComponent();
		if(comp == null)
			return false;
		Document doc = comp.getDocument();
		
		AtomicInteger counter;
		int tmpTicket;
		
		// Get-or-create and increment happen under one lock so that two concurrent calls on a new
		// document share one counter and receive distinct tickets.
		synchronized (documentCounters) {
			counter = documentCounters.get(doc);
			if(counter == null){
				counter = new AtomicInteger();
				documentCounters.put(doc, counter);
			}
			tmpTicket = counter.getAndIncrement();
		}
		// getAndIncrement returned the old value, so the ticket now equals the counter's new
		// value. A first call moves 0 to 1 and holds ticket 1; a second call moves it to 2 with
		// ticket 2, and the first task then sees 2 > 1 and cancels.
		tmpTicket++;
		
		final int ticket = tmpTicket;
		
		final Source source = Source.create(doc);
		if(source == null)
			return false;
		try {
			CompletionTask task = new CompletionTask(ticket, counter);								
			// The task runs inside this call; a ParseException falls through to return false.
			ParserManager.parse(Collections.<Source>singleton(source), task);
			if(task.isCancelled())
				return false;
			return true;
		} catch (ParseException e) {
		}
		
		return false;
	}
	
	private static final class CompletionTask extends UserTask {
		
		private final AtomicBoolean cancelled = new AtomicBoolean(false);
		private final int ticket;
		private final AtomicInteger counter;

		public CompletionTask(int ticket, AtomicInteger counter) {
			super();
			this.ticket = ticket;
			this.counter = counter;
		}



		/**
		 * Cancellation latches: once a newer ticket has been seen, the flag stays set on later
		 * checks.
		 */
		private boolean isCancelled(){
			boolean c = cancelled.get();
			if(c)
				return true;
			int tmpTicket = counter.get();
			if(tmpTicket > ticket){ // another completion task invoked
				cancelled.set(true);
				return true;
			}				
			return false;
		}
		

		@Override
		public final void run(ResultIterator resultIterator) throws Exception {
			final ParserResult res;
			Parser.Result parserResult = resultIterator.getParserResult(0);
			if (!(parserResult instanceof ParserResult)) {
				return;
			}
			
			res = (ParserResult) parserResult;
			if (res == null)
				return;
			
			// Completion always goes through the JavaScript language's handler; the context below
			// asks for plain completion at offset 0 with an empty, case-sensitive prefix.
			final Language lang = LanguageRegistry.getInstance().getLanguageByMimeType("text/javascript");
			CodeCompletionHandler completionProvider = lang.getCompletionProvider();			
			if(isCancelled())
				return;
			completionProvider.complete(new CancellableCompletionContext() {

				@Override
				public final boolean isTaskCanceled() {
					return CompletionTask.this.isCancelled();
				}						


				@Override
				public final int getCaretOffset() {
					return 0;
				}
				@Override
				public final String getPrefix() {
					return "";
				}
				@Override
				public final CodeCompletionHandler.QueryType getQueryType() {
					return CodeCompletionHandler.QueryType.COMPLETION;
				}
				@Override
				public final boolean isCaseSensitive() {
					return true;
				}
				@Override
				public final ParserResult getParserResult() {
					return res;
				}
				@Override
				public final boolean isPrefixMatch() {
					return true;
				}
			});
		}

	}

}

/*
 * Owns one IndexWriter and one single-thread executor. Rebuilds queued by asyncRebuild and
 * searches queued by query run on that thread in the order they were submitted. Subclasses fill
 * the index in rebuildContacts and rebuildCalllog, using createStringField for fields and
 * yieldInterrupt to stop early. Each search opens a near-real-time reader on the writer and runs
 * SHOULD term clauses on number and, with searchAll, on name and the T9 form of the key. It then
 * copies stored fields and highlighted text into maps. destroy stops the executor and closes the
 * writer.
 */
package com.lanmetec.support.search;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.analysis.miscellaneous.PerFieldAnalyzerWrapper;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

import com.lanmetec.support.search.analysis.NGramAnalyzer;
import com.lanmetec.support.search.analysis.PinyinAnalyzer;
import com.lanmetec.support.search.analysis.T9Analyzer;

/**
 * Lucene index of the records (id, type, name, number, pinyin). The pinyin is indexed as T9 digit
 * prefixes of each syllable, so letters and dial-pad digits both find it; name and number are
 * indexed as n-grams. Matches come back as maps with hl_name / hl_pinyin / hl_number holding the
 * matched text wrapped in the pre and post tags.
 */
public abstract class AbstractSearchService {
	/**
	 * Passed to every analyzer and to the writer config, so index and query tokens come out of the
	 * same Lucene version.
	 */
	protected static final Version VERSION = Version.LUCENE_40;
	/**
	 * Stored fields copied into every result map, besides the hl_ entries.
	 */
	private static final String[] KEYS = { "id", "type", "name", "number", "pinyin" };

	protected IndexWriter indexWriter;
	/**
	 * Kept apart from the index analyzers and used only when searching and highlighting, to turn
	 * letters into T9 digits.
	 */
	private final Analyzer t9Analyzer = new T9Analyzer(VERSION);
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private String preTag = "<b>";
	private String postTag = "</b>";

	public AbstractSearchService(File indexDir) {
		Map<String, Analyzer> analyzers = new HashMap<String, Analyzer>();
		analyzers.put("name", new NGramAnalyzer(VERSION, 1, 10));
		analyzers.put("number", new NGramAnalyzer(VERSION, 1, 20));
		analyzers.put("pinyin", new PinyinAnalyzer(VERSION, true));
		IndexWriterConfig config = new IndexWriterConfig(VERSION,
				new PerFieldAnalyzerWrapper(new KeywordAnalyzer(), analyzers));
		try {
			indexWriter = new IndexWriter(FSDirectory.open(indexDir), config);
		} catch (IOException e) {
			// An index directory that cannot be opened makes construction fail instead of leaving
			// a null writer.
			throw new IllegalStateException(e);
		}
	}

	public abstract long rebuildCalllog(boolean forceRebuild);

	public abstract long rebuildContacts(boolean forceRebuild, List<Map<String, String>> contacts);

	protected abstract void log(String tag, String message);

	/** 高亮前缀, 后缀取与之匹配的结束标签 */
	public void setPreTag(String preTag) {
		this.preTag = preTag;
		// Takes the tag name from the pre tag for the closing tag. Example: '<font color=red>'
		// gives '</font>'. A pre tag that does not start with '<' and a word is kept whole, so 'x'
		// gives '</x>'.
		this.postTag = "</" + preTag.replaceAll("^<\\s*(\\w+).*$", "$1") + ">";
	}

	public void asyncRebuild(final boolean forceRebuild, final List<Map<String, String>> contacts) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				rebuildContacts(forceRebuild, contacts);
			}
		});
	}

	protected Field createStringField(String name, String value) {
		// id and type are stored as single untokenised terms so they match only exact values.
		// Other fields go through the per-field analyzers.
		if ("id".equals(name) || "type".equals(name)) {
			return new StringField(name, value, Field.Store.YES);
		}
		return new Field(name, value, TextField.TYPE_STORED);
	}

	/** 让出 CPU, 被中断时停止重建 */
	protected void yieldInterrupt() throws InterruptedException {
		Thread.yield();
		// Thread.interrupted clears the flag while checking it, so the interrupt is reported only
		// once, through the exception.
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
	}

	/**
	 * Searches after the rebuilds queued so far; the callback runs on the search thread.
	 * @param searchAll false searches the number only
	 */
	public void query(final String key, final int maxHits, final boolean searchAll, final SearchCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				// Starts empty, so when the search throws, the callback still gets an empty list
				// and never null.
				List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
				try {
					// Trimmed and lowercased, so case and outer spaces do not change the match;
					// highlight lowercases the stored text in the same way.
					results = search(key.trim().toLowerCase(), maxHits, searchAll);
				} catch (Exception e) {
					log(getClass().getSimpleName(), e.toString());
				}
				// Reports the key as the caller passed it, untrimmed, and the milliseconds the
				// whole search took.
				callback.onSearchResult(key, System.currentTimeMillis() - start, results);
			}
		});
	}

	private List<Map<String, Object>> search(String key, int maxHits, boolean searchAll) throws IOException {
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		// An empty or all-space key builds no query and returns an empty list.
		if (key.length() == 0) {
			return results;
		}
		List<String> t9 = analyze(key);
		// Only the first T9 token is searched, so for 'li ming' only 'li' counts. With no token
		// the raw key is used.
		String t9Key = t9.isEmpty() ? key : t9.get(0);
		BooleanQuery query = new BooleanQuery();
		// The key is used as one unanalysed term and matched against the tokens indexed for each
		// field.
		query.add(new TermQuery(new Term("number", key)), BooleanClause.Occur.SHOULD);
		if (searchAll) {
			query.add(new TermQuery(new Term("name", key)), BooleanClause.Occur.SHOULD);
			query.add(new TermQuery(new Term("pinyin", t9Key)), BooleanClause.Occur.SHOULD);
		}
		// true applies pending deletes. A reader opened from the writer also sees changes not yet
		// committed, and each search closes its own reader in finally.
		DirectoryReader reader = DirectoryReader.open(indexWriter, true);
		try {
			IndexSearcher searcher = new IndexSearcher(reader);
			for (ScoreDoc hit : searcher.search(query, maxHits).scoreDocs) {
				Document doc = searcher.doc(hit.doc);
				Map<String, Object> map = new HashMap<String, Object>();
				for (String name : KEYS) {
					// A field the document lacks maps to null.
					map.put(name, doc.get(name));
				}
				highlight(map, "hl_number", doc.get("number"), key);
				if (searchAll) {
					highlight(map, "hl_name", doc.get("name"), key);
					highlightPinyin(map, doc.get("pinyin"), t9Key);
				}
				results.add(map);
			}
		} finally {
			reader.close();
		}
		return results;
	}

	private void highlight(Map<String, Object> map, String hlKey, String text, String key) {
		// Marks only the first case-insensitive match and keeps the original case. Example: text
		// 'Anna', key 'nn' and the default tags give 'A<b>nn</b>a'. Without a match, hlKey is left
		// out of the map.
		int index = text == null ? -1 : text.toLowerCase().indexOf(key);
		if (index >= 0) {
			map.put(hlKey, text.substring(0, index) + preTag + text.substring(index, index + key.length())
					+ postTag + text.substring(index + key.length()));
		}
	}

	private void highlightPinyin(Map<String, Object> map, String pinyin, String t9Key) throws IOException {
		if (pinyin == null) {
			return;
		}
		// Expects syllables separated by single spaces; each one is converted on its own and
		// tested against the key as a T9 prefix.
		String[] syllables = pinyin.split(" ");
		boolean matched = false;
		StringBuilder hl = new StringBuilder();
		for (String syllable : syllables) {
			List<String> t9 = analyze(syllable);
			if (hl.length() > 0) {
				hl.append(' ');
			}
			// Every syllable whose T9 form starts with the key is marked, not only the first one.
			// The mark covers as many syllable characters as t9Key has.
			if (!t9.isEmpty() && t9.get(0).startsWith(t9Key)) {
				hl.append(preTag).append(syllable, 0, t9Key.length()).append(postTag)
						.append(syllable.substring(t9Key.length()));
				matched = true;
			} else {
				hl.append(syllable);
			}
		}
		// hl_pinyin is added only when at least one syllable matched.
		if (matched) {
			map.put("hl_pinyin", hl.toString());
		}
	}

	/** 字母转为 T9 数字, 按空白切分 */
	private List<String> analyze(String text) throws IOException {
		List<String> tokens = new ArrayList<String>();
		TokenStream stream = t9Analyzer.tokenStream("key", new StringReader(text));
		CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
		// Calls reset, then incrementToken, end and close, the order the TokenStream contract
		// requires.
		stream.reset();
		while (stream.incrementToken()) {
			tokens.add(term.toString());
		}
		stream.end();
		stream.close();
		return tokens;
	}

	public void destroy() {
		// After shutdown the executor takes no new tasks, and tasks already queued are not
		// cancelled.
		executor.shutdown();
		try {
			indexWriter.close();
		} catch (IOException e) {
			// A failure to close the writer is logged, not thrown.
			log(getClass().getSimpleName(), e.toString());
		}
	}
}

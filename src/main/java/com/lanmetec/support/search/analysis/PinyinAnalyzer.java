/*
 * Turns text into front-anchored prefixes. Runs of letters become lowercase tokens, which T9Filter
 * can optionally rewrite into keypad digits. Each token then yields its prefixes from one to ten
 * characters long.
 */
package com.lanmetec.support.search.analysis;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.core.LetterTokenizer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.ngram.EdgeNGramTokenFilter;
import org.apache.lucene.util.Version;

public final class PinyinAnalyzer extends Analyzer{
	protected final Version matchVersion;
	protected final boolean convertToT9;
	
	/**
	 * 
	 * @param matchVersion  Lucene version to match
	 * @param convertToT9 true to convert letters to T9 digits, false to keep them
	 */
	public PinyinAnalyzer(Version matchVersion,boolean convertToT9) {
		this.matchVersion = matchVersion;
		this.convertToT9 = convertToT9;
	}


	@Override
	protected TokenStreamComponents createComponents(String fieldName,
			Reader reader) {
		final Tokenizer source = new LetterTokenizer(matchVersion, reader);
		TokenStream result = new LowerCaseFilter(matchVersion, source);
		// T9Filter must follow LowerCaseFilter because it maps only 'a' to 'z'. "Zhang" becomes
		// "94264", giving the prefixes 9, 94, 942, 9426 and 94264.
		if (convertToT9){
			result = new T9Filter(matchVersion,result);
		}
		// A token longer than ten characters contributes only its first ten prefixes.
		return new TokenStreamComponents(source, new EdgeNGramTokenFilter(result, EdgeNGramTokenFilter.Side.FRONT, 1, 10));
	}
	
	@Override
	protected Reader initReader(String fieldName, Reader reader){
		return reader;
	}
}

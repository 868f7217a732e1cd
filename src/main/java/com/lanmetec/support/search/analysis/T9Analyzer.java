/*
 * Splits text on whitespace only, lowercases each token and rewrites its letters into keypad
 * digits through T9Filter; digits and punctuation inside a token pass through as they are.
 */
package com.lanmetec.support.search.analysis;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;
import org.apache.lucene.util.Version;

public class T9Analyzer extends Analyzer {

	protected final Version matchVersion;
	
	public T9Analyzer(Version matchVersion){
		this.matchVersion = matchVersion;
	}
	
	@Override
	protected TokenStreamComponents createComponents(String fieldName,
			Reader reader) {
		WhitespaceTokenizer source = new WhitespaceTokenizer(matchVersion, reader);
		return new TokenStreamComponents(source, new T9Filter(matchVersion, new LowerCaseFilter(matchVersion, source)));
		
	}

}

/*
 * Builds a Lucene analysis chain that splits text on whitespace, lowercases each token, and then
 * breaks it into every substring whose length lies between minGram and maxGram.
 */
package com.lanmetec.support.search.analysis;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;
import org.apache.lucene.analysis.ngram.NGramTokenFilter;
import org.apache.lucene.util.Version;

public class NGramAnalyzer extends Analyzer {

	protected final Version matchVersion;
	private int minGram;
	private int maxGram;
	
	/**
	 * The two bounds go straight to NGramTokenFilter for every field. With 1 and 2, the token
	 * "Abc" yields the grams a, b, c, ab and bc.
	 */
	public NGramAnalyzer(Version matchVersion, int minGram, int maxGram){
		this.matchVersion = matchVersion;
		this.minGram = minGram;
		this.maxGram = maxGram;
	}
	
	@Override
	protected TokenStreamComponents createComponents(String fieldName,
			Reader reader) {
		
		// The tokenizer is passed as the source so Lucene can hand it a new reader when the
		// components are reused; consumers read from the filter end.
		Tokenizer tk = new WhitespaceTokenizer(matchVersion, reader);
		TokenFilter nGramFilter = new NGramTokenFilter(
				new LowerCaseFilter(matchVersion, tk),
				minGram, maxGram);
		
		return new TokenStreamComponents(tk, nGramFilter);
	}
	
	
	
}

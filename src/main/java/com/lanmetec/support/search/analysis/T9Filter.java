/*
 * Rewrites each token in place so that every lowercase ASCII letter becomes the digit at its
 * position in the T9 table; the token length and all other characters stay the same.
 */
package com.lanmetec.support.search.analysis;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.util.Version;

public final class T9Filter extends TokenFilter {

	private final CharTermAttribute termAtt;
	
	public T9Filter(Version matchVersion, TokenStream input) {
		super(input);
		termAtt = addAttribute(CharTermAttribute.class);
	}

	@Override
	public final boolean incrementToken() throws IOException {
		if (input.incrementToken()) {
			final char[] buffer = termAtt.buffer();
			final int length = termAtt.length();
			for (int i = 0; i < length; i++){
				// Writes straight into the shared term buffer, so later filters and consumers see
				// the converted text.
				buffer[i] = convert(buffer[i]);
			}
			return true;
		}
		return false;
	}
	
	private char convert(final char c){
		// Uppercase letters are returned unchanged, so lowercasing must come earlier; 'a' reads
		// index 0 and 'z' reads index 25 of the 26-character table.
		if (c < 'a' || c > 'z') return c;
		return T9.charAt(c - 'a');
	}
	
	private static final String T9 = "22233344455566677778889999";

}

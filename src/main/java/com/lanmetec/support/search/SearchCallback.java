/*
 * Receives a search query's result rows and the time the search took.
 */
package com.lanmetec.support.search;

import java.util.List;
import java.util.Map;

public interface SearchCallback {
	void onSearchResult(String query, long timeUsedInMills, List<Map<String, Object>> results);
}

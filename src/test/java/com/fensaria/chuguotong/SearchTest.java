/*
 * Registers a test contacts provider under the "com.android.contacts" authority and adds two
 * contacts. It then queries SearchService until its index contains them. The search helper turns
 * the callback query into a blocking call: results are collected into a list and a one-element
 * array acts as a done flag that the polling lambda can read. The assertions cover a T9 digit
 * match, its highlighted pinyin, a pinyin prefix match and a query that matches no one.
 */
package com.fensaria.chuguotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanmetec.support.search.SearchCallback;
import com.lanmetec.support.search.SearchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import contactsprovider.ContactsProvider;

/** Contact search: the app indexes the phone's contacts on each load and finds them by T9 digits and pinyin. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static List<Map<String, Object>> search(String key) {
        final List<Map<String, Object>> found = new ArrayList<>();
        final boolean[] done = { false };
        // The results are copied inside the callback, and only then is the flag set, so the poll
        // never returns a partly filled list.
        SearchService.getInstance(RuntimeEnvironment.getApplication()).query(key, 2000, true, new SearchCallback() {
            @Override
            public void onSearchResult(String query, long time, List<Map<String, Object>> results) {
                found.addAll(results);
                done[0] = true;
            }
        });
        Await.until("search " + key, () -> done[0]);
        return found;
    }

    @Test
    public void findsContactsByT9DigitsAndPinyin() {
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        contacts.addContact("张三", "13912345678");
        contacts.addContact("李四", "13698765432");
        // Indexing runs asynchronously, so whole searches are repeated until "zhang" finds a
        // contact.
        Await.until("index", () -> !search("zhang").isEmpty());

        // On a phone keypad, 9 carries z and 4 carries h. "94" therefore matches only the "zh" of
        // zhang, and hl_pinyin wraps that matched prefix in a red font tag.
        List<Map<String, Object>> byDigits = search("94");
        assertEquals(1, byDigits.size());
        assertEquals("张三", byDigits.get(0).get("name"));
        assertEquals("<font color='red'>zh</font>ang san", byDigits.get(0).get("hl_pinyin"));

        List<Map<String, Object>> byPinyin = search("li");
        assertEquals("李四", byPinyin.get(0).get("name"));
        // No contact's name or pinyin matches "wang", so the result list is empty.
        assertTrue(search("wang").isEmpty());
    }
}

/*
 * Checks the recent-search provider through the content resolver: a query saved with
 * SearchRecentSuggestions comes back as a suggestion for a typed prefix, and clearSearchHistory
 * empties the suggestions.
 */
package com.veltavo.discoverygo.providers.search;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryRecentSearchProviderTest {
    /**
     * The package name joined to the provider's AUTHORITY constant must equal the authority the
     * provider is registered under, or the queries reach no provider.
     */
    private static final String AUTHORITY = "com.foodnetwork.watcher" + DiscoveryRecentSearchProvider.AUTHORITY;

    private static List<String> suggestions(String typed) {
        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        List<String> found = new ArrayList<>();
        // The typed text goes in as the only selection argument, which is where the suggestion
        // query path reads it.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, new String[] {typed}, null)) {
            while (cursor.moveToNext()) {
                found.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            }
        }
        return found;
    }

    @Test
    public void savedQueriesAreSuggestedBackUntilTheHistoryIsCleared() throws Exception {
        new SearchRecentSuggestions(RuntimeEnvironment.getApplication(), AUTHORITY, DiscoveryRecentSearchProvider.MODE)
                .saveRecentQuery("pasta", null);
        // saveRecentQuery writes on a worker thread, so the test polls up to 100 times, 20 ms
        // apart (about two seconds), before asserting.
        for (int i = 0; i < 100 && suggestions("pa").isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(List.of("pasta"), suggestions("pa"));

        DiscoveryRecentSearchProvider.clearSearchHistory(RuntimeEnvironment.getApplication());
        // Polls the same way until the clear shows.
        for (int i = 0; i < 100 && !suggestions("pa").isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(List.of(), suggestions("pa"));
    }
}

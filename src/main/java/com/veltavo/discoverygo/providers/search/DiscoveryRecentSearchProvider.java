/*
 * Records and clears recent search queries. The constructor and clearSearchHistory must build the
 * same authority string from the shared prefix plus AUTHORITY. DATABASE_MODE_QUERIES stores only
 * query text, with no second description line.
 */
package com.veltavo.discoverygo.providers.search;

import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.provider.SearchRecentSuggestions;

public class DiscoveryRecentSearchProvider extends SearchRecentSuggestionsProvider {
    public static final String AUTHORITY = ".SearchRecentSuggestionsProvider";
    public static final int MODE = DATABASE_MODE_QUERIES;

    public DiscoveryRecentSearchProvider() {
        setupSuggestions("com.foodnetwork.watcher"+AUTHORITY, MODE);
    }

    public static void clearSearchHistory(Context context) {
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context, "com.foodnetwork" +
                ".watcher"+AUTHORITY, MODE);
        suggestions.clearHistory();
    }
}

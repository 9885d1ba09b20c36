/*
 * Keeps filter settings and ad consent in default shared preferences. An instance collects options
 * and a 1-based selection; build then saves the options as one comma-joined string and saves the
 * selection unless one is already stored. getSelected maps the stored selection onto the
 * instance's options. The static helpers use the same keys without an instance.
 */
package org.welrario.drgd.sixl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Prefs<T> {
    private static final String CONSENT = "consent";
    private static final String FILTERS = "filters";
    private static final String SELECTED_FILTER = "selected_filter";

    private final Context context;
    private List<T> options = new ArrayList<>();
    private int selected = 1;

    public Prefs(Context context) {
        this.context = context;
    }

    public Prefs<T> setOptions(List<T> options) {
        this.options = options;
        return this;
    }

    // the 1-based selection, stored unless one is already
    public Prefs<T> setSelected(int selected) {
        this.selected = selected;
        return this;
    }

    public Prefs<T> build() {
        SharedPreferences prefs = prefs(context);
        // TextUtils.join uses each option's toString, so options 5 and 7 become "5,7";
        // getFilterList parses that string back and so expects integer options.
        SharedPreferences.Editor editor = prefs.edit().putString(FILTERS, TextUtils.join(",", options));
        if (!prefs.contains(SELECTED_FILTER)) {
            editor.putInt(SELECTED_FILTER, selected);
        }
        editor.apply();
        return this;
    }

    public T getSelected() {
        // A stored 2 gives options index 1; a stored value past the list size throws, as does
        // calling this before setOptions.
        return options.get(getSelectedFilter(context) - 1);
    }

    public static boolean hasConsent(Context context) {
        return prefs(context).getBoolean(CONSENT, false);
    }

    public static void setConsent(Context context, boolean consent) {
        prefs(context).edit().putBoolean(CONSENT, consent).apply();
    }

    public static boolean hasFilters(Context context) {
        return !getFilterList(context).isEmpty();
    }

    public static int getSelectedFilter(Context context) {
        return prefs(context).getInt(SELECTED_FILTER, 1);
    }

    public static List<Integer> getFilterList(Context context) {
        List<Integer> filters = new ArrayList<>();
        String stored = prefs(context).getString(FILTERS, "");
        // Splitting an empty string would yield one empty token that fails to parse, so an empty
        // list is returned instead.
        if (!stored.isEmpty()) {
            for (String filter : stored.split(",")) {
                filters.add(Integer.valueOf(filter));
            }
        }
        return filters;
    }

    public static void reset(Context context) {
        // Writing 1 rather than removing the key means a later build keeps the 1 and does not
        // store its own selection.
        prefs(context).edit().putInt(SELECTED_FILTER, 1).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}

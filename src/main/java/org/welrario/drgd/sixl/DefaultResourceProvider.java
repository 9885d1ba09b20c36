/*
 * Serves filter drawables and sound resource ids from four static lists of four entries each,
 * filled by init. The lists are shared by all instances, and filters and alternateFilters return
 * them directly rather than as copies. init must run before any lookup; otherwise every list is
 * empty and index lookups throw.
 */
package org.welrario.drgd.sixl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultResourceProvider implements AppResourceProvider {
    private static final List<Integer> FILTERS = new ArrayList<>();
    private static final List<Integer> ALTERNATE_FILTERS = new ArrayList<>();
    private static final List<Integer> SOUNDS = new ArrayList<>();
    private static final List<Integer> ALTERNATE_SOUNDS = new ArrayList<>();

    public static void init() {
        // The emptiness check turns repeat calls into no-ops, so the lists never gain duplicate
        // entries.
        if (FILTERS.isEmpty()) {
            Collections.addAll(FILTERS, R.drawable.filter_1, R.drawable.filter_2, R.drawable.filter_3, R.drawable.filter_4);
            Collections.addAll(ALTERNATE_FILTERS, R.drawable.alternate_filter_1, R.drawable.alternate_filter_2,
                    R.drawable.alternate_filter_3, R.drawable.alternate_filter_4);
            Collections.addAll(SOUNDS, R.raw.sound_1, R.raw.sound_2, R.raw.sound_3, R.raw.sound_4);
            Collections.addAll(ALTERNATE_SOUNDS, R.raw.alternate_sound_1, R.raw.alternate_sound_2,
                    R.raw.alternate_sound_3, R.raw.alternate_sound_4);
        }
    }

    @Override
    public List<Integer> filters() {
        return FILTERS;
    }

    @Override
    public List<Integer> alternateFilters() {
        return ALTERNATE_FILTERS;
    }

    @Override
    public int filterImage(int index) {
        // The index is 0-based: after init, 0 to 3 are valid and any other value throws
        // IndexOutOfBoundsException.
        return FILTERS.get(index);
    }

    @Override
    public int alternateFilterImage(int index) {
        return ALTERNATE_FILTERS.get(index);
    }

    @Override
    public int sound() {
        return R.raw.sound;
    }

    @Override
    public int sound(int index) {
        return SOUNDS.get(index);
    }

    @Override
    public int alternateSound(int index) {
        return ALTERNATE_SOUNDS.get(index);
    }

    @Override
    public int flashSound() {
        return R.raw.flash;
    }

    @Override
    public int pageCount() {
        // The page count follows the filter list, so it is 4 after init and 0 before it.
        return FILTERS.size();
    }
}

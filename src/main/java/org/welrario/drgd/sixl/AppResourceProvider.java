/*
 * Supplies resource ids for filter images and sounds, each with an alternate set, plus the flash
 * sound and a page count.
 */
package org.welrario.drgd.sixl;

import java.util.List;

public interface AppResourceProvider {
    List<Integer> filters();

    List<Integer> alternateFilters();

    int filterImage(int index);

    int alternateFilterImage(int index);

    int sound();

    int sound(int index);

    int alternateSound(int index);

    int flashSound();

    int pageCount();
}

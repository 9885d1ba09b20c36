/*
 * Callback receiving a selected item's position and whether that item is locked.
 */
package org.welrario.drgd.sixl;

public interface ItemSelectionListener {
    void onItemSelected(int position, boolean locked);
}

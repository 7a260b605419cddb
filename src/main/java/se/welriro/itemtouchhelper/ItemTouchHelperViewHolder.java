/*
 * Callbacks a row view holder gets when a drag starts and ends.
 */
package se.welriro.itemtouchhelper;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}

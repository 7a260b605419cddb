/*
 * Lets a touch callback move or dismiss items by adapter position.
 */
package se.welriro.itemtouchhelper;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int from, int to);

    void onItemDismiss(int position);
}

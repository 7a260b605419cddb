/*
 * Listener given the view holder whose drag should begin.
 */
package se.welriro.itemtouchhelper;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}

/*
 * Tap and long-press callbacks from CreationAdapter cells, with their positions.
 */
package app.creation.album.grid.adapter;

import android.view.View;

public interface CreationClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}

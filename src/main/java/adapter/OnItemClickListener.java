/*
 * Callback reporting a clicked view together with its list position.
 */
package adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}

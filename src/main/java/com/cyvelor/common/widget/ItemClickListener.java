/*
 * Callback for a click on an item at a given position, passing the clicked view.
 */
package com.cyvelor.common.widget;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v, int position);
}

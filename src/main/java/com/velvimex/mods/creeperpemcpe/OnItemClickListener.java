/*
 * Callback an adapter calls with the clicked view and its position.
 */
package com.velvimex.mods.creeperpemcpe;

import android.view.View;

public interface OnItemClickListener {
    void onItemClickLister(View view, int position);


}

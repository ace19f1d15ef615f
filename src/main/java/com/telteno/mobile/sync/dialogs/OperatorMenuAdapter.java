/*
 * Shows the operator dialog's menu items as simple text rows and reports each item's position in
 * the original list as its id.
 */
package com.telteno.mobile.sync.dialogs;

import android.widget.ArrayAdapter;

import java.util.HashMap;

final class OperatorMenuAdapter extends ArrayAdapter {
    final OperatorActivityMenuDialog dialog;
    /**
     * Maps each menu item to its index; equal items share one entry, which keeps the last index
     * put.
     */
    private final HashMap indexByItem = new HashMap();

    public OperatorMenuAdapter(OperatorActivityMenuDialog dialog) {
        super(dialog.getActivity(), android.R.layout.simple_list_item_1, dialog.menuItems);
        this.dialog = dialog;
        for(int i = 0; i < dialog.menuItems.size(); i++) {
        	indexByItem.put(dialog.menuItems.get(i), Integer.valueOf(i));
        }
    }

    public long getItemId(int position) {
        return ((Integer)indexByItem.get(getItem(position))).intValue();
    }

    /**
     * Ids come from the item itself rather than the row position, which is why they are declared
     * stable.
     */
    public boolean hasStableIds() {
        return true;
    }
}

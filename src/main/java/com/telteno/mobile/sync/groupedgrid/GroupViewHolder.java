/*
 * Looks up a group header's title, expand icon and count views once, at construction, so later
 * binding of the same header view reuses them without searching its layout again.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.mobile.sync.R;

/**
 * View cache of a group header inflated from grouped_grid_category.
 */
final class GroupViewHolder {
    final TextView titleView;
    final ImageView iconView;
    final TextView countView;

    GroupViewHolder(View view) {
        this.titleView = (TextView) view.findViewById(R.id.text_category_name);
        this.iconView = (ImageView) view.findViewById(R.id.category_item_expand_image);
        this.countView = (TextView) view.findViewById(R.id.text_category_count);
    }
}

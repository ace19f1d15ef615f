/*
 * Each product row gets one of these holding its product id and type; a tap empties the product
 * list on IapActivity and passes the id and type to the purchase helper.
 */
package com.telteno.mobile.sync.iap;

import android.view.View;

import com.telteno.billing.v3.IabUIHelper;

/**
 * A tap on a product buys it.
 */
final class ProductClickListener implements View.OnClickListener {

    final IapActivity activity;
    final IabUIHelper helper;
    final String productId;
    final String type;

    ProductClickListener(IapActivity activity, IabUIHelper helper, String productId, String type) {
        this.activity = activity;
        this.helper = helper;
        this.productId = productId;
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        // Emptying the list first leaves no row to tap while the chosen purchase runs.
        activity.clearProducts();
        helper.onProductSelected(productId, type);
    }
}

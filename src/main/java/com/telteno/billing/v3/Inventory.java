package com.telteno.billing.v3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the store knows: the purchases the user owns (by SKU) and the details of the products on
 * sale, each a map with "productId", "type", "title", "description" and "price".
 */
public class Inventory {

    public Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();
    private final List<Map<String, String>> products = new ArrayList<Map<String, String>>();

    public List<Map<String, String>> getProducts() {
        return products;
    }

    public Map<String, String> getProductDetails(String productId) {
        for (Map<String, String> product : products) {
            if (product.get("productId").equals(productId)) {
                return product;
            }
        }
        return null;
    }
}

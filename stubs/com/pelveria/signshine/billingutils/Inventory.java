// Stand-in for Google Play in-app billing (the Play billing service can't be had here): the owned products.
package com.pelveria.signshine.billingutils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	/** The purchase of this product, or null when it isn't owned. */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}

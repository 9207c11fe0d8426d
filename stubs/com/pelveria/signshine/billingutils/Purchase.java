// Stand-in for Google Play in-app billing (the Play billing service can't be had here): an owned product.
package com.pelveria.signshine.billingutils;

public class Purchase {

	String mSku;

	Purchase(String sku) {
		mSku = sku;
	}
}

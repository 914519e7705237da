// Stand-in for Google Play billing's Inventory (google.billing.util), a billing service that is not
// rebuilt here: the purchases that the user owns, by SKU.
package google.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> mPurchaseMap;

	Inventory(Map<String, Purchase> purchases) {
		mPurchaseMap = new HashMap<String, Purchase>(purchases);
	}

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}

// Stand-in for Google Play billing's Purchase (google.billing.util), a billing service that is not
// rebuilt here: the SKU, the developer payload, the order as JSON and a stand-in signature (the
// Base64 SHA-1 digest of that JSON, as this stand-in holds no Google Play key).
package google.billing.util;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Purchase {
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mOriginalJson;
	private final String mSignature;

	/**
	 * Builds its own order JSON from the SKU and payload, where the real class parses the JSON and
	 * signature it is given.
	 */
	public Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
		try {
			mOriginalJson = new JSONObject().put("orderId", UUID.randomUUID().toString()).put("productId", sku)
				.put("purchaseTime", System.currentTimeMillis()).put("developerPayload", developerPayload).toString();
			mSignature = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(mOriginalJson.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (JSONException | NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}

/*
 * Carries one purchase's SKU, payload, type and price, and reports outcomes to the Unity object
 * "Script:Game". Success sends the token, nType and signature joined by backspace characters; a
 * failed close sends "-1".
 */
package velnerel.lib;

import com.unity3d.player.UnityPlayer;

public class MSStoreProxy {
	public String strPID;
	public String strItemName = "";
	public int nType;
	public int nPrice;

	public boolean bSuccess = false;
	
	public void onItemPurchaseComplete(String strItemToken, String signature) {
		UnityPlayer.UnitySendMessage("Script:Game", "GoogleInAppResult", strItemToken+'\b'+nType+'\b'+signature);
	}	
	
	public void onClose(boolean bSuccess) {
		if (!bSuccess) UnityPlayer.UnitySendMessage("Script:Game", "dighehsqjfdjTek", "-1");
	}	
};

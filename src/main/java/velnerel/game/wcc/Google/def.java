/*
 * Holds build constants and public static settings for store billing, ads and analytics. The BT_
 * codes name the markets, and TargetMarket holds one of them. Three parallel cash-item tables list
 * prices and product codes. The ad-network and analytics IDs are read directly by other classes;
 * for example, the analytics tracker reads Google_Analytics_ID.
 */
package velnerel.game.wcc.Google;

public class def {
	public static final String PID = "velnerel.game.wcc.Google";
	public static final String AID = "";
	/**
	 * Market codes; TargetMarket is set to one of these values.
	 */
	public static final int BT_TStore = 1;
	public static final int BT_OZStore = 2;
	public static final int BT_OlleMarket = 3;
	public static final int BT_GooglePlay = 4;
	public static final int BT_LGSmart = 5;
	public static final int BT_LGSmartN = 6;
	public static final int BT_SamSungApps = 7;
	public static final int BT_Apple = 8;
	
	static final boolean bDoArmAuthentication = false;
	
	static final String strAvailLanguage = "ko";
	static final String strDefaultLanguage = "ko";

	/**
	 * This price table and both product-code tables each have six entries. For example, index 4
	 * holds 3300 here and wcc_adsfree in strCodeCashItem.
	 */
	static final int[] nPriceCashItem = {2200,4400,6600,11000, 3300, 5500};

	static final String[] strCodeCashItem = {
		"wcc_2014_001",
		"wcc_2014_002",
		"wcc_2014_003",
		"wcc_2014_004",
		"wcc_adsfree",
		"wcc_reward_001",
	};
	static final String[] strCodeCashItem4AsiaDigi = {
		"wcc_asiadigi_001",
		"wcc_asiadigi_002",
		"wcc_asiadigi_003",
		"wcc_asiadigi_004",
		"wcc_asiadigi_adsfree",
		"wcc_asiadigi_003",
	};
	
	public final static String CID = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
	
	/**
	 * This field is public and not final, so it can be reassigned at run time, unlike the final
	 * constants above.
	 */
	public static int TargetMarket = BT_GooglePlay;
	public static String TapJoy_AppID = "YOUR_TAPJOY_APP_ID";
	public static String TapJoy_SecretKey = "YOUR_TAPJOY_SECRET_KEY";
	public static String Chartboost_AppID = "YOUR_CHARTBOOST_APP_ID";
	public static String Chartboost_Signature = "YOUR_CHARTBOOST_SIGNATURE";
	public static String MeTaps_AppID = "YOUR_METAPS_APP_ID";
	public static String DirectTap_AppID = "YOUR_DIRECTTAP_APP_ID";
	public static String MeTaps_Coin_CID = "YOUR_METAPS_COIN_CID";
	public static String MeTaps_Coin_AID = "YOUR_METAPS_COIN_AID";
	public static String MeTaps_Coin_KEY = "YOUR_METAPS_COIN_KEY";
	
	public static int AdmobInterval = 5;
	public static String Admob_PublisherID = "YOUR_ADMOB_PUBLISHER_ID";
	public static String Admob_FullScreenUnitID = "YOUR_ADMOB_FULLSCREEN_UNIT_ID";
	public static String Admob_BannerUnitID = "YOUR_ADMOB_BANNER_UNIT_ID";
	public static String Google_Analytics_ID = "YOUR_GOOGLE_ANALYTICS_ID";
	
	//Vungle Settings
	public static int VungleInterval = 30;
	public static String VungleID = "YOUR_VUNGLE_ID";
	
	//UnityAds Settings
	public static String UnityAdsID = "YOUR_UNITY_ADS_ID";
	
	//Adcolony Settings
	public static String AdColonyID = "YOUR_ADCOLONY_ID";
	public static String AdColonyZoneID = "YOUR_ADCOLONY_ZONE_ID";
	
	//InMobi Settings
	public static String InMobiID = "YOUR_INMOBI_ID";
	public static long InMobiAppKey = 0L;
}

/*
 * Sends one request to the billing server over a TCP socket and hands the reply to overridable
 * hooks. Each constructor sets the link and starts a background thread. That thread connects,
 * writes a framed request, and then polls until a reply, an error or the timeout. onEnd turns the
 * decoded reply into calls to onReady, onVerified and onResult. Those hooks are empty here, are
 * overridden by anonymous subclasses, and run on the background thread.
 */
package velnerel.game.billing;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

public class NetworkResponse implements Runnable {
	//====================== Network를 위한 CRC Table과 함수 ================
    static final int CMD_REQ_URL = 1;
	static final byte[] szDefaultSig;
	static final String defaultIP = "daemon.billing.example";
	static final int defaultPort = 17470;
	static final long defaultTimeout = 30000;
    static final byte[] cipherKey;
    static final String strVerify="InApp/google_verify.asp";
	static
	{
		szDefaultSig = new byte[] {-72, -74, -77, -86, -67, -70, -59, -26};
		cipherKey = "88Light".getBytes();
	}
    private static final int[]			crc_table=
    		new int[] {	0, 1996959894, -301047508, -1727442502, 124634137, 1886057615,
			   -379345611, -1637575261, 249268274, 2044508324, -522852066,
			   -1747789432, 162941995, 2125561021, -407360249, -1866523247,
			   498536548, 1789927666, -205950648, -2067906082, 450548861,
			   1843258603, -187386543, -2083289657, 325883990, 1684777152,
			   -43845254, -1973040660, 335633487, 1661365465, -99664541,
			   -1928851979, 997073096, 1281953886, -715111964, -1570279054,
			   1006888145, 1258607687, -770865667, -1526024853, 901097722,
			   1119000684, -608450090, -1396901568, 853044451, 1172266101,
			   -589951537, -1412350631, 651767980, 1373503546, -925412992,
			   -1076862698, 565507253, 1454621731, -809855591, -1195530993,
			   671266974, 1594198024, -972236366, -1324619484, 795835527,
			   1483230225, -1050600021, -1234817731, 1994146192, 31158534,
			   -1731059524, -271249366, 1907459465, 112637215, -1614814043,
			   -390540237, 2013776290, 251722036, -1777751922, -519137256,
			   2137656763, 141376813, -1855689577, -429695999, 1802195444,
			   476864866, -2056965928, -228458418, 1812370925, 453092731,
			   -2113342271, -183516073, 1706088902, 314042704, -1950435094,
			   -54949764, 1658658271, 366619977, -1932296973, -69972891,
			   1303535960, 984961486, -1547960204, -725929758, 1256170817,
			   1037604311, -1529756563, -740887301, 1131014506, 879679996,
			   -1385723834, -631195440, 1141124467, 855842277, -1442165665,
			   -586318647, 1342533948, 654459306, -1106571248, -921952122,
			   1466479909, 544179635, -1184443383, -832445281, 1591671054,
			   702138776, -1328506846, -942167884, 1504918807, 783551873,
			   -1212326853, -1061524307, -306674912, -1698712650, 62317068,
			   1957810842, -355121351, -1647151185, 81470997, 1943803523,
			   -480048366, -1805370492, 225274430, 2053790376, -468791541,
			   -1828061283, 167816743, 2097651377, -267414716, -2029476910,
			   503444072, 1762050814, -144550051, -2140837941, 426522225,
			   1852507879, -19653770, -1982649376, 282753626, 1742555852,
			   -105259153, -1900089351, 397917763, 1622183637, -690576408,
			   -1580100738, 953729732, 1340076626, -776247311, -1497606297,
			   1068828381, 1219638859, -670225446, -1358292148, 906185462,
			   1090812512, -547295293, -1469587627, 829329135, 1181335161,
			   -882789492, -1134132454, 628085408, 1382605366, -871598187,
			   -1156888829, 570562233, 1426400815, -977650754, -1296233688,
			   733239954, 1555261956, -1026031705, -1244606671, 752459403,
			   1541320221, -1687895376, -328994266, 1969922972, 40735498,
			   -1677130071, -351390145, 1913087877, 83908371, -1782625662,
			   -491226604, 2075208622, 213261112, -1831694693, -438977011,
			   2094854071, 198958881, -2032938284, -237706686, 1759359992,
			   534414190, -2118248755, -155638181, 1873836001, 414664567,
			   -2012718362, -15766928, 1711684554, 285281116, -1889165569,
			   -127750551, 1634467795, 376229701, -1609899400, -686959890,
			   1308918612, 956543938, -1486412191, -799009033, 1231636301,
			   1047427035, -1362007478, -640263460, 1088359270, 936918000,
			   -1447252397, -558129467, 1202900863, 817233897, -1111625188,
			   -893730166, 1404277552, 615818150, -1160759803, -841546093,
			   1423857449, 601450431, -1285129682, -1000256840, 1567103746,
			   711928724, -1274298825, -1022587231, 1510334235, 755167117};
    /**
     * Shifts each byte by the low 8 bits of a table entry picked by a running key sum that
     * restarts at zero on every call, so DecryptBuffer over the same range undoes it exactly; the
     * byte cast makes the arithmetic wrap modulo 256.
     */
    void EncryptBuffer(byte []data, int off, int nLen)
    {
    	final int len = cipherKey.length;
    	int crc = 0;
    	for ( int i=0; i<nLen; ++i )
    	{
    		int cb = data[i+off];
    		// running sum of key bytes selects the table entry
    		crc += cipherKey[i%len];
    		cb += (crc_table[ (0xFF&crc) ] );
    		data[i+off] = (byte)cb;
    	}
    }
    void DecryptBuffer(byte []data, int off, int nLen)
    {
    	final int len = cipherKey.length;
    	int crc = 0;
    	for ( int i=0; i<nLen; ++i )
    	{
    		int cb = data[i+off];
    		crc += cipherKey[i%len];
			cb -= (crc_table[ (0xFF&crc) ] );
			data[i+off] = (byte)cb;
    	}
    }
//=======================================================================
    int fError = 0;
    String GameServerIP = defaultIP;
    int GameServerPort = defaultPort;
    /**
     * Swaps byte order: the Data streams are big-endian, so reverse(1) = 0x01000000 puts 01 00 00
     * 00 on the wire; the unsigned shift on the top byte stops sign bits from spreading.
     */
    int reverse(int v) {
        return ((v & 0xFF) << 24)
            | ((v & 0xFF00) << 8)
            | ((v & 0xFF0000) >> 8)
            | ((v & 0xFF000000) >>> 24);
      }

	String strLink="";
	long tTimeout = defaultTimeout;
	boolean bConnect = false;
	DataInputStream dis;
	DataOutputStream dos;
	Socket connServer;
	private void connect() throws Exception {
		connServer = new Socket(GameServerIP, GameServerPort);
		dis = new DataInputStream(connServer.getInputStream());
		dos = new DataOutputStream(connServer.getOutputStream());
		bConnect = true;
	}
	private void disconnect() {
		bConnect = false;
		try
		{
			if ( dos != null ) dos.close();
			if ( dis != null ) dis.close();
			if ( connServer != null ) connServer.close();
		}catch(Exception e){}
		dis = null;
		dos = null;
		connServer = null;
	}
	/**
	 * Reads an 8-byte header of command and payload length; any command other than CMD_REQ_URL is
	 * only logged and polling continues.
	 */
	private int _Read() throws Exception {
		int cmd = reverse(dis.readInt());
		int len = reverse(dis.readInt());
		switch (cmd) {
		case CMD_REQ_URL: //== ACK 데이터 문자열 형식
			onAckReqURL(len);
			bConnect = false;	// 받으면 연결을 끊는다
			break;
		default :
			Log.e("InApp", "UnKnown Cmd");
			break;
		}
		return cmd;		
	}

	/**
	 * Every constructor ends here, so the request starts while the object is still being
	 * constructed.
	 */
	private void doNetwork(long timeout)
	{
		_commThread = new Thread(this);
		_commThread.start();
		tTimeout = timeout;
	}
	static final int ACK_REQ_URL = 1;
	/**
	 * These are the codes passed to the hooks. InAppVerify uses 1 through 4 as offsets into its
	 * message resources, so these values must stay consecutive.
	 */
	public static final int NOERROR = 0;
	public static final int VERIFY_FAILURE = 4;
	public static final int TIMEOUT = 1;
	public static final int SERVER_MAINTENANCE = 2;
	public static final int GENERAL_FAILURE = 3;
	/**
	 * Deciphers len bytes in place and decodes them as UTF-8. CRLF pairs are then dropped and
	 * semicolons become newlines, so "ready;x" becomes "ready\nx". A reply containing the
	 * maintenance marker is reported as SERVER_MAINTENANCE instead.
	 */
	private void onAckReqURL(int len) throws Exception {
		String strResult = null;
		if ( len != 0 )
		{
			byte[] ret = new byte[len];
			dis.readFully(ret);
			DecryptBuffer(ret, 0, len);
			strResult = new String(ret, 0, len, "utf-8" ).trim();
			strResult = strResult.replace("\r\n", "");
			strResult = strResult.replace(';', '\n');
			if ( strResult.contains("<1>+117") )
				fError = SERVER_MAINTENANCE; // server under maintenance
			onEnd( strResult, fError );
		}
	}

	/**
	 * Without an error the reply prefix picks the hook: "ready" goes to onReady, "true" and
	 * "false" go to onVerified as NOERROR or VERIFY_FAILURE, and other text reaches only onResult.
	 * With an error both hooks get the code. onResult is always called last.
	 */
	private void onEnd(String strResult, int fError)
	{
		if ( fError == NOERROR )
		{
	        if( strResult.startsWith("ready") )
				onReady(NOERROR);
	        else if( strResult.startsWith("true") )
	        	onVerified(NOERROR);
	        else if( strResult.startsWith("false") )
	        	onVerified(VERIFY_FAILURE);
		}
		else
		{
			onReady(fError);
			onVerified(fError);
		}
    	onResult(strResult, fError);
	}
	public void onResult(String strResult, int fError) {
		
	}
	public void onReady(int nResult) {
		
	}
	public void onVerified(int nResult) {
		
	}
	/**
	 * Writes the 8-byte signature, then the command and byte length as little-endian ints, then
	 * the payload ciphered in place, which keeps its length.
	 */
	void getURL(String url) throws Exception
	{
		byte[] data = url.getBytes("utf-8");
		dos.write(szDefaultSig);
		dos.writeInt(reverse(CMD_REQ_URL));
		dos.writeInt(reverse(data.length));
		EncryptBuffer(data,0,data.length);
		dos.write(data);
		dos.flush();
	}
	Thread _commThread = null;
	/**
	 * A connect or send failure ends the thread at once as GENERAL_FAILURE with the exception
	 * text. Otherwise the thread polls available() under a lock on dis and yields when nothing is
	 * waiting. Polling stops when _Read or an error clears bConnect or the deadline passes, and
	 * the socket is then closed.
	 */
	@Override
	public void run () {
		try {
			connect();
			getURL(strLink);
		} catch (Exception e) {
			fError = GENERAL_FAILURE;
			onEnd( e.toString(), fError );
			return;
		}
		long tOut = System.currentTimeMillis()+tTimeout;
		while ( bConnect ) {
			if ( System.currentTimeMillis() > tOut )
			{
				fError = TIMEOUT;
				bConnect = false;
				onEnd( "Timeout", fError );
				break;
			}
			try
			{
				synchronized ( dis ) {
					if ( dis.available() > 0 )
					{
						_Read();
					}
					else
						Thread.yield();
				}
			}
			catch (Exception e) {
				fError = GENERAL_FAILURE;
				bConnect = false;
				onEnd( e.toString(), fError );
			}
		}
		disconnect();
		_commThread = null;
	}
	public NetworkResponse() {
		strLink=strVerify;
		doNetwork(defaultTimeout);
	}
	public NetworkResponse(String link) {
		strLink=link;
		doNetwork(defaultTimeout);
	}
	public NetworkResponse(String IP, int port, String link, int _timeout) {
		GameServerIP = IP;
		GameServerPort = port;
		strLink=link;
		doNetwork(_timeout);
	}
	/**
	 * Needs at least the signed data and signature, both hex-encoded into the query; for example
	 * Taxi2 at price 100 gives GAME=1&PRICE=100&JSON=...&SIG=.... Extra strings are ignored.
	 */
	public NetworkResponse(GameType type, int nPrice, String... data) {
		if ( data.length < 2 )
			throw new RuntimeException("JSON,SIG Data required");
		//<verify page>?GAME=<id>&PRICE=<price>&JSON=hex encoded json&SIG=hex encoded sign data
		strLink=strVerify+"?GAME="+type.index()+"&PRICE="+nPrice+"&JSON="+HexEncode(data[0])+"&SIG="+HexEncode(data[1]);
		doNetwork(defaultTimeout);
	}
	/**
	 * The explicit ids are sent as GAME, so reordering constants changes nothing but changing an
	 * id changes what the server receives.
	 */
	public enum GameType
	{
		Taxi2(1),
		ToyDefender(2),
		ToyDefenderR(3),
		DragTheCrazy(4),
		NewCPZ(5),
		BibleCPZ(6),
		HeroTatics(7),
		ChessPremier(8),
		SpotTheDifference(9),
		ZombieWar(10),
		CPZ(11),
		;
		private final int id;
		GameType(int id) { this.id = id; }
		public int index() { return id; }
	}
	/**
	 * Writes two uppercase hex digits per UTF-8 byte; masking with 0xFF keeps high bytes positive,
	 * so 0xE9 gives digits 14 and 9, "E9", and "A" gives "41".
	 */
	public static String HexEncode(String strData)
	{
		String ret = "";
		byte []data = null;
		try {
			data = strData.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Billing", "HexEncode - UnsupportedEncodingException");
		}
		for ( int i=0; i<data.length; ++i )
		{
			int c = (0xFF&data[i]);
			ret += HEX.charAt( c>>4 );
			ret += HEX.charAt( 0x0F&c );
		}
		return ret;
	}
	private final static String HEX = "0123456789ABCDEF";
}

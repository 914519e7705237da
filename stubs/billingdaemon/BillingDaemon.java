// A small working replacement of the billing daemon that velnerel.game.billing.NetworkResponse asks
// at daemon.billing.example:17470. It listens on loopback and speaks NetworkResponse's protocol: a
// request is the 8-byte signature, the little-endian command and body length, then the body
// through the keyed table (the standard CRC-32 table); the answer is the command, the length and
// the body the same way, without the signature. The bare verify page answers "ready"; a verify
// request (GAME, PRICE, JSON and SIG, hex-encoded) answers "true" only when SIG is a valid
// SHA1withRSA signature of JSON under the public key (X.509, Base64) that the daemon was started
// with, else "false". Started with no key, it never says "true".
//   java -cp target/classes billingdaemon.BillingDaemon [base64 public key]
package billingdaemon;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class BillingDaemon implements Runnable {
	public static final int PORT = 17470;
	static final int CMD_REQ_URL = 1;
	static final String strVerify = "InApp/google_verify.asp";
	static final byte[] szDefaultSig = {-72, -74, -77, -86, -67, -70, -59, -26};
	static final byte[] cipherKey = "88Light".getBytes(StandardCharsets.US_ASCII);
	static final int[] crc_table = new int[256];
	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++)
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			crc_table[n] = c;
		}
	}

	private final PublicKey key;
	private final ServerSocket server;

	public BillingDaemon(int port, String base64PublicKey) throws Exception {
		key = base64PublicKey == null ? null : KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64PublicKey)));
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws Exception {
		BillingDaemon daemon = new BillingDaemon(PORT, args.length > 0 ? args[0] : null);
		System.out.println("billing daemon on " + daemon.server.getLocalSocketAddress()
				+ (daemon.key == null ? ", no key: it verifies nothing" : ""));
		daemon.run();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				s.setSoTimeout(30000);
				serve(new DataInputStream(s.getInputStream()), new DataOutputStream(s.getOutputStream()));
			} catch (IOException e) {
				// a dropped client or the closed server: the loop decides
			}
		}
	}

	public void close() throws IOException {
		server.close();
	}

	private void serve(DataInputStream in, DataOutputStream out) throws IOException {
		byte[] sig = new byte[szDefaultSig.length];
		in.readFully(sig);
		int cmd = Integer.reverseBytes(in.readInt());
		int len = Integer.reverseBytes(in.readInt());
		if (!Arrays.equals(sig, szDefaultSig) || cmd != CMD_REQ_URL || len < 0 || len > 1 << 20)
			return;
		byte[] body = new byte[len];
		in.readFully(body);
		cipher(body, -1);
		byte[] answer = answer(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
		cipher(answer, 1);
		out.writeInt(Integer.reverseBytes(CMD_REQ_URL));
		out.writeInt(Integer.reverseBytes(answer.length));
		out.write(answer);
		out.flush();
	}

	// sign 1 is NetworkResponse's EncryptBuffer, -1 its DecryptBuffer
	static void cipher(byte[] data, int sign) {
		int crc = 0;
		for (int i = 0; i < data.length; ++i) {
			crc += cipherKey[i % cipherKey.length];
			data[i] = (byte) (data[i] + sign * crc_table[0xFF & crc]);
		}
	}

	String answer(String link) {
		if (link.equals(strVerify))
			return "ready";
		if (!link.startsWith(strVerify + "?"))
			return "false";
		Map<String, String> params = new HashMap<>();
		for (String pair : link.substring(strVerify.length() + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return verify(params.get("JSON"), params.get("SIG")) ? "true" : "false";
	}

	private boolean verify(String hexJson, String hexSig) {
		if (key == null || hexJson == null || hexSig == null)
			return false;
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(hexDecode(hexJson));
			return verifier.verify(Base64.getDecoder().decode(hexDecode(hexSig)));
		} catch (Exception e) {
			return false;
		}
	}

	static byte[] hexDecode(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return data;
	}
}

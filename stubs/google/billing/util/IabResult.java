// Stand-in for Google Play billing's IabResult (google.billing.util), a billing service that is not
// rebuilt here: a response code, 0 for success, and its message.
package google.billing.util;

public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		// Keeps message as given; the real class adds the code's description.
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}

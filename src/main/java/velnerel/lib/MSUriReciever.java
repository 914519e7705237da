/*
 * A one-method callback, so a caller can pass an anonymous class or a lambda.
 */
package velnerel.lib;

import android.net.Uri;

/**
 * Takes the picture that openGallery or takePicture brought back; null when the photo was cancelled.
 * The game's scripts hand in the implementation.
 */
public interface MSUriReciever {
	void onReceive(Uri uri);
}

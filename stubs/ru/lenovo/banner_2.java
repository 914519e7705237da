// Stand-in for the Lenovo store's banner library (ru.lenovo.banner_2), an ad service that is not
// rebuilt here: it shows nothing.
package ru.lenovo;

import android.app.Activity;

public class banner_2 {
	public static void lenovo(Activity activity) {}
}

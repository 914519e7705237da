// Stand-in for Google+'s +1 button (PlusOneButton), a sign-in service that is not rebuilt here: a
// plain view that counts nothing.
package com.google.android.gms.plus;

import android.content.Context;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {
	public static final int SIZE_STANDARD = 3;
	public static final int ANNOTATION_INLINE = 2;

	public PlusOneButton(Context context) {
		super(context);
	}

	public void setAnnotation(int annotation) {}

	public void setSize(int size) {}

	/**
	 * Ignores both arguments; the real button binds to url.
	 */
	public void initialize(String url, int activityRequestCode) {}
}

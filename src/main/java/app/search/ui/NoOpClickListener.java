/*
 * Dialog button listener that does nothing. The private constructor leaves INSTANCE as the only
 * object.
 */
package app.search.ui;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
	public static final NoOpClickListener INSTANCE = new NoOpClickListener();
	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
	}

	private NoOpClickListener() {
	}
}

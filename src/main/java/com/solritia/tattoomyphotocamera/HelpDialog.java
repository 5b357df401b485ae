package com.solritia.tattoomyphotocamera;

import android.view.View;

/**
 * Tells how to fit the tattoo. Only its button stores "tip"; dismissed any other way, it shows
 * again with the next tattoo.
 */
public class HelpDialog extends Dialog {

	public void initDialog(MainActivity activity) {
		initDialog(activity, R.layout.help_dialog);
	}

	@Override
	public void onClick(View v) {
		activity.dataKeeper.saveText("tip", "true");
		dismiss();
	}
}

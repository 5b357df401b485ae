// Stand-in for the maker's inner-ads dialog, whose library is not served by any registry here: no
// network; once LoadAd ran it is loaded and shows a plain dialog.
package com.solritia.appacheads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class AdsDialogOld extends DialogFragment {

	private boolean loaded;

	public void LoadAd(String adsId, Activity activity) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setMessage("Ad").setPositiveButton("Close", null).create();
	}
}

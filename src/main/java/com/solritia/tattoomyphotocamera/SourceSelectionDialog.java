package com.solritia.tattoomyphotocamera;

import android.view.View;

/**
 * Lets the user choose where the photo comes from: the camera or the gallery.
 */
public class SourceSelectionDialog extends Dialog {

	public void setActivity(MainActivity activity) {
		initDialog(activity, R.layout.source_selection_dialog);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_camera) activity.takePhoto();
		else activity.pickPhotoFromGallery();
		dismiss();
	}
}

package com.solritia.tattoomyphotocamera;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * The lock dialog: its video button plays a rewarded video through the activity, whose
 * onVideoCompleted unlocks the tattoo; close only dismisses. HelpDialog and SourceSelectionDialog
 * show their layouts the same way.
 */
public class Dialog extends DialogFragment implements View.OnClickListener {

	MainActivity activity;
	int layoutId;

	public void initDialog(MainActivity activity, int layoutId) {
		this.activity = activity;
		this.layoutId = layoutId;
	}

	/** A dialog restored with a recreated activity gets the new activity here. */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity) activity;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("layoutId", layoutId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) layoutId = savedInstanceState.getInt("layoutId");
		ViewGroup view = (ViewGroup) inflater.inflate(layoutId, container, false);
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof Button) view.getChildAt(i).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_video) activity.showUnityAd(layoutId);
		dismiss();
	}
}

/*
 * Drives MainActivity under Robolectric through its screens: start, photo source, tattoo tabs,
 * viewer, share, plus locks, ads and touch fitting. setUp builds a fresh activity for each test,
 * and many tests reach the viewer through openTabs, which feeds a 40 by 20 gallery JPEG, and
 * openTattoo, which also marks the help tip as seen. Clicks go through helpers that idle the main
 * looper, so dialogs and posted work have run before the assertions, and dialogs are found by
 * their fragment tags. The ad classes on the classpath load at once without network, and the
 * interstitial logs under the tag InterstitialAd when shown, which the ad test counts.
 */
package com.solritia.tattoomyphotocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.unity3d.ads.android.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Kept so tests can recreate the activity as the system would and then pick up the new
	 * instance.
	 */
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void setUp() {
		// These fields are static and outlive a single activity, so they are reset before the
		// activity is built or one test's ad count would leak into the next.
		MainActivity.actionCounter = 0;
		MainActivity.isInnerAds = false;
		// Camera capture and saving need mounted storage; the camera test unmounts it to reach the
		// error branch.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void launchShowsStartScreenWithLocks() throws Exception {
		// Resolving the activity from the launcher intent also proves the manifest declares it as
		// the launch entry.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.solritia.tattoomyphotocamera");
		activity = (MainActivity) Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertEquals(VISIBLE, visibility(R.id.screen_start));
		assertEquals(INVISIBLE, visibility(R.id.tab_host));
		assertEquals(VISIBLE, visibility(R.id.lock_7));
		assertEquals(VISIBLE, visibility(R.id.lock_54));
		// getIdentifier returns 0 for an unknown name, so tattoo 6 has no lock view at all.
		assertEquals(0, activity.getResources().getIdentifier("lock_6", "id", activity.getPackageName()));
		assertNotNull(shadowOf(activity.tabHost).getSpecByTag("tag3"));
		// UnityAds.canShow is true only because init ran with a non-empty game id.
		assertTrue(UnityAds.canShow() && activity.innerAdsDialog.isLoaded() && activity.googleAd.interstitialAd.isLoaded());
	}

	@Test
	public void startButtonOffersCameraAndGallery() {
		click(R.id.btn_start);
		assertTrue(dialog("SourceSelectionDialog").getDialog().isShowing());

		// A recreated activity brings the open dialog back, still working.
		activity = controller.recreate().get();
		clickIn("SourceSelectionDialog", R.id.btn_gallery);
		assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void cameraPhotoIsTurnedAndShowsTabs() throws Exception {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// A 40 by 20 file comes back as a 20 by 40 bitmap below, so the activity turns this photo
		// a quarter.
		info.orientation = 0;
		ShadowCamera.addCameraInfo(0, info);
		// Answers the media provider's calls at the MediaStore authority, so the camera path can
		// get a Uri.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		click(R.id.btn_start);
		clickIn("SourceSelectionDialog", R.id.btn_camera);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(output.getPath(), output.getPath().matches(".*/Pictures/Tattoo Photos/\\d+\\.jpg"));
		// No camera app runs, so the test writes the JPEG to the requested output path itself.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			out.write(jpeg(40, 20));
		}
		// The system may recreate the activity while the camera app is open.
		activity = controller.recreate().get();
		// Data is null as from a camera given EXTRA_OUTPUT, so the recreated activity must still
		// know the output path.
		activity.onActivityResult(MainActivity.PHOTO_INTENT_REQUEST_CODE, Activity.RESULT_OK, null);
		assertEquals(VISIBLE, visibility(R.id.tab_host));
		assertEquals("20x40", activity.currentPhoto.getWidth() + "x" + activity.currentPhoto.getHeight());

		// With storage unmounted takePhoto only toasts and starts no request.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		activity.takePhoto();
		assertEquals("SD card not available", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void galleryPhotoShowsTabsAndACancelShowsError() {
		openTabs();
		assertNotNull(activity.currentPhoto);
		assertEquals(VISIBLE, visibility(R.id.tab_host));

		activity.pickPhotoFromGallery();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals(activity.getString(R.string.image_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void threeTattooTabsSwitch() {
		openTabs();
		assertEquals("tag1", activity.tabHost.getCurrentTabTag());
		// Tab indexes start at 0, so index 2 is the third tab.
		activity.tabHost.setCurrentTab(2);
		assertEquals("tag3", activity.tabHost.getCurrentTabTag());
		assertEquals(R.id.tab_content_3, activity.tabHost.getCurrentView().getId());
	}

	@Test
	public void freeTattooOpensViewerAndHelpUntilItsButton() {
		openTabs();
		click(R.id.btn_tattoo_1);
		assertEquals(VISIBLE, visibility(R.id.viewer_layout));
		assertEquals(VISIBLE, visibility(R.id.tools_panel));
		assertEquals(R.mipmap.tattoo_1, activity.currentTattooId);
		// Dismissing without the button stores no tip, so tattoo 2 brings the help back; after its
		// button, tattoo 3 shows none.
		dialog("HelpDialog").dismiss();
		click(R.id.btn_undo);
		click(R.id.btn_tattoo_2);
		clickIn("HelpDialog", R.id.btn_help_ok);
		assertEquals("true", activity.dataKeeper.loadText("tip"));
		click(R.id.btn_undo);
		click(R.id.btn_tattoo_3);
		assertNull(activity.getFragmentManager().findFragmentByTag("HelpDialog"));
	}

	@Test
	public void videoUnlocksALockedTattooForGood() {
		openTabs();
		click(R.id.btn_tattoo_7);
		assertTrue(dialog("LockDialog").getDialog().isShowing());
		// A locked tattoo opens only the lock dialog; the viewer stays hidden.
		assertEquals(INVISIBLE, visibility(R.id.viewer_layout));
		// A recreated activity brings the lock dialog back, still unlocking its tattoo.
		activity = controller.recreate().get();
		clickIn("LockDialog", R.id.btn_video);
		assertEquals(INVISIBLE, visibility(R.id.lock_7));

		// A new activity reads the unlock back from storage: lock 7 stays hidden while lock 8
		// stays shown.
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(INVISIBLE, restarted.findViewById(R.id.lock_7).getVisibility());
		assertEquals(VISIBLE, restarted.findViewById(R.id.lock_8).getVisibility());
		click(R.id.btn_tattoo_7);
		assertEquals(VISIBLE, visibility(R.id.viewer_layout));

		click(R.id.btn_undo);
		// An empty game id leaves no video ready, so the video button yields the not_download
		// toast and lock 8 stays.
		UnityAds.init(activity, "", activity);
		click(R.id.btn_tattoo_8);
		clickIn("LockDialog", R.id.btn_video);
		assertEquals(activity.getString(R.string.not_download), ShadowToast.getTextOfLatestToast());
		assertEquals(VISIBLE, visibility(R.id.lock_8));
	}

	@Test
	public void fingersMoveScaleAndTurnTheTattoo() {
		openTattoo(R.id.btn_tattoo_1);
		ImageView tattoo = activity.tattoo;
		// Dragging from (10,10) to (30,50) translates by (20,40), so the origin maps to (20,40).
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_MOVE, 30, 50);
		touch(MotionEvent.ACTION_UP, 30, 50);
		float[] point = {0, 0};
		tattoo.getImageMatrix().mapPoints(point);
		assertEquals(20, point[0], 0.01);
		assertEquals(40, point[1], 0.01);

		touch(MotionEvent.ACTION_DOWN, 0, 0);
		// The pointer index in the action bits marks pointer 1 as the finger that just landed.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 100, 0);
		touch(MotionEvent.ACTION_MOVE, 0, 0, 0, 200);
		// mapVectors ignores translation: (1,0) scaled by 2 and turned 90 degrees gives (0,2).
		float[] vector = {1, 0};
		tattoo.getImageMatrix().mapVectors(vector);
		assertEquals(0, vector[0], 0.01);
		assertEquals(2, vector[1], 0.01);

		// After OK, touches must leave the matrix as it was.
		click(R.id.btn_ok);
		Matrix shared = new Matrix(tattoo.getImageMatrix());
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		touch(MotionEvent.ACTION_MOVE, 50, 50);
		assertEquals(shared, tattoo.getImageMatrix());
	}

	@Test
	public void barSetsOpacityKeptThroughFlipAndNewTattoo() {
		openTattoo(R.id.btn_tattoo_1);
		((SeekBar) view(R.id.seek_bar)).setProgress(7);
		assertEquals(1 / 3F, alpha(), 0.001);
		click(R.id.btn_flip);
		assertEquals(1 / 3F, alpha(), 0.001);
		click(R.id.btn_undo);
		click(R.id.btn_tattoo_2);
		assertEquals(1 / 3F, alpha(), 0.001);
	}

	@Test
	public void flipMirrorsTheTattooAndBack() {
		openTattoo(R.id.btn_tattoo_3);
		click(R.id.btn_flip);
		assertEquals(R.mipmap.flip_tattoo_3, activity.currentTattooId);
		click(R.id.btn_flip);
		assertEquals(R.mipmap.tattoo_3, activity.currentTattooId);
	}

	@Test
	public void okSavesTheResultAndShowsShareScreen() {
		openTattoo(R.id.btn_tattoo_1);
		click(R.id.btn_ok);
		// The saved result has the viewer's size, is announced with a media scan broadcast, and
		// leads to the share panel with the save toast.
		File result = activity.shareFile;
		assertTrue(result.getName(), result.getName().matches("\\d+_result\\.jpg"));
		Bitmap saved = BitmapFactory.decodeFile(result.getPath());
		assertEquals(activity.viewerLayout.getWidth() + "x" + activity.viewerLayout.getHeight(), saved.getWidth() + "x" + saved.getHeight());
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(result), scan.getData());
		assertEquals(VISIBLE, visibility(R.id.share_panel));
		assertEquals(activity.getString(R.string.save), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOffersTheResultAsJpeg() {
		openTattoo(R.id.btn_tattoo_1);
		click(R.id.btn_ok);
		click(R.id.btn_share);
		// The started intent is a chooser wrapping the ACTION_SEND in EXTRA_INTENT.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		File shared = new File(activity.path, "share_file.jpg");
		assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertNotNull(BitmapFactory.decodeFile(shared.getPath()));
	}

	@Test
	public void backAndUndoStepToStartThenLeave() {
		openTattoo(R.id.btn_tattoo_1);
		click(R.id.btn_ok);
		// Each back or undo steps one screen toward the start: share to tools, tools to tabs, tabs
		// to start; a last back finishes.
		activity.onBackPressed();
		assertEquals(VISIBLE, visibility(R.id.tools_panel));
		assertEquals(INVISIBLE, visibility(R.id.share_panel));
		click(R.id.btn_undo);
		assertEquals(VISIBLE, visibility(R.id.tab_host));
		activity.onBackPressed();
		assertEquals(VISIBLE, visibility(R.id.screen_start));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void moreGamesOpensTheMarketElseTheWeb() {
		click(R.id.btn_more);
		assertEquals(Uri.parse(activity.getString(R.string.market_app)), shadowOf(activity).getNextStartedActivity().getData());
		// With activity checks on, an intent nobody resolves fails, so the market link fails and
		// only the registered web link can open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Uri web = Uri.parse(activity.getString(R.string.market_web));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
		click(R.id.btn_more);
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void interstitialAfterTwoActionsThenInnerAdsOnBack() {
		openTabs();
		// One action shows nothing; at two the interstitial shows once; back then shows the inner
		// ads dialog tagged "tag".
		MainActivity.actionCounter = 1;
		activity.showMixInterstitial(false);
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
		MainActivity.actionCounter = 2;
		activity.showMixInterstitial(false);
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
		MainActivity.actionCounter = 1;
		activity.onBackPressed();
		// Idling lets the fragment transaction commit before the dialog is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog("tag").getDialog().isShowing());
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private int visibility(int id) {
		return view(id).getVisibility();
	}

	private void click(int id) {
		view(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Tags must match the ones the activity and dialogs show under.
	 */
	private DialogFragment dialog(String tag) {
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
	}

	private void clickIn(String tag, int id) {
		dialog(tag).getView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A blank bitmap is enough, since only the decoded size is checked.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
		return bytes.toByteArray();
	}

	/** A gallery photo, 40 by 20, through the start button's dialog. */
	private void openTabs() {
		click(R.id.btn_start);
		clickIn("SourceSelectionDialog", R.id.btn_gallery);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/1");
		// The activity's decode of the picked Uri reads these registered bytes.
		shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(40, 20)));
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
	}

	/** A free tattoo over a gallery photo, with the help dialog already ended. */
	private void openTattoo(int buttonId) {
		// Storing the tip first keeps the help dialog from covering the viewer.
		activity.dataKeeper.saveText("tip", "true");
		openTabs();
		click(buttonId);
	}

	private void touch(int action, float... xy) {
		// xy holds x,y pairs, one per pointer, with pointer ids 0 to count - 1.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Dispatching to the tattoo view reaches its touch listener as a real touch would.
		activity.tattoo.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private float alpha() {
		Transformation transformation = new Transformation();
		// Reads the alpha the tattoo's animation applies at time 0.
		activity.tattoo.getAnimation().getTransformation(0, transformation);
		return transformation.getAlpha();
	}

	/** The device's media provider, missing in Robolectric: scanning a file gives its Uri back. */
	public static class MediaScanner extends ContentProvider {

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}

/*
 * Runs a photo editor that overlays one of 54 tattoo images on a photo from the camera or gallery,
 * then saves and shares a flattened screenshot of the result. The screen moves through four stages
 * by toggling view visibility: start screen, tattoo tabs, viewer with tools, and share panel.
 * onBackPressed walks these stages backward. Tattoos 7 to 54 stay locked until a rewarded video
 * completes, and the unlock flag is persisted through dataKeeper under each lock view's id. A
 * static actionCounter counts clicks, back presses and seek-bar moves, and showMixInterstitial
 * shows an ad once it exceeds 1.
 */
package com.solritia.tattoomyphotocamera;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.Toast;

import com.solritia.appacheads.AdsDialogOld;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainActivity extends AppCompatActivity
		implements IUnityAdsListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Request code sent with the camera intent; onActivityResult branches on it to pick the
	 * decoding path.
	 */
	public static final int PHOTO_INTENT_REQUEST_CODE = 100;
	public static final int GALLERY_INTENT_REQUEST_CODE = 200;
	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Folder under the public Pictures directory, set by generateFileUri; shareResultPhoto writes
	 * share_file.jpg into it, so it must be set before sharing.
	 */
	File path;

	ImageView tattoo;
	/**
	 * Current opacity animation for the tattoo; onProgressChanged replaces it, and flipImage
	 * replays it so the chosen opacity carries over to the swapped image.
	 */
	AlphaAnimation alpha;

	/**
	 * Index i holds the mipmap id of tattoo_(i+1); tattooFlippedImageId holds the mirrored image
	 * at the same index, and flipImage depends on that pairing.
	 */
	int tattooImageId[];
	/**
	 * Resource id now shown in the tattoo view, either normal or flipped; switchShareToViewer uses
	 * it to restore the image that confirm cleared.
	 */
	int currentTattooId;
	int tattooFlippedImageId[];

	/**
	 * Path of the last file name made by generateFileUri; it is the camera output file and also
	 * the base name for the _result.jpg copy.
	 */
	String currentPath;
	Bitmap currentPhoto;
	/**
	 * Flattened screenshot of the viewer made by confirm; saveResult writes it to disk and
	 * shareResultPhoto re-encodes it.
	 */
	Bitmap shareImage;
	ImageView shareView;

	MultiTouch multiTouch;

	File shareFile;

	TabHost tabHost;
	RelativeLayout viewerLayout;

	Dialog dialog;
	/**
	 * View id of the lock overlay last tapped; onVideoCompleted hides that view and stores it as
	 * unlocked, whatever video arguments arrive.
	 */
	int currentLockId;
	int currentDialogLayoutId;

	DataKeeper dataKeeper;

	GoogleAd googleAd;
	AdsDialogOld innerAdsDialog;
	/**
	 * Static, so the alternation between ad kinds is shared by every instance: true after a
	 * regular interstitial, so the next back-triggered ad may use the inner dialog.
	 */
	static boolean isInnerAds = false;

	HelpDialog helpDialog;
	SourceSelectionDialog sourceSelectionDialog;

	/**
	 * Static count of user actions since the last ad; showMixInterstitial resets it to 0 when it
	 * shows one.
	 */
	static int actionCounter = 0;

	Uri mUri;

	int surfaceWidth;
	int surfaceHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before setContentView adds content, so the window
		// flags are set first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		tattoo = findViewById(R.id.tattoo);
		shareView = findViewById(R.id.share_image);

		multiTouch = new MultiTouch(tattoo);

		viewerLayout = findViewById(R.id.viewer_layout);

		// initTattooIds must run before initListeners, whose button loop takes its length from
		// tattooImageId; with a null array that loop would throw.
		initDataKeeper();
		initDialogs();
		initAd();
		initAnimation();
		initSeekBar();
		initTabs();
		initTattooIds();
		initListeners();
		// The camera writes to currentPath, and a restored lock dialog unlocks currentLockId, so both
		// must outlive a recreation.
		if (savedInstanceState != null) {
			currentPath = savedInstanceState.getString("currentPath");
			currentLockId = savedInstanceState.getInt("currentLockId");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("currentPath", currentPath);
		outState.putInt("currentLockId", currentLockId);
	}

	/**
	 * Starts fully opaque (1 to 1), so flipImage has an animation to replay before the seek bar is
	 * ever moved.
	 */
	void initAnimation() {
		alpha = new AlphaAnimation(1F, 1F);
		alpha.setDuration(0); // Make animation instant
		alpha.setFillAfter(true); // Tell it to persist after the animation ends
	}

	private void initDialogs() {
		dialog = new Dialog();
        helpDialog = new HelpDialog();
        sourceSelectionDialog = new SourceSelectionDialog();
		dialog.initDialog(this, R.layout.dialog);
        helpDialog.initDialog(this);
		sourceSelectionDialog.setActivity(this);
		helpDialog.setStyle(DialogFragment.STYLE_NO_FRAME, dialog.getTheme());
		dialog.setStyle(DialogFragment.STYLE_NO_FRAME, dialog.getTheme());
		sourceSelectionDialog.setStyle(DialogFragment.STYLE_NO_FRAME, dialog.getTheme());
		helpDialog.setStyle(DialogFragment.STYLE_NO_TITLE, dialog.getTheme());
		dialog.setStyle(DialogFragment.STYLE_NO_TITLE, dialog.getTheme());
		sourceSelectionDialog.setStyle(DialogFragment.STYLE_NO_TITLE, dialog.getTheme());
	}

	/**
	 * Resolves the 48 lock views lock_7 to lock_54 by name (i + 7 for i from 0 to 47), matching
	 * the locked tattoo buttons in onClick.
	 */
	private void initDataKeeper() {
		dataKeeper = new DataKeeper(this);
		int lockId[] = new int[48];
		for (int i = 0; i < lockId.length; i++) {
			lockId[i] = getResources().getIdentifier("lock_" + (i + 7), "id", getPackageName());
		}
		for (int i = 0; i < lockId.length; i++) {
			// A lock is shown only when nothing is stored under its numeric view id;
			// onVideoCompleted stores "true" there, so an unlocked lock keeps its layout
			// visibility.
			if (dataKeeper.loadText(String.valueOf(lockId[i])).equals("")) findViewById(lockId[i]).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * SRC_IN keeps each drawable's shape and replaces its colour, giving a gray track and a white
	 * thumb.
	 */
	void initSeekBar() {
		SeekBar seekBar = findViewById(R.id.seek_bar);
		Drawable drawable = seekBar.getProgressDrawable();
		drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
		Drawable thumb = seekBar.getThumb();
		thumb.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
	}

	private void initAd() {
		googleAd = new GoogleAd(this);
		// Registers this activity as the Unity Ads listener, so onVideoCompleted and the other
		// callbacks below arrive here.
		UnityAds.init(this, getString(R.string.unity_id), this);
		UnityAds.changeActivity(this);
		innerAdsDialog = new AdsDialogOld();
		innerAdsDialog.LoadAd("YOUR_SOLRITIA_ADS_ID", this);
	}

	/**
	 * Example: the counter starts at 0, the first tap makes it 1 and nothing happens, and the
	 * second tap makes it 2, so an ad is shown and the counter reset. Calls that are not from back
	 * always use the regular interstitial.
	 */
	void showMixInterstitial(boolean isOnBack) {
		if (actionCounter > 1) {
			actionCounter = 0;
			// The inner dialog is used only on a back press right after a regular interstitial and
			// only if it has loaded; otherwise the regular one is shown again.
			if (isOnBack && isInnerAds && innerAdsDialog.isLoaded()) {
				innerAdsDialog.show(getFragmentManager(), "tag");
				isInnerAds = false;
				Log.e(TAG, "show inner");
			} else {
				googleAd.showInterstitial(0);
				isInnerAds = true;
				Log.e(TAG, "show google");
			}
		}
	}

	//Определение табов и непарных переключателей между ними
	private void initTabs() {
		tabHost = findViewById(R.id.tab_host);
		// A TabHost found by id needs setup() before addTab can attach tab content.
		tabHost.setup();
		TabHost.TabSpec tabSpec = tabHost.newTabSpec("tag1");
		// Empty indicators, because each tab appears only as a dot drawn by tab_strip_selector in
		// the loop below.
		tabSpec.setIndicator("");
		tabSpec.setContent(R.id.tab_content_1);
		tabHost.addTab(tabSpec);
		tabSpec = tabHost.newTabSpec("tag2");
		tabSpec.setIndicator("");
		tabSpec.setContent(R.id.tab_content_2);
		tabHost.addTab(tabSpec);
		tabSpec = tabHost.newTabSpec("tag3");
		tabSpec.setIndicator("");
		tabSpec.setContent(R.id.tab_content_3);
		tabHost.addTab(tabSpec);
		tabHost.getTabWidget().setDividerDrawable(null);
		// Gives each tab indicator a square of dot_size pixels with the dot margins, so the tabs
		// look like a row of page dots.
		final int totalTabs = tabHost.getTabWidget().getChildCount();
		for (int i = 0; i < totalTabs; i++) {
			final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					getResources().getDimensionPixelSize(R.dimen.dot_size),
					getResources().getDimensionPixelSize(R.dimen.dot_size)
			);
			layoutParams.setMargins(
					(int) getResources().getDimension(R.dimen.dot_margin),
					(int) getResources().getDimension(R.dimen.dot_margin_top),
					(int) getResources().getDimension(R.dimen.dot_margin),
					(int) getResources().getDimension(R.dimen.dot_margin)
			);
			final View view = tabHost.getTabWidget().getChildAt(i);
			view.setBackgroundResource(R.drawable.tab_strip_selector);
			view.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Stores the layout id and plays a video only if both Unity checks pass; unlocking happens
	 * later in onVideoCompleted from currentLockId, not from this id.
	 */
	public void showUnityAd(int id) {
		currentDialogLayoutId = id;
		if (UnityAds.canShow() && UnityAds.canShowAds()) {
			UnityAds.show();
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.not_download), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Tries the store app URI first and, when no activity handles it, falls back to the web URI.
	 */
	private void moreGames() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.market_app))));
		} catch (ActivityNotFoundException exc) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.market_web))));
		}
	}

	/**
	 * getIdentifier returns 0 for a missing resource, so a missing tattoo_N or flip_tattoo_N
	 * leaves 0 at that index.
	 */
	private void initTattooIds() {
		tattooImageId = new int[54];
		tattooFlippedImageId = new int[54];
		for (int i = 0; i < tattooImageId.length; i++) {
			tattooImageId[i] = getResources().getIdentifier("tattoo_" + (i + 1), "mipmap", getPackageName());
			tattooFlippedImageId[i] = getResources().getIdentifier("flip_tattoo_" + (i + 1), "mipmap", getPackageName());
		}
	}

	/**
	 * All buttons, including btn_tattoo_1 to btn_tattoo_54 resolved by name, are routed to
	 * onClick.
	 */
	private void initListeners() {
		findViewById(R.id.btn_start).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);
		findViewById(R.id.btn_undo).setOnClickListener(this);
		findViewById(R.id.btn_flip).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		((SeekBar) findViewById(R.id.seek_bar)).setOnSeekBarChangeListener(this);
		for (int i = 0; i < tattooImageId.length; i++) {
			findViewById(getResources().getIdentifier("btn_tattoo_" + (i + 1), "id", getPackageName())).setOnClickListener(this);
		}
	}

	/**
	 * generateFileUri also sets currentPath, which onActivityResult decodes. A null Uri means
	 * storage is not mounted or the folder could not be created.
	 */
	void takePhoto() {
		mUri = generateFileUri();
		if(mUri == null) {
			Toast.makeText(this, "SD card not available", Toast.LENGTH_LONG).show();
		}
		else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
			startActivityForResult(intent, PHOTO_INTENT_REQUEST_CODE);
		}
	}

	/**
	 * The chosen image comes back as a content Uri in data.getData() under
	 * GALLERY_INTENT_REQUEST_CODE.
	 */
	void pickPhotoFromGallery() {
		Intent pick_intent = new Intent(Intent.ACTION_PICK);
		pick_intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
		startActivityForResult(pick_intent, GALLERY_INTENT_REQUEST_CODE);
	}

	@Override
	public void onHide() {

	}

	@Override
	public void onShow() {

	}

	@Override
	public void onVideoStarted() {

	}

	@Override
	public void onVideoCompleted(String s, boolean b) {
		// Writes the value "true" that showTattoo checks, then hides the overlay so the unlock
		// shows at once.
		dataKeeper.saveText(String.valueOf(currentLockId), "true");
		findViewById(currentLockId).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onFetchCompleted() {

	}

	@Override
	public void onFetchFailed() {
	}

	/**
	 * Checks the stages from last to first (share panel, tattoo tabs, then tools panel), so each
	 * press goes back one stage. Only when none is visible does the default back behaviour run.
	 */
	@Override
	public void onBackPressed() {
		actionCounter++;
		if(findViewById(R.id.share_panel).getVisibility() == View.VISIBLE) {
			Log.e(TAG, "share");
			// switchShareToViewer calls showMixInterstitial(false) first, so if an ad is due it is
			// shown there and the counter reset, and the next call finds nothing due.
			switchShareToViewer();
			showMixInterstitial(true);
		} else {
			if(tabHost.getVisibility() == View.VISIBLE) {
				Log.e(TAG, "tab");
				switchTattooToStart();
				showMixInterstitial(true);
			} else {
				if (findViewById(R.id.tools_panel).getVisibility() == View.VISIBLE) {
					Log.e(TAG, "tool");
					switchViewerToTattoo();
					showMixInterstitial(true);
				} else {
					Log.e(TAG, "else");
					super.onBackPressed();
				}
			}
		}
	}

	/**
	 * Hides the viewer and shows the tab list again, re-binding the photo so the tabs sit over it.
	 */
	private void switchViewerToTattoo() {
		findViewById(R.id.tools_panel).setVisibility(View.INVISIBLE);
		tabHost.setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.photo)).setImageBitmap(currentPhoto);
		viewerLayout.setVisibility(View.INVISIBLE);
		findViewById(R.id.bg_black).setVisibility(View.INVISIBLE);
	}

	/**
	 * Undoes confirm: it restores the tattoo image that confirm cleared and restarts multiTouch,
	 * which confirm stopped.
	 */
	private void switchShareToViewer() {
		showMixInterstitial(false);
		findViewById(R.id.tools_panel).setVisibility(View.VISIBLE);
		findViewById(R.id.photo).setVisibility(View.VISIBLE);
		findViewById(R.id.share_image).setVisibility(View.INVISIBLE);
		findViewById(R.id.share_panel).setVisibility(View.INVISIBLE);
		tattoo.setImageResource(currentTattooId);
		multiTouch.start();
	}

	/**
	 * Called after a photo loads successfully, to move from the start screen to the tattoo tabs.
	 */
	void switchStartToTattoo() {
		showMixInterstitial(false);
		findViewById(R.id.screen_start).setVisibility(View.INVISIBLE);
		findViewById(R.id.bg_start_screen).setVisibility(View.INVISIBLE);
		tabHost.setVisibility(View.VISIBLE);
	}

	void switchTattooToStart() {
		tabHost.setVisibility(View.INVISIBLE);
		findViewById(R.id.screen_start).setVisibility(View.VISIBLE);
		findViewById(R.id.bg_start_screen).setVisibility(View.VISIBLE);
	}

	/**
	 * idLock 0 marks a free tattoo (buttons 1 to 6). For example, the first tap on btn_tattoo_7
	 * finds no "true" under lock_7's id, so it records currentLockId and shows the lock dialog
	 * instead. After the video completes, the same tap opens the viewer.
	 */
	private void showTattoo(int idLock, int idTattoo) {
		if (idLock == 0 || dataKeeper.loadText(String.valueOf(idLock)).equals("true")) {
			showMixInterstitial(false);
			multiTouch.reset(tattoo, idTattoo);
			tabHost.setVisibility(View.INVISIBLE);
			((ImageView) findViewById(R.id.photo)).setImageBitmap(currentPhoto);
			viewerLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.tools_panel).setVisibility(View.VISIBLE);
			findViewById(R.id.bg_black).setVisibility(View.VISIBLE);
			currentTattooId = idTattoo;
			// The help dialog keeps appearing on every tattoo choice while nothing is stored under
			// "tip".
			if (dataKeeper.loadText("tip").equals("")) helpDialog.show(getFragmentManager(), "HelpDialog");
		} else {
			currentLockId = idLock;
			dialog.show(getFragmentManager(), "LockDialog");
		}
	}

	/**
	 * Searches both arrays at once: a match in the normal array swaps to the flipped image at the
	 * same index and the reverse, so repeated taps toggle. If currentTattooId matches neither
	 * array, nothing changes.
	 */
	private void flipImage() {
		for (int i = 0; i < tattooImageId.length; i++) {
			if (tattooImageId[i] == currentTattooId) {
				currentTattooId = tattooFlippedImageId[i];
				tattoo.setImageResource(currentTattooId);
				// Restarting the current alpha animation reapplies the chosen opacity to the new
				// image.
				tattoo.startAnimation(alpha);
				break;
			} else if (tattooFlippedImageId[i] == currentTattooId){
				currentTattooId = tattooImageId[i];
				tattoo.setImageResource(currentTattooId);
				tattoo.startAnimation(alpha);
				break;
			}
		}
	}

	//Метод получения скриншота view
	private Bitmap takeScreenShot(View view) {
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap drawingCache = view.getDrawingCache();

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int width = drawingCache.getWidth();
		int height = drawingCache.getHeight();

		// The copy is required because destroyDrawingCache releases the cache bitmap returned
		// above.
		Bitmap image = Bitmap.createBitmap(drawingCache, 0, 0, width, height);

		view.destroyDrawingCache();
		return image;
	}

	//Определение пути к созданной папку с фото
	Uri generateFileUri() {
		Uri fileUri = null;
		//1 Проверка наличия sd-карты в устройстве
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)) {
			//2 Получение пути к папке с фото
			path = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES), "Tattoo Photos");
			// If the folder neither exists nor can be made, the method returns null and leaves
			// currentPath unchanged.
			if(path.exists() || path.mkdirs()) {
				// Naming by System.currentTimeMillis() gives a new file name on each call in later
				// milliseconds.
				String fileName = String.valueOf(System.currentTimeMillis());
				File file = new File(path.getPath() + File.separator + fileName + ".jpg");
				currentPath = file.getPath();
				fileUri = Uri.fromFile(file);
			}
		}
		return fileUri;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "requestCode = " +requestCode);
		Log.e(TAG, "resultCOde = " +resultCode);
		// Any non-OK result, including a cancel, shows the image error toast and keeps the current
		// stage.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
				case PHOTO_INTENT_REQUEST_CODE:
					Log.e(TAG, "requestCode == PHOTO_INTENT_REQUEST_CODE");
					// currentPath holds the file name that takePhoto passed to the camera as
					// EXTRA_OUTPUT, kept through onSaveInstanceState.
					currentPhoto = BitmapFactory.decodeFile(currentPath);
					Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
					Camera.getCameraInfo(0, cameraInfo);
					if(cameraInfo.orientation != 90) {
						Matrix matrix = new Matrix();
						// Rotates by 90 minus the sensor orientation of camera 0. For example,
						// orientation 0 rotates 90 degrees, orientation 270 rotates -180, and 90
						// skips this step.
						matrix.setRotate(90 - cameraInfo.orientation);
						currentPhoto = Bitmap.createBitmap(currentPhoto, 0, 0, currentPhoto.getWidth(), currentPhoto.getHeight(), matrix, false);
					}
					Log.e(TAG, "width" +currentPhoto.getWidth());
					Log.e(TAG, "height" +currentPhoto.getHeight());
					Log.e(TAG, "orientation" +cameraInfo.orientation);
					break;
				case GALLERY_INTENT_REQUEST_CODE:
					Log.e(TAG, "requestCode == GALLERY_INTENT_REQUEST_CODE");
					// Called only for its side effects on path and currentPath, so that saveResult
					// and shareResultPhoto later have a file name and folder for a gallery photo.
					generateFileUri();
					try {
						Uri selectedImage = data.getData();
						currentPhoto = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
					} catch (Exception e) {
						Log.e(TAG, "Ошибка при загрузке изображения из галереи");
						Toast.makeText(getApplicationContext(), getString(R.string.image_error), Toast.LENGTH_SHORT).show();
						// Returning here skips both the stage switch and super.onActivityResult.
						return;
					}
					break;
			}
			switchStartToTattoo();
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.image_error), Toast.LENGTH_SHORT).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Strips the last four characters, the ".jpg", and appends _result.jpg; for example,
	 * ".../123.jpg" becomes ".../123_result.jpg". filePath must be at least four characters long
	 * or substring throws.
	 */
	private boolean saveResult(String filePath) {
		shareFile = new File(filePath.substring(0, filePath.length() - 4) + "_result.jpg");
		Log.e(TAG, filePath + " " + filePath.substring(0, filePath.length() - 4));
		boolean saved = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(shareFile);
			saved = shareImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (Exception e) {
			Log.e(TAG, "SAVE RESULT: " +e.getMessage());
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				// A failed close also counts as not saved, even if compress reported success.
				saved = false;
				Log.e(TAG, "SAVE RESULT: " +e.getMessage());
			}
		}
		// Creates a fresh currentPath so that the next confirm writes a new _result file instead
		// of overwriting this one.
		generateFileUri();
		return saved;
	}

	private void galleryAddPic() {
		// Asks the media scanner to index the saved file so gallery apps can list it.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(shareFile);
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
	}

	private void confirm() {
		showMixInterstitial(false);
		// The tools panel and panels are hidden around the capture, so the screenshot is taken
		// with them invisible, and the panels are shown again right after.
		findViewById(R.id.tools_panel).setVisibility(View.INVISIBLE);
		findViewById(R.id.panels).setVisibility(View.INVISIBLE);
		shareImage = takeScreenShot(viewerLayout);
		findViewById(R.id.panels).setVisibility(View.VISIBLE);
		findViewById(R.id.photo).setVisibility(View.INVISIBLE);
		findViewById(R.id.share_image).setVisibility(View.VISIBLE);
		findViewById(R.id.share_panel).setVisibility(View.VISIBLE);
		// The share image already holds the flattened tattoo, so the live tattoo view is cleared
		// until switchShareToViewer restores it.
		tattoo.setImageResource(R.mipmap.empty);
		((ImageView)findViewById(R.id.share_image)).setImageBitmap(shareImage);
		// saveResult sets shareFile, which galleryAddPic then scans, so these two calls must stay
		// in this order. A file that failed to save is neither scanned nor reported as saved.
		boolean saved = saveResult(currentPath);
		multiTouch.stop();
		if (saved) {
			galleryAddPic();
			Toast.makeText(getApplicationContext(), getString(R.string.save), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Re-encodes shareImage as a JPEG at quality 100 into one fixed file, share_file.jpg, in path;
	 * each share overwrites it, since FileOutputStream truncates an existing file.
	 */
	private void shareResultPhoto() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		shareImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		File f = new File(path + File.separator + "share_file.jpg");
		try {
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			try {
				fo.write(bytes.toByteArray());
			} finally {
				fo.close();
			}
		} catch (IOException e) {
			// A share file that could not be written is not offered.
			e.printStackTrace();
			return;
		}
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
		Log.e(TAG, f.getPath());
		startActivity(Intent.createChooser(share, getResources().getString(R.string.share_photo)));
	}

	@Override
	public void onClick(View v) {
		// Every click counts toward the next ad before the button is handled.
		actionCounter++;
		switch(v.getId()) {
			case R.id.btn_start:
				sourceSelectionDialog.show(getFragmentManager(), "SourceSelectionDialog");
				break;
			case R.id.btn_more:
				moreGames();
				break;
			case R.id.btn_tattoo_1: showTattoo(0, R.mipmap.tattoo_1); break;
			case R.id.btn_tattoo_2: showTattoo(0, R.mipmap.tattoo_2); break;
			case R.id.btn_tattoo_3: showTattoo(0, R.mipmap.tattoo_3); break;
			case R.id.btn_tattoo_4: showTattoo(0, R.mipmap.tattoo_4); break;
			case R.id.btn_tattoo_5: showTattoo(0, R.mipmap.tattoo_5); break;
			case R.id.btn_tattoo_6: showTattoo(0, R.mipmap.tattoo_6); break;
			case R.id.btn_tattoo_7: showTattoo(R.id.lock_7, R.mipmap.tattoo_7); break;
			case R.id.btn_tattoo_8: showTattoo(R.id.lock_8, R.mipmap.tattoo_8); break;
			case R.id.btn_tattoo_9: showTattoo(R.id.lock_9, R.mipmap.tattoo_9); break;
			case R.id.btn_tattoo_10: showTattoo(R.id.lock_10, R.mipmap.tattoo_10); break;
			case R.id.btn_tattoo_11: showTattoo(R.id.lock_11, R.mipmap.tattoo_11); break;
			case R.id.btn_tattoo_12: showTattoo(R.id.lock_12, R.mipmap.tattoo_12); break;
			case R.id.btn_tattoo_13: showTattoo(R.id.lock_13, R.mipmap.tattoo_13); break;
			case R.id.btn_tattoo_14: showTattoo(R.id.lock_14, R.mipmap.tattoo_14); break;
			case R.id.btn_tattoo_15: showTattoo(R.id.lock_15, R.mipmap.tattoo_15); break;
			case R.id.btn_tattoo_16: showTattoo(R.id.lock_16, R.mipmap.tattoo_16); break;
			case R.id.btn_tattoo_17: showTattoo(R.id.lock_17, R.mipmap.tattoo_17); break;
			case R.id.btn_tattoo_18: showTattoo(R.id.lock_18, R.mipmap.tattoo_18); break;
			case R.id.btn_tattoo_19: showTattoo(R.id.lock_19, R.mipmap.tattoo_19); break;
			case R.id.btn_tattoo_20: showTattoo(R.id.lock_20, R.mipmap.tattoo_20); break;
			case R.id.btn_tattoo_21: showTattoo(R.id.lock_21, R.mipmap.tattoo_21); break;
			case R.id.btn_tattoo_22: showTattoo(R.id.lock_22, R.mipmap.tattoo_22); break;
			case R.id.btn_tattoo_23: showTattoo(R.id.lock_23, R.mipmap.tattoo_23); break;
			case R.id.btn_tattoo_24: showTattoo(R.id.lock_24, R.mipmap.tattoo_24); break;
			case R.id.btn_tattoo_25: showTattoo(R.id.lock_25, R.mipmap.tattoo_25); break;
			case R.id.btn_tattoo_26: showTattoo(R.id.lock_26, R.mipmap.tattoo_26); break;
			case R.id.btn_tattoo_27: showTattoo(R.id.lock_27, R.mipmap.tattoo_27); break;
			case R.id.btn_tattoo_28: showTattoo(R.id.lock_28, R.mipmap.tattoo_28); break;
			case R.id.btn_tattoo_29: showTattoo(R.id.lock_29, R.mipmap.tattoo_29); break;
			case R.id.btn_tattoo_30: showTattoo(R.id.lock_30, R.mipmap.tattoo_30); break;
			case R.id.btn_tattoo_31: showTattoo(R.id.lock_31, R.mipmap.tattoo_31); break;
			case R.id.btn_tattoo_32: showTattoo(R.id.lock_32, R.mipmap.tattoo_32); break;
			case R.id.btn_tattoo_33: showTattoo(R.id.lock_33, R.mipmap.tattoo_33); break;
			case R.id.btn_tattoo_34: showTattoo(R.id.lock_34, R.mipmap.tattoo_34); break;
			case R.id.btn_tattoo_35: showTattoo(R.id.lock_35, R.mipmap.tattoo_35); break;
			case R.id.btn_tattoo_36: showTattoo(R.id.lock_36, R.mipmap.tattoo_36); break;
			case R.id.btn_tattoo_37: showTattoo(R.id.lock_37, R.mipmap.tattoo_37); break;
			case R.id.btn_tattoo_38: showTattoo(R.id.lock_38, R.mipmap.tattoo_38); break;
			case R.id.btn_tattoo_39: showTattoo(R.id.lock_39, R.mipmap.tattoo_39); break;
			case R.id.btn_tattoo_40: showTattoo(R.id.lock_40, R.mipmap.tattoo_40); break;
			case R.id.btn_tattoo_41: showTattoo(R.id.lock_41, R.mipmap.tattoo_41); break;
			case R.id.btn_tattoo_42: showTattoo(R.id.lock_42, R.mipmap.tattoo_42); break;
			case R.id.btn_tattoo_43: showTattoo(R.id.lock_43, R.mipmap.tattoo_43); break;
			case R.id.btn_tattoo_44: showTattoo(R.id.lock_44, R.mipmap.tattoo_44); break;
			case R.id.btn_tattoo_45: showTattoo(R.id.lock_45, R.mipmap.tattoo_45); break;
			case R.id.btn_tattoo_46: showTattoo(R.id.lock_46, R.mipmap.tattoo_46); break;
			case R.id.btn_tattoo_47: showTattoo(R.id.lock_47, R.mipmap.tattoo_47); break;
			case R.id.btn_tattoo_48: showTattoo(R.id.lock_48, R.mipmap.tattoo_48); break;
			case R.id.btn_tattoo_49: showTattoo(R.id.lock_49, R.mipmap.tattoo_49); break;
			case R.id.btn_tattoo_50: showTattoo(R.id.lock_50, R.mipmap.tattoo_50); break;
			case R.id.btn_tattoo_51: showTattoo(R.id.lock_51, R.mipmap.tattoo_51); break;
			case R.id.btn_tattoo_52: showTattoo(R.id.lock_52, R.mipmap.tattoo_52); break;
			case R.id.btn_tattoo_53: showTattoo(R.id.lock_53, R.mipmap.tattoo_53); break;
			case R.id.btn_tattoo_54: showTattoo(R.id.lock_54, R.mipmap.tattoo_54); break;

			case R.id.btn_undo:
				// onBackPressed increments the counter again, so this decrement makes an undo
				// count as one action.
				actionCounter--;
				onBackPressed();
				break;
			case R.id.btn_flip:
				flipImage();
				break;
			case R.id.btn_ok:
				confirm();
				break;
			case R.id.btn_share:
				shareResultPhoto();
				break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		actionCounter++;
		// Opacity is progress divided by 21; for example, progress 21 gives 1.0 and progress 10
		// gives about 0.48. The new animation also replaces the alpha that flipImage replays.
		alpha = new AlphaAnimation(progress / 21F, progress / 21F);
		alpha.setDuration(0); // Make animation instant
		alpha.setFillAfter(true); // Tell it to persist after the animation ends
		// multiTouch gets the same animation, and every change counts toward actionCounter whether
		// or not it comes from the user.
		multiTouch.setAlpha(alpha);
		tattoo.startAnimation(alpha);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}

/*
 * Shows the photo or video folder under external DCIM in a FileListView and sends the screen's
 * buttons and Back key back to CamtriggaActivity. onCreate picks the folder from the static
 * Util.FOLDER_SHOW_PICTURE flag, wraps the list in a ViewController stack through the overridden
 * setContentView, then styles the status bar and hooks the list's listener to the root controller.
 * The picture and video buttons flip that flag and start a fresh DocumentActivity, which reads it
 * again in its own onCreate. All navigation calls go through rootVc, so they need setContentView
 * to have run first.
 */
package org.zenrarel.cta;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;

import org.zenrarel.cta.filebrowser.views.FileListView;
import org.zenrarel.cta.lib.android.java.controls.IViewController;
import org.zenrarel.cta.lib.android.java.controls.ViewController;

public class DocumentActivity extends Activity implements IViewController {

	
	private static final String TAG = DocumentActivity.class.getName();
	public final static int DOWNLOAD_COMPLETE = 2;
	public final static int AUTO_SEARCH = 3;

	private ViewController rootVc;
	private FileListView flv;
    private static Toast mToast = null;
	private BroadcastReceiver mBroadCastRecv;

	String[] sArraySub = null;
	public ProgressDialog pBar;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {

			
			}
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Example: with FOLDER_SHOW_PICTURE true the path is the external storage directory
		// followed by /DCIM/photo/, otherwise /DCIM/video/; the trailing separator is part of the
		// path handed to FileListView.
		String rootPath;
		if (Util.FOLDER_SHOW_PICTURE) {//照片
			rootPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator+ "photo" + File.separator ;
		} else {//视频
			rootPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator+ "video" + File.separator ;
		}
		flv = new FileListView(this, this, rootPath);
		flv.setRootPath(rootPath);

		setContentView(flv);
		// After setContentView, so that setRootView finds the view stack in the content frame.
		setTransparent(this);
		// Needs rootVc, which exists only after setContentView above; this adds the list's
		// listener to the root controller's navigateTo collection.
		getRootViewController().navigateTo.add(flv.navigateToListener);
		File f = new File(rootPath);
		// Hands the shown folder to MediaScanner; the instance is not kept.
		new MediaScanner(this, f);
		mBroadCastRecv = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

			}
		};

		IntentFilter filter = new IntentFilter();
		registerReceiver(mBroadCastRecv, filter);
	}

	public void setTransparent(Activity activity) {
		// FLAG_TRANSLUCENT_STATUS only exists from KitKat, so on older versions the status bar is
		// left as it is.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return;
		}
		// On M and later setDarkStatusWhite sets a white status bar, then transparentStatusBar
		// sets it to transparent, so the color ends transparent while the light-status-bar flag
		// remains.
		setDarkStatusWhite(true);
		transparentStatusBar(activity);
		setRootView(activity, true);
	}
	private void setRootView(Activity activity, boolean on) {
		// Each ViewGroup child of the content frame is made to fit system windows, so its content
		// is padded clear of the see-through status bar; children that are not ViewGroups are
		// skipped.
		ViewGroup rootView = activity.findViewById(android.R.id.content);
		int count = rootView.getChildCount();
		for (int i = 0; i < count; i++) {
			View childView = rootView.getChildAt(i);
			if (childView instanceof ViewGroup) {
				childView.setFitsSystemWindows(on);
				((ViewGroup) childView).setClipToPadding(on);
			}
		}
	}
	private void transparentStatusBar(Activity activity) {
		// setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
		// FLAG_TRANSLUCENT_STATUS cleared; on KitKat only the translucent flag is available.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
		}else{
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
	/**
	 * {黑色 背景使用动态的}
	 * @param dark
	 */
	protected void setDarkStatusWhite(boolean dark) {
		// SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from M; dark=true adds it so status bar icons
		// draw dark, false removes it, and the other visibility bits are kept as read.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			View decorView = getWindow().getDecorView();
			getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
			if (decorView != null) {
				int vis = decorView.getSystemUiVisibility();
				if (dark) {
					vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				} else {
					vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				}
				decorView.setSystemUiVisibility(vis);
			}
		}

	}

	/**
	 * Null until setContentView has run.
	 */
	public ViewController getRootViewController() {
		return rootVc;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG,"onStart++++++");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG,"onPause +++++");
	}


	@Override
	protected void onStop() {
		super.onStop();

	}
	/**
	 * Any view set as content becomes the root of a new ViewController, and that controller's view
	 * stack is what the window really shows, so later push and pop calls act on it; calling this
	 * again replaces rootVc.
	 */
	public void setContentView(View view) {
		rootVc = new ViewController(view);
		super.setContentView(rootVc.getViewStack());
	}

	public void pushViewController(ViewController vc, boolean animated) {
		getRootViewController().pushViewController(vc, animated);
	}

	public void popViewController(boolean animated) {
		getRootViewController().popViewController(animated);
	}



	/**
	 * The first press of Back opens CamtriggaActivity and finishes this screen; other keys and key
	 * repeats do nothing here. Returning false reports the key as unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Log.d(TAG, "onKeyDown()");
			startActivity(new Intent(this, CamtriggaActivity.class));
			finish();
		}
		return false;
	}
	@Override
	protected void onDestroy() {
		Log.i(TAG,"onDestroy++++++");
		// Stops the list's pending async load, then unregisters the receiver from onCreate and
		// clears the field.
		flv.cancelAsyncLoad();
		if (mBroadCastRecv != null) {
			unregisterReceiver(mBroadCastRecv);
			mBroadCastRecv = null;
		}
		super.onDestroy();
	}




	public void popTopViewController(boolean fromCancel) {
		// Pops from the controller below the top one, passing fromCancel as the animated flag.
		getTopViewController().getPrevious().popViewController(fromCancel);
	}

	public ViewController getTopViewController() {
		return getRootViewController().getTopViewController();
	}


	/**
	 * When pictures already show nothing happens; otherwise the shared flag switches to pictures
	 * and a new DocumentActivity starts, which reads the flag in onCreate. This instance is not
	 * finished.
	 */
	public void picturebuttonlistener(View view) {
		if (Util.FOLDER_SHOW_PICTURE) {

		}else {
			Util.FOLDER_SHOW_PICTURE = true;
			Intent i = new Intent(this,DocumentActivity.class);

			startActivity(i);
		}
	}

	/**
	 * Mirror of picturebuttonlistener for videos: acts only while pictures are shown.
	 */
	public void videobuttonlistener(View view) {
		Log.i(TAG,"videobuttonlistener+++");
		if (Util.FOLDER_SHOW_PICTURE){

			Util.FOLDER_SHOW_PICTURE = false;
			Intent i = new Intent(this,DocumentActivity.class);
			startActivity(i);
		}
	}
	public void backbuttonlistener(View view) {
		// While the list is in delete mode, Back first leaves that mode; otherwise it returns to
		// CamtriggaActivity and closes this screen.
		if(flv != null && flv.isDelete()) {
			flv.onTitleCancel();
		}else {
			Intent i = new Intent(this,CamtriggaActivity.class);

			startActivity(i);
			finish();
		}
	}
	/**
	 * Returns to CamtriggaActivity whatever mode the list is in.
	 */
	public void backtextlayoutlistener(View view) {
		Intent i = new Intent(this,CamtriggaActivity.class);

		startActivity(i);
		finish();
	}
	/**
	 * Reuses the one static Toast, so a new message replaces the text of the shown one instead of
	 * queueing another toast.
	 */
	private void toastShow(String msg) {
		if( mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		}
		else {
			mToast.setText(msg);
		}
		mToast.show();

	}

	/**
	 * With no body, the default Activity behavior of finishing on Back does not run here; leaving
	 * goes through onKeyDown and the back button listeners.
	 */
	@Override
	public void onBackPressed() {

	}
}

/*
 * Splash screen that, once storage permissions are settled, either shows a UserNoticeDialog or
 * moves on to CamtriggaActivity. onCreate lays out the screen, registers a receiver that jumps to
 * CamtriggaActivity on the GO_INTO_CAMERA_SCREEN broadcast, starts NativeService and, on M and
 * later, requests storage permissions. The decision reads the int "facedatestart_size" from the
 * "unlock" preferences: 0 shows the dialog, any other value opens CamtriggaActivity and finishes.
 * It runs one second after each onResume while permissionsReady is true, and from
 * onRequestPermissionsResult when the request left permissionsReady false.
 */
package org.zenrarel.cta;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.callenia.view.MyApplication;
import com.callenia.view.R;
import com.callenia.view.UserNoticeDialog;

import renrotix.paizhaocaiqie.permission.PermissionUtils;
import renrotix.paizhaocaiqie.permission.request.IRequestPermissions;
import renrotix.paizhaocaiqie.permission.request.RequestPermissions;
import renrotix.paizhaocaiqie.permission.requestresult.IRequestPermissionsResult;
import renrotix.paizhaocaiqie.permission.requestresult.RequestPermissionsResultSetApp;

public class DoorbellScreenSplash extends Activity {
	/**
	 * Action the receiver registered in onCreate listens for.
	 */
	public static final String GO_INTO_CAMERA_SCREEN = "gointo_camera_screen";

	private static String TAG = DoorbellScreenSplash.class.getName();

	/**
	 * Static and built from the application context when the class loads, so it holds no activity.
	 */
	public static SharedPreferences sp = MyApplication.getContext().getSharedPreferences("unlock",MODE_PRIVATE);
	private BroadcastReceiver mBroadCastRecv;
	/**
	 * Created with the activity, so posted work runs on the main thread; it is also passed to
	 * UserNoticeDialog.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Non-null once the dialog is shown, which keeps both decision paths from showing a second
	 * one.
	 */
	private UserNoticeDialog userNoticeDialog = null;

	/**
	 * Set to false when requestPermissions returns false; the delayed check then skips until
	 * onRequestPermissionsResult sets it back to true.
	 */
	boolean permissionsReady = true;
	IRequestPermissions requestPermissions = RequestPermissions.getInstance();
	IRequestPermissionsResult requestPermissionsResult = RequestPermissionsResultSetApp.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doorbell_screen_splash);
		// After setContentView, so that setRootView finds the layout in the content frame.
		setTransparent(this);

		Log.i(TAG,"onCreate++++++++++");
		mBroadCastRecv = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.i(TAG,"onReceive() action:"+action);
					// Only this action leads on; any other is just logged.
					if (GO_INTO_CAMERA_SCREEN.equals(action)){
						Intent i = new Intent(getApplicationContext(), CamtriggaActivity.class);
						startActivity(i);
						finish();
					}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(GO_INTO_CAMERA_SCREEN);

		registerReceiver(mBroadCastRecv, filter);
		startService(new Intent(this,NativeService.class));

		permissionsReady = true;
		// Below M permissions are granted at install, so permissionsReady stays true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

			permissionsReady = requestPermissions();
		}
	}


	public void setTransparent(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return;
		}
		// Same order as in DocumentActivity: the white color set first is replaced by transparent
		// on Lollipop and later.
		setDarkStatusWhite(true);
		transparentStatusBar(activity);
		setRootView(activity, true);
	}
	private void setRootView(Activity activity, boolean on) {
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

	@Override
	protected void onDestroy() {
		Log.i(TAG,"onDestroy++++++++++");
		// The receiver exists once onCreate has run, and is unregistered here as the activity
		// ends.
		if (mBroadCastRecv != null){
			unregisterReceiver(mBroadCastRecv);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The thread only posts the check to mHandler, so the one-second delay and the check
		// itself run on the main thread, where the dialog and startActivity are used.
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "alearady started++++++++++");

				// Runs again on every resume, one second later each time, unless the splash has
				// finished in the meantime.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {

						Log.e(TAG,"onResume");
							// Skips while permissions are pending or once the activity is
							// finishing, for example after the broadcast has already moved on.
							if (permissionsReady && !isFinishing()) {
								int mark = sp.getInt("facedatestart_size", 0);
								// 0 is also the default when the key was never stored, so a first
								// start shows the dialog.
								if (mark == 0){
									if(userNoticeDialog == null){
										userNoticeDialog = new UserNoticeDialog(DoorbellScreenSplash.this, mHandler);
										userNoticeDialog.show();
									}
								}else {
									Intent i = new Intent(getApplicationContext(), CamtriggaActivity.class);

									startActivity(i);
									finish();
								}

							}
					}
				}, 1000);
			}
		});
		mThread.setPriority(Thread.MAX_PRIORITY);
		mThread.start();
	}

	//动态权限申请
	private boolean requestPermissions() {

		// Both storage permissions go in one request under PermissionUtils.ResultCode1.
		String[] permissions = {
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
		};
		boolean rtn = requestPermissions.requestPermissions(this, permissions, PermissionUtils.ResultCode1);
		Log.i(TAG, "requestPermissions rtn=" + rtn);
		return rtn;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.i(TAG, "onRequestPermissionsResult requestCode="+requestCode);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The result goes to the shared result handler before this screen decides where to go.
		requestPermissionsResult.doRequestPermissionsResult(this, permissions, grantResults);

		// Runs the same decision as the delayed check in onResume, but only when onCreate left
		// permissionsReady false; the null check on userNoticeDialog keeps the two paths from
		// showing the dialog twice.
		if (!permissionsReady) {
			permissionsReady = true;
			Log.e(TAG,"onRequestPermissionsResult onCreate");
			int mark = sp.getInt("facedatestart_size",0);
			if (mark == 0){

				if(userNoticeDialog == null){
					userNoticeDialog = new UserNoticeDialog(DoorbellScreenSplash.this, mHandler);
					userNoticeDialog.show();
				}

			}else {

				Intent i = new Intent(getApplicationContext(), CamtriggaActivity.class);

				startActivity(i);
				finish();
			}
		}
	}
}

/*
 * Shows the settings screen and styles its window: transparent status bar, content padded below
 * it, dark status icons from Android M. Back navigation, by key or by either back listener, opens
 * CamtriggaActivity and finishes this screen. A SHOW_RESPONSE2 message on mHandler pops a result
 * dialog.
 */
package org.zenrarel.cta;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.callenia.view.R;

public class SettingActivity extends Activity implements View.OnClickListener {
	private static final String TAG = SettingActivity.class.getName();
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * These must equal NativeService's strings, since broadcasts are matched by the action text.
	 */
	public static final String GET_INFO_DEVICE = "com.ypc.camera.getinfo";
	public static final String RECONNECT_DEVICE_TCP = "com.ypc.camera.record.reconnecttcp";
	public static final String SEND_DATA_TO_DEVICE = "com.ypc.camera.record.senddata";
	public static final String DISCONNECT_TO_DEVICE = "com.ypc.camera.record.disconnect";
	public static final String SET_RESOLUTION_SUCCESS = "com.ypc.camera.setreolution";

	/**
	 * Static, so the values are shared by every instance and outlive a recreated activity within
	 * the process.
	 */
	private static String mpwd = "";
	private static String mssid = "";
	private String mframerate = "30";
	private static String mresolution = "1280x720";
	/**
	 * One toast is reused, so a new text replaces the one shown instead of queuing behind it.
	 */
	private static Toast mToast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate ==");
		setContentView(R.layout.setting);
		// After setContentView, so that setRootView finds the layout in the content frame.
		setTransparent(this);
	}

	/**
	 * 沉浸式状态栏
	 */
	public void setTransparent(Activity activity) {
		// Before KitKat the window is left as it is.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return;
		}
		// transparentStatusBar runs after this and sets the colour to transparent on Lollipop and
		// later, so the white colour set here doesn't remain; only the light-status flag does.
		setDarkStatusWhite(true);
		transparentStatusBar(activity);
		setRootView(activity, true);
	}

	private void setRootView(Activity activity, boolean on) {
		// Only direct children of the content frame change; nested views keep their own settings.
		// fitsSystemWindows pads them clear of the status bar.
		ViewGroup rootView = activity
				.findViewById(android.R.id.content);
		int count = rootView.getChildCount();
		for (int i = 0; i < count; i++) {
			View childView = rootView.getChildAt(i);
			if (childView instanceof ViewGroup) {
				childView.setFitsSystemWindows(on);
				((ViewGroup) childView).setClipToPadding(on);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void transparentStatusBar(Activity activity) {
		// From Lollipop the window draws the bar backgrounds itself. The translucent-status flag
		// must be cleared for setStatusBarColor to take effect. On KitKat only the translucent
		// flag is available.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
		} else {
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	protected void setDarkStatusWhite(boolean darkStatusWhite) {
		// Both setStatusBarColor and SYSTEM_UI_FLAG_LIGHT_STATUS_BAR need Android M here; the
		// light flag draws the status icons dark.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decorView = getWindow().getDecorView();
			getWindow().setStatusBarColor(
					getResources().getColor(android.R.color.white));
			if (decorView != null) {
				// Read, change and write back, so other system UI flags already set are kept.
				int vis = decorView.getSystemUiVisibility();
				if (darkStatusWhite) {
					vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				} else {
					vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				}
				decorView.setSystemUiVisibility(vis);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart++++++");

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause +++++");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy++++++");
		// The receiver is unregistered only if one was set, because unregistering a receiver that
		// was never registered throws IllegalArgumentException.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
	}

	/**
	 * The single View parameter fits a layout click handler. It opens CamtriggaActivity and
	 * finishes this screen.
	 */
	public void backbuttonlistener(View v) {
		Intent intent = new Intent(this, CamtriggaActivity.class);
		startActivity(intent);
		finish();
	}

	public void backtextlayoutlistener(View v) {
		Intent intent = new Intent(this, CamtriggaActivity.class);
		startActivity(intent);
		finish();
	}

	private void handSwitch() {
	}

	private void toastShow(String text) {
		if (mToast == null)
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		else
			mToast.setText(text);
		mToast.show();
	}

	/**
	 * Only SHOW_RESPONSE2 is acted on by mHandler; any other code falls through the switch.
	 */
	public static final int SHOW_RESPONSE2 = 3;
	public static final int SHOW_RESPONSE = 2;

	/**
	 * Created during construction on the main thread, so messages are handled there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_RESPONSE2:
				// msg.obj must be a String, or the cast throws ClassCastException; the dialog
				// shows a fixed string resource, not this text.
				showsaveResult((String) msg.obj);
				break;
			}
		}
	};

	private void showsaveResult(String setfr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.text_apply_result));
		builder.setPositiveButton(getResources().getString(R.string.text_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// An AlertDialog button dismisses the dialog after its click, so returning
						// is enough.
						return;
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means holding the key navigates once, not on each repeat; super
		// still receives every key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Log.d(TAG, "onKeyDown()");
			Intent intent = new Intent(this, CamtriggaActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Shows a live MJPEG stream from a network camera and lets the user take photos or record mp4
 * clips from it, with a thumbnail of the newest file. onCreate wires the views, holds a wake lock
 * and starts initDisplay on a background thread to open the stream. onWindowFocusChanged and
 * reconnectDevice then poll through mHandler once a second until inputStream is non-null, and
 * start the view. A broadcast receiver takes capture and record commands and the "file ready"
 * notices that add new files to the adapter. mRecording is flipped only by clickRecord, which
 * starts or cancels a mobile-ffmpeg job. The gesture helpers keep zoom and pan translation inside
 * the view bounds.
 */
package org.zenrarel.cta;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.callenia.view.MyApplication;
import com.callenia.view.R;
import com.callenia.view.UserNoticeDialog;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.zenrarel.cta.filebrowser.views.FileListAdapter;
import org.zenrarel.cta.filebrowser.views.FileListCellData;
import org.zenrarel.cta.mjpegplayer.MjpegInputStream;
import org.zenrarel.cta.mjpegplayer.MjpegView;

/**
 * Handles the clicks of every control registered in onCreate through a single onClick that
 * switches on the view id.
 */
public class CamtriggaActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ZXS";
    private MjpegView videoView= null;
    private int timer_index = 0;
	/**
	 * Written by the initDisplay thread and read on the main thread, hence volatile. Null means no
	 * stream is open yet, and the reconnect logic keys on that.
	 */
	volatile MjpegInputStream inputStream=null;
	/**
	 * Static, so it outlives a single activity instance. It is null whenever no connect dialog is
	 * known to be showing, and reconnectDevice and onDestroy dismiss it when non-null.
	 */
	private static Dialog dialog;
	/**
	 * What codes for mHandler: RECORD_TIMER ticks the recording clock, RECONNECT_DEVICE polls for
	 * the stream, and REFRESH_VIDEO_ICON announces a finished recording.
	 */
	protected static final int RECORD_TIMER = 1;
	protected static final int CAPTURE_TIMER = 2;
	protected static final int START_VIDEO = 0;
	public static final int RECONNECT_DEVICE = 5;
	protected static final int AUTO_HIDE_ICON = 6;
	protected static final int REFRESH_VIDEO_ICON = 7;


	/**
	 * Broadcast actions. All but SEND_DATA_TO_DEVICE are added to the IntentFilter in onCreate.
	 * SEND_DATA_TO_DEVICE and RECONNECT_DEVICE_TCP are also sent by this class.
	 */
	public static final String CAPTURE_DEVICE = "com.ypc.camera.capture";
	public static final String CAPTURE_DATA = "com.ypc.camera.capture.data";
	public static final String RECORD_START_DEVICE = "com.ypc.camera.record.start";
	public static final String RECORD_STOP_DEVICE = "com.ypc.camera.record.stop";
	public static final String SEND_DATA_TO_DEVICE = "com.ypc.camera.record.senddata";
	public static final String RECONCENT_DEVICE = "com.wofeng.doorbell.reconnectdevice";
	public static final String RECONNECT_DEVICE_TCP = "com.ypc.camera.record.reconnecttcp";

	public static final String RECORD_DATA = "com.ypc.camera.record.data";


	/**
	 * Shared pan and zoom state. mGestureX and mGestureY are view translations in pixels that
	 * adjustXY keeps in the range from -(size*(scale-1)) to 0, and the two scales stay between
	 * MIN_ZOOM_SCALE and MAX_ZOOM_SCALE.
	 */
	public static float mGestureScale=1f;
	public static float mGestureScalex=1f;

	public static int mGestureX=0;
	public static int mGestureY=0;

	public static int mRecordH = 480;
	public static int mRecordW = 640;
	public static int mResolution = 1;


	/**view init*/
	private ImageView img_bg;
	private ImageView img_record,img_full,img_setting,img_light,img_back;
	private ImageView img_playback;
	private LinearLayout ly_bg,mDialogItem;
	private TextView tv_capture,tv_record,tv_timer;

	/**
	 * The "user_info" private preferences, read through getIntPrefs, where numbers are stored as
	 * strings.
	 */
	SharedPreferences preferences;

    /**
     * Created in onCreate, acquired at most once by lockWakeLock, and released in onDestroy.
     */
    private PowerManager.WakeLock mWorkWakeLock = null;
    private UserNoticeDialog userNoticeDialog ;
    /**
     * Holds the photo and mp4 entries shown by the playback thumbnail. currentSelect is set to the
     * index of the entry most recently shown.
     */
    private FileListAdapter adapter = null;
	private int currentSelect = 0;
	private NetworkObserver listener;
	private Compressor mCompressor;
    private BroadcastReceiver mBroadCastRecv;
   	/**
   	 * Id returned by FFmpeg.executeAsync for the current recording, and passed to FFmpeg.cancel to
   	 * stop it.
   	 */
   	long mExecutionId = 0;
	boolean mRecording = false;
	private int mBtnMode = 0;// record=1 picture=0
	/**
	 * False while the initDisplay thread is blocked opening the stream, and true once that attempt
	 * returns. reconnectDevice starts a new attempt only when it is true, so two reads never run
	 * at once.
	 */
	private volatile boolean mConnectDevice = false;
	InputStream minputstream =null;
	ViewGroup.LayoutParams lpraw = null;
	ViewGroup.LayoutParams lpbg = null;
	private long firClick = 0;
	private long secClick = 0;
	private long downClick = 0;
	private int mStatus = 0;

	private Toast mToast;
	private Toast mImageToast;
	/**
	 * Created on the main thread with the no-argument constructor, so every message, including the
	 * delayed timers, is handled on the UI thread and may touch views.
	 */
	Handler mHandler = new  Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case START_VIDEO: {
					showMjpegVideo();
				}
				break;
				case RECORD_TIMER: {
					showRecordTimer();
				}
				break;
				case CAPTURE_TIMER: {
					showCaptureTimer();
				}
				break;
				case RECONNECT_DEVICE: {
					reconnectDevice();
				}
				break;
                case AUTO_HIDE_ICON: {
                    autoHideIcons();
                }
                break;
                case REFRESH_VIDEO_ICON: {
                    // Posted by stopMediaRecorder one second after the cancel. Rebroadcasting
                    // RECORD_DATA lets the receiver below list the finished mp4.
                    Intent i = new Intent(RECORD_DATA);
                    MyApplication.getContext().sendBroadcast(i);
                }
                break;
			}
		};
	};
	 @Override
     public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
       	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
       	setContentView(R.layout.main);
		Log.i(TAG,"onCreate");
		preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		videoView = findViewById(R.id.videoView1);

		img_playback = findViewById(R.id.img_playback);
        img_playback.setOnClickListener(this);
		tv_capture = findViewById(R.id.tv_capture);
		tv_capture.setOnClickListener(this);
		tv_record = findViewById(R.id.tv_record);
		tv_record.setOnClickListener(this);

		img_record = findViewById(R.id.img_record);
		img_record.setOnClickListener(this);
		img_setting = findViewById(R.id.img_setting);
		img_setting.setOnClickListener(this);
		img_light = findViewById(R.id.img_light);
		img_light.setOnClickListener(this);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
		img_bg = findViewById(R.id.img_bg);
		img_bg.setVisibility(View.VISIBLE);
        img_bg.setOnClickListener(this);
		tv_timer = findViewById(R.id.view_timeer);
		tv_timer.setVisibility(View.INVISIBLE);

		ly_bg = findViewById(R.id.ly_bg);
		ly_bg.setVisibility(View.VISIBLE);
		Log.i(TAG,"onCreate 1");
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and keyboard light on, and ACQUIRE_CAUSES_WAKEUP turns
        // the screen on when the lock is taken.
        mWorkWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,	TAG);
        lockWakeLock();
     	// Starts the first stream attempt at once. The focus and reconnect logic picks the stream
     	// up when it is ready.
     	initDisplay();
         mBroadCastRecv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Stopping playback and nulling the stream makes the next focus or reconnect pass
                // treat the camera as gone and open a new stream.
                if (RECONCENT_DEVICE.equals(action)) {
                   if(videoView != null && videoView.isPlaying()){
						videoView.stop();
						inputStream = null;
				 }

                } else if(CAPTURE_DEVICE.equals(action)) {
                    clickCapture();
                } else if (RECORD_START_DEVICE.equals(action)) {
					// clickRecord toggles, so start acts only while idle and stop only while
					// recording.
					try {
						if(!mRecording) {
							clickRecord();
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (FFmpegCommandAlreadyRunningException e) {
						e.printStackTrace();
					}
				}else if (RECORD_STOP_DEVICE.equals(action)) {
					try {
						if(mRecording) {
							clickRecord();
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (FFmpegCommandAlreadyRunningException e) {
						e.printStackTrace();
					}
				} else if (RECONNECT_DEVICE_TCP.equals(action)) {

				}else if(CAPTURE_DATA.equals(action)){
					// The extra "data" is the saved photo path. Only names containing ".jpeg" or
					// ".jpg" are listed. The OK toast appears only if a thumbnail was decoded, so
					// a null, empty or non-JPEG path shows the error toast.
					String img_name = intent.getStringExtra("data");
					boolean thumbnailShown = false;
					if ((img_name != null) && (img_name.length() > 0)) {
						File f = new File(img_name);
						String fname = f.getName();
						if (fname.contains(".jpeg") || fname.contains(".jpg")) {
							FileListCellData one = new FileListCellData(MyApplication.getContext(),f,adapter, 0);
							adapter.add(one);
							currentSelect = adapter.getCount() -1;
							Bitmap bitmap = getImageThumbnail(one.getFile().getPath(), 60, 60);
							if (bitmap != null && img_playback != null){
								img_playback.setImageBitmap(bitmap);
								img_playback.setVisibility(View.VISIBLE);
								Log.i(TAG, "imgCompare+++");
								// The shutter sound plays only when the thumbnail decoded.
								playTakePhotoAudio(MyApplication.getContext());
								thumbnailShown = true;
							}
							else{
								Log.i(TAG,"imgCompare  null");
								if(img_playback != null)
								img_playback.setVisibility(View.VISIBLE);
							}
							 Log.i(TAG, "add one+++");

						}

					}
					if (thumbnailShown){
						toastShowimg(R.drawable.ic_toast_ok);
					}
					else
					{
					   toastShowimg(R.drawable.ic_toast_error);
					}

				}
				else if(RECORD_DATA.equals(action)){
					boolean thumbnailShown = false;
					// mRecordVideoPath was set by startMediaRecorder. It is static and starts out
					// as "", so a RECORD_DATA before any recording falls through to the error
					// toast.
					if ((mRecordVideoPath != null) && (mRecordVideoPath.length() > 0)) {
						File f = new File(mRecordVideoPath);
						String fname = f.getName();
						if (fname.contains(".mp4")) {
							FileListCellData one = new FileListCellData(MyApplication.getContext(),f,adapter, 0);
							adapter.add(one);
							currentSelect = adapter.getCount() -1;
							Bitmap bitmap = getVideoThumbnail(one.getFile().getPath(),60,60, Thumbnails.MICRO_KIND);
							if (bitmap != null && img_playback != null){
								img_playback.setImageBitmap(bitmap);
								img_playback.setVisibility(View.VISIBLE);
								Log.i(TAG, "imgCompare+++");
								thumbnailShown = true;
							}
							else{
								Log.i(TAG,"imgCompare  null");
								if(img_playback != null)
								img_playback.setVisibility(View.VISIBLE);
							}
							 Log.i(TAG, "add one+++");

						}

					}
					if (thumbnailShown){
						toastShowimg(R.drawable.ic_toast_ok);
					}
					else
					{
					   toastShowimg(R.drawable.ic_toast_error);
					}
				}
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(RECONCENT_DEVICE);
        filter.addAction(CAPTURE_DEVICE);
		filter.addAction(RECORD_START_DEVICE);
		filter.addAction(RECORD_STOP_DEVICE);
		filter.addAction(RECONNECT_DEVICE_TCP);
		filter.addAction(CAPTURE_DATA);
		filter.addAction(RECORD_DATA);

        // From API 33 a flag must be passed. RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps out, and older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadCastRecv, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadCastRecv, filter);
        }

		// The receiver runs on the main thread, so it cannot reach adapter before onCreate
		// returns, even though it is registered above.
		adapter = new FileListAdapter(this);
        refreshdata();
		// These are static and survive a finished instance, so each new activity starts with both
		// rotation flags cleared.
		changemjpegview=false;
		changemjpegview2=false;
    }
	/**！
        设置状态栏透明
     */
    public void setTransparent(Activity activity) {
        // Does nothing below KitKat. Otherwise it sets light status icons, makes the bar
        // transparent, and lets the root layout fit the system windows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        setDarkStatusWhite(false);
        transparentStatusBar(activity);
        setRootView(activity, true);
    }


    /**！
     * 设置根布局参数
     */
    private void setRootView(Activity activity, boolean isTransparent) {
        // Only direct ViewGroup children of the content frame are changed. Plain Views are
        // skipped.
        ViewGroup parent = activity.findViewById(android.R.id.content);
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View childView = parent.getChildAt(i);
            if (childView instanceof ViewGroup) {
                childView.setFitsSystemWindows(isTransparent);
                ((ViewGroup) childView).setClipToPadding(isTransparent);
            }
        }
    }


    /**！
     * 使状态栏透明
     */
    private void transparentStatusBar(Activity activity) {
        // On Lollipop and later the translucent flag added in onCreate is cleared so the
        // transparent color set here takes effect. Earlier versions can only use the translucent
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**！
     * 设置状态栏图标白色样式
     *
     * @param dark 是否把状态栏字体及图标颜色设置为深色
     */
    protected void setDarkStatusWhite(boolean dark) {
        // Only on M and later. The bar color is forced to black first, then only the
        // LIGHT_STATUS_BAR bit is set or cleared, and other visibility flags are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = getWindow().getDecorView();
			getWindow().setStatusBarColor(getResources().getColor(android.R.color.black));
            if (decor != null) {
                int ui = decor.getSystemUiVisibility();
                if (dark) {
                    ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decor.setSystemUiVisibility(ui);
            }
        }
    }

	private  void showConnectDialog() {

		// Each call builds a new dialog and overwrites the static field. Tapping the item
		// dismisses it and clears the field.
		dialog = new Dialog(CamtriggaActivity.this, R.style.Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dlg_device_connect);
		dialog.show();

		mDialogItem = dialog.findViewById(R.id.ly_item);
		mDialogItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
			}
		});
	}
	/**
	 * Rebuilds the adapter from DCIM/photo. Files are kept when the name contains ".jpeg", ".jpg"
	 * or ".mp4" anywhere, as a substring. listFiles gives no fixed order, so item 0, whose 60x60
	 * thumbnail is shown, is whichever file came first.
	 */
	private void refreshdata() {
		adapter.removeAll();
		String path = Environment.getExternalStorageDirectory()
				+ File.separator + Environment.DIRECTORY_DCIM + File.separator
				+ "photo" + File.separator;
		File f = new File(path);
		if (f.exists()) {
			File[] files = f.listFiles();
			if(files != null) {
				List<FileListCellData> list = new ArrayList<>();
				FileListCellData one = null;
				for (File file : files) {
					String name = file.getName();
					boolean append = false;
					if (name.contains(".jpeg") || name.contains(".jpg")) {
						one = new FileListCellData(this, file, adapter, 0);
						append = true;
					} else if (name.contains(".mp4")) {
						one = new FileListCellData(this, file, adapter, 0);
						append = true;
					}
					if (append) {
						list.add(one);
					}
				}
				adapter.addAll(list);
			}
		}
		Log.i(TAG, "adapter.getCount()+++" + adapter.getCount());
		if (adapter.getCount() > 0) {
			currentSelect = 0;
			FileListCellData one = adapter.getItem(0);
			Bitmap bitmap = null;
			if (one.getFile().getPath().contains(".jpeg") || one.getFile().getPath().contains(".jpg")) {
				bitmap = getImageThumbnail(one.getFile().getPath(), 60, 60);
			}
			else if (one.getFile().getPath().contains(".mp4")) {
				 bitmap = getVideoThumbnail(one.getFile().getPath(),60,60, Thumbnails.MICRO_KIND);
			}
			if (bitmap != null && img_playback != null) {
				img_playback.setImageBitmap(bitmap);
				img_playback.setVisibility(View.VISIBLE);
				Log.i(TAG, "imgCompare+++");
			} else {
				Log.i(TAG, "imgCompare  null");
			}
		} else {
			// With no files the thumbnail button is still made visible, with whatever image it
			// already had.
			if (img_playback != null)
				img_playback.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Two decode passes. The first reads only the bounds, and the second decodes at the smaller of
	 * the width and height ratios. Example: 4000x3000 to 60x60 gives beWidth 66 and beHeight 50,
	 * so inSampleSize is 50, which the decoder rounds down to 32, giving about 125x93.
	 * extractThumbnail then centre-crops to 60x60 and recycles the intermediate.
	 */
	private Bitmap getImageThumbnail(String uri, int width, int height){
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		//获取这个图片的宽和高，注意此处的bitmap为null
		bitmap = BitmapFactory.decodeFile(uri, options);
		options.inJustDecodeBounds = false;
		int h = options.outHeight;
		int w = options.outWidth;
		int beWidth = w / width;
		int beHeight = h / height;
		int be;
		if (beWidth < beHeight) {
			be = beWidth;
		}else {
			be = beHeight;
		}
		// An image smaller than the target gives a ratio of 0, and inSampleSize must be at least
		// 1.
		if (be <= 0){
			be = 1;
		}
		options.inSampleSize = be;

		bitmap = BitmapFactory.decodeFile(uri, options);
		//利用ThumbnailUtils来创建缩略图，这里要指定要缩放哪个Bitmap对象
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
	/**
	 * Takes a MICRO_KIND frame from the video, then centre-crops it to width x height, recycling
	 * the frame.
	 */
	private Bitmap getVideoThumbnail(String uri, int width, int height, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(uri, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	public void lockWakeLock() {
		// Wake locks are reference-counted by default, so the isHeld check keeps one acquire
		// matched to the single release in unlockWakeLock.
		if (!mWorkWakeLock.isHeld()) {
			Log.i(TAG,"lockWakeLock----------");
			mWorkWakeLock.acquire();
		}
	}

	public void unlockWakeLock() {
		if (mWorkWakeLock != null && mWorkWakeLock.isHeld()) {
			Log.i(TAG,"unlockWakeLock----------");
			mWorkWakeLock.release();
		}
	}


	private void execCommand(String command) {
		// Only logs each callback. Nothing in this class waits for the result.
		mCompressor.execCommand(command, new CompressListener() {
			@Override
			public void onExecSuccess(String message) {
				Log.i(TAG,"success " + message);
			}

			@Override
			public void onExecFail(String message) {
				Log.i(TAG,"fail " + message);
			}

			@Override
			public void onExecProgress(String message) {
				Log.i(TAG, "progress " + message);
			}
		});
	}

    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// A first Back press sends the user to the home screen instead of the default finish.
    	// onPause then finishes this activity anyway. Repeats and other keys return false.
    	if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Log.d(TAG, "onKeyDown() back");
			Intent backHome = new Intent(Intent.ACTION_MAIN);
			backHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			backHome.addCategory(Intent.CATEGORY_HOME);
			startActivity(backHome);
			return true;
    	}
		Log.d(TAG, "onKeyDown()");
    	return false;
    }

	/**
	 * Same home-screen launch as Back, used by the back icon.
	 */
	private void goBack()
	{
		Intent backHome = new Intent(Intent.ACTION_MAIN);
		backHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		backHome.addCategory(Intent.CATEGORY_HOME);
		startActivity(backHome);
	}

	/**
	 * Pending timers are removed, the connect dialog is closed and the receiver is unregistered
	 * before recording is stopped. The wake lock is released last.
	 */
	@Override
	protected  void onDestroy() {
		Log.i(TAG,"onDestroy++++++++++");
		mHandler.removeMessages(RECORD_TIMER);
		mHandler.removeMessages(CAPTURE_TIMER);
		mHandler.removeMessages(RECONNECT_DEVICE);
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		if(mBroadCastRecv != null) {
            unregisterReceiver(mBroadCastRecv);
            mBroadCastRecv = null;
        }
		// onPause normally stops a recording already, so this only matters if destroy comes
		// without a pause that did so.
		if(mRecording) {
			try {
				clickRecord();
			} catch (FFmpegCommandAlreadyRunningException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(videoView != null && videoView.isPlaying()) {
			Log.v(TAG,"video is already playing, stopping now...");
			videoView.stopPlayback();
        }
		unlockWakeLock();
		super.onDestroy();
	}
	/**
	 * One polling step, repeated every second while inputStream is null. It shows the connect
	 * dialog once per process and starts a new read only if the previous one finished. When the
	 * stream exists, it dismisses the dialog, starts playback and broadcasts RECONNECT_DEVICE_TCP.
	 */
	private void reconnectDevice() {
		Log.i(TAG, "reconnectDevice");
		// Removing first keeps at most one RECONNECT_DEVICE pending, whichever path scheduled it.
		mHandler.removeMessages(RECONNECT_DEVICE);
		if(inputStream == null) {
			ly_bg.setVisibility(View.VISIBLE);
			img_bg.setVisibility(View.VISIBLE);
			// showwifitip is static and is only set here, so the dialog appears at most once for
			// the life of the process.
			if(!showwifitip) {
				showwifitip=true;
				showConnectDialog();
			}
			Log.i(TAG, "reconnectDevice a");
			if(mConnectDevice){
				initDisplay();
			}
			mHandler.sendEmptyMessageDelayed(RECONNECT_DEVICE, 1000);
		} else {
			img_bg.setVisibility(View.INVISIBLE);
			if(dialog != null){
				dialog.dismiss();
				dialog = null;
			}
			videoView.setSource(inputStream);
			videoView.start();
			Log.i(TAG, "reconnectDevice b");
			//notify camera stream
			Intent i = new Intent(RECONNECT_DEVICE_TCP);
			sendBroadcast(i);
		}
	}
    /**
     * Only gaining focus matters. With a stream ready it plays at once, and otherwise it schedules
     * reconnectDevice one second later, replacing any poll already pending.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
				if(videoView != null) {
    				if(!videoView.isPlaying()) {
						    if(inputStream != null) {
								img_bg.setVisibility(View.INVISIBLE);
    							videoView.setSource(inputStream);
    							videoView.start();
								Log.i(TAG, "onWindowFocusChanged c");
							} else {
								Log.e(TAG,"inputstream null");
								ly_bg.setVisibility(View.VISIBLE);
								img_bg.setVisibility(View.VISIBLE);
								Log.i(TAG, "onWindowFocusChanged d");
								mHandler.removeMessages(RECONNECT_DEVICE);
								mHandler.sendEmptyMessageDelayed(RECONNECT_DEVICE, 1000);
							}
    				}
    			}
		}
	}
	/**
	 * finish() means this activity never survives going to the background. A recording in progress
	 * is stopped first, because clickRecord toggles and would otherwise leave ffmpeg running.
	 */
	protected void onPause() {
		Log.v(TAG, "onPause");
		if(mRecording){
			try {
				clickRecord();
			} catch (FFmpegCommandAlreadyRunningException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(videoView != null) {
			if(videoView.isPlaying()){
			videoView.stop();
			}
		}
		super.onPause();
		finish();
	}

	/**
	 * Announces RECONNECT_DEVICE_TCP on every resume. This activity's own receiver does nothing
	 * for that action.
	 */
	protected void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		Intent i = new Intent(RECONNECT_DEVICE_TCP);
		sendBroadcast(i);
	}

	/**
	 * Records the camera's MJPEG stream to DCIM/photo/<date>-<time>.mp4 through mobile-ffmpeg. The
	 * returned execution id goes into mExecutionId, and stopMediaRecorder cancels by that id.
	 */
	private void startMediaRecorder() {
		File root = new File(Environment.getExternalStorageDirectory().getPath(), Environment.DIRECTORY_DCIM);
		if (!root.exists()) root.mkdirs();
		File mRecordOutPath = new File(root, "photo");
		if (! mRecordOutPath.exists()) mRecordOutPath.mkdirs();

		final String picname = TimeUtil.getCurrentDateString() + "-" + TimeUtil.getCurrentTimeString() + ".mp4";
		String filepath = mRecordOutPath.getAbsolutePath() + "/" + picname;
		// Kept in the static field so the RECORD_DATA branch of the receiver knows which file to
		// list once recording stops.
		mRecordVideoPath = filepath;
		// The static frame size is set to 1280x720 before the -video_size argument is built from
		// it.
		NativeService.mVideoWidth=1280;
		NativeService.mVideoHeight=720;
		String resolution = " -video_size "+NativeService.mVideoWidth+"x"+NativeService.mVideoHeight;

		// Reads the camera stream as MJPEG at 15 fps from port 9527 and encodes MPEG-4 at a 500000
		// bit/s target, overwriting any file of the same name (-y). The host comes from the
		// camera.host system property, with a fixed default.
		String command = "-y -analyzeduration 1000 -nostats -r 15 -f mjpeg -i http://" + System.getProperty("camera.host", "192.168.43.1") + ":9527/ -b 500000" + resolution + " -vcodec mpeg4 " +filepath;
		mExecutionId = FFmpeg.executeAsync(command, new ExecuteCallback() {

			@Override
			public void apply(final long executionId, final int returnCode) {
				Log.i("mobile-ffmpeg", "Async 1command execution " + "executionId=" + executionId + "returnCode=" + returnCode);
				// mobile-ffmpeg reports 0 on success and 255 when cancelled. Any other code is
				// logged as a failure, and nothing else changes.
				if (returnCode == 0) {
					Log.i("mobile-ffmpeg", "Async 1command execution completed successfully.");
				} else if (returnCode == 255) {
					Log.i("mobile-ffmpeg", "Async 1command execution cancelled by user.");
				} else {
					Log.i("mobile-ffmpeg", String.format("Async 1command execution failed with rc=%d.", returnCode));
				}
			}
		});
		Log.i(TAG,"startMediaRecorder cmd="+command + "  filepath = " + filepath + " executionId = " + mExecutionId);
	}

	/**
	 * Cancels the job by the stored id, then lists the file one second later through
	 * REFRESH_VIDEO_ICON rather than at once.
	 */
	private void stopMediaRecorder() throws FFmpegCommandAlreadyRunningException, IOException {
		FFmpeg.cancel(mExecutionId);
		Log.i(TAG,"stopMediaRecorder  executionId = " + mExecutionId);
		mHandler.removeMessages(REFRESH_VIDEO_ICON);
		mHandler.sendEmptyMessageDelayed(REFRESH_VIDEO_ICON, 1000);
	}


	/**
	 * Toggle. Starting needs NativeService.mConnect and otherwise only shows a toast. Starting
	 * resets the clock to 00:00:00 and schedules the first tick in one second. Stopping hides the
	 * clock, removes the tick and cancels ffmpeg. Every start and stop elsewhere goes through here
	 * so mRecording matches the job.
	 */
	private void clickRecord() throws FFmpegCommandAlreadyRunningException, IOException {
		if(!mRecording) {
			if(!NativeService.mConnect) {
				toastShow(getApplicationContext().getString(R.string.camera_disconnect));
				return;
			}
			mRecording = true;
			timer_index = 0;
			tv_timer.setVisibility(View.VISIBLE);
			tv_timer.setText("00:00:00");
			img_record.setImageResource(R.drawable.ic_take_video_stop);
			ly_bg.setVisibility(View.VISIBLE);
			mHandler.removeMessages(RECORD_TIMER);
			mHandler.sendEmptyMessageDelayed(RECORD_TIMER, 1000);
			startMediaRecorder();
		} else {
			mRecording = false;
			tv_timer.setVisibility(View.INVISIBLE);
			img_record.setImageResource(R.drawable.ic_take_video);
			mHandler.removeMessages(RECORD_TIMER);
			stopMediaRecorder();
		}
	}
	public  void  setMyResolutionset() {
		// Does nothing unless connected. Otherwise it broadcasts a JSON command in the "data"
		// extra that asks for 1280*720.
		if (!NativeService.mConnect) {
			return;
		}
		Intent intent = new Intent(SEND_DATA_TO_DEVICE);
		String data = "{\"status\":\"0\",\"command\":\"12\",\"info\":\"1280*720\"}";
		intent.putExtra("data", data);
		sendBroadcast(intent);
	}
	@Override
	public void onClick(View v) {
		int i = v.getId();
        // Tapping the preview or background only shows the icon bar again.
        if(i == R.id.videoView1 || i == R.id.img_bg) {
            autoShowIcon();
        } else if(i == R.id.img_playback) {
            clickPlayback();
        } else if(i == R.id.tv_capture) {
            pressCaptureMode();
        } else if(i == R.id.tv_record) {
            pressRecordMode();
        } else if(i == R.id.img_record) {
            pressbtnrecord();
        } else if(i == R.id.img_setting) {
            clickSetting();
        } else if(i == R.id.img_light) {
            clickLight();
        } else if (i == R.id.img_back) {
			goBack();
		}
	}

    /**
     * Mode switches are ignored while recording and when already in the target mode. The selected
     * label goes white and the other goes grey.
     */
    private void pressCaptureMode() {
        if(!mRecording && mBtnMode == 1) {
            mBtnMode = 0;
            tv_capture.setTextColor(Color.WHITE);
            tv_record.setTextColor(Color.rgb(128, 128, 128));
            img_record.setImageResource(R.drawable.ic_take_photo);
		}
    }

    private void pressRecordMode() {
        if(!mRecording && mBtnMode == 0) {
            mBtnMode = 1;
            tv_capture.setTextColor(Color.rgb(128, 128, 128));
            tv_record.setTextColor(Color.WHITE);
            img_record.setImageResource(R.drawable.ic_take_video);
        }
    }

    /**
     * One button, two roles chosen by mBtnMode: 0 takes a photo, and 1 toggles recording.
     */
    private void pressbtnrecord() {
        if(mBtnMode == 0) {
            //here is capture mode
            clickCapture();
        } else {
            try {
				clickRecord();
			} catch (FFmpegCommandAlreadyRunningException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }

    private void autoShowIcon() {
		ly_bg.setVisibility(View.VISIBLE);
    }

    /**
     * The resolution request is sent before the browser opens. Leaving the screen then triggers
     * onPause, which finishes this activity.
     */
    private void clickPlayback() {
		setMyResolutionset();
		 Util.FOLDER_SHOW_PICTURE = true;
		 startActivity(new Intent(this,DocumentActivity.class));
    }

    /**
     * Only raises Util.mCapture when connected, and saves nothing here. When disconnected it shows
     * a toast and leaves the flag alone.
     */
    private void clickCapture() {
        if(!NativeService.mConnect) {
            toastShow(getApplicationContext().getString(R.string.camera_disconnect));
            return;
        }
		Util.mCapture = true;
    }

	/**
	 * Built on first use and shared by all instances: two streams, music stream type. The first
	 * call loads the shutter sound and plays it from the load-complete listener. Later calls play
	 * sample id 1 directly.
	 */
	private static SoundPool soundPool;
	public static void playTakePhotoAudio(final Context context) {
		if (null == soundPool) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Log.e("SoundPool", "onFalling: SDK_INT>=21");
				SoundPool.Builder builder = new SoundPool.Builder();
				builder.setMaxStreams(2);
				AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
				attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
				builder.setAudioAttributes(attrBuilder.build());
				soundPool = builder.build();
			} else {
				Log.e("SoundPool", "onFalling: SDK_INT<21");
				/**
				 *第一个参数：int maxStreams：SoundPool对象的最大并发流数
				 *第二个参数：int streamType：AudioManager中描述的音频流类型
				 *第三个参数：int srcQuality：采样率转换器的质量。 目前没有效果。 使用0作为默认值。
				 */
				soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
			}
			soundPool.load(context, R.raw.take_photo, 1);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					soundPool.play(1, 1, 1, 0, 0, 1);
				}
			});
		} else
			soundPool.play(1, 1, 1, 0, 0, 1);
	}
    /**
     * Shows the success toast only once Util.mCapture has gone false again.
     */
    private void showCaptureTimer() {
        if(!Util.mCapture) {
            toastShow(getResources().getString(R.string.capture_success));
        }
		mHandler.removeMessages(RECORD_TIMER);
	}
	/**
	 * One Toast is reused, so a new message replaces the text of a toast still showing instead of
	 * queuing a new one.
	 */
	private void toastShow(String string) {
		if(mToast == null) {
			mToast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(string);
		}
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}
	/**
	 * A new view is inflated each call and set on the single reused image toast.
	 */
	private void toastShowimg(int imageRes){
		 View v = LayoutInflater.from(CamtriggaActivity.this).inflate(R.layout.img_toast, null);
         ImageView img = v.findViewById(R.id.img_plan);
         img.setImageResource(imageRes);
         if(mImageToast==null){
             mImageToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         mImageToast.setGravity(Gravity.CENTER, 0, 0);
         mImageToast.setView(v);
         mImageToast.show();
	}
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel. At density 2.0, 10.3dp gives 20.6
	 * + 0.5 = 21.1, so 21.
	 */
	private  int dpTopx(Context ctx, float dpVal) {
		return (int) (dpVal * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}


	private 	void initDisplay() {
 		// MjpegInputStream.read blocks on the network, so it runs off the UI thread.
 		// mConnectDevice is false for the whole read, which keeps reconnectDevice from starting a
 		// second thread.
 		new Thread(new Runnable(){
 		    public void run() {
				Log.i(TAG,"initDisplay");
				mConnectDevice = false;
 		    	inputStream = MjpegInputStream.read("http://" + System.getProperty("camera.host", "192.168.43.1") + ":9527/?action=stream",getCacheDir());
				mConnectDevice = true;
				Log.i(TAG,"initDisplay 2");
 		    }
 		}).start();    	
     }
	/**
	 * timer_index counts seconds. Each piece is zero-padded by string concatenation ("0" + "5"
	 * gives "05"), so 125 shows as 00:02:05. The tick is re-posted each second until clickRecord
	 * removes it.
	 */
	private void showRecordTimer() {
		timer_index ++;
		String second,minute,hour;
		second = (timer_index%60 >= 10)?(String.valueOf(timer_index%60)):("0" + timer_index%60);
		minute = (timer_index/60%60 >= 10)?(String.valueOf(timer_index/60%60)):("0" + timer_index/60%60);
		hour = (timer_index/3600 >= 10)?(String.valueOf(timer_index/3600)):("0" + timer_index/3600);
		tv_timer.setText(hour + ":" + minute + ":" + second);
		mHandler.removeMessages(RECORD_TIMER);
		mHandler.sendEmptyMessageDelayed(RECORD_TIMER, 1000);
	}
	private void clickSetting() {
 		Intent intent = new Intent(this,SettingActivity.class);
		startActivity(intent);
	}
    
    /**
     * Flips mRotation between 0 and 1, calling rotatePlayer(2) or rotatePlayer(0) and setting the
     * matching static flag. Without a stream it only shows a toast, but mRotation still flips.
     */
    private void clickLight() {
    	Log.i(TAG,"clickLight");
		 if (mRotation==0){
			 mRotation=1;
			 if(inputStream != null) {

			 	changemjpegview = true;
				videoView.rotatePlayer(2);
			 }
			 else
			 {
				 toastShow(getApplicationContext().getString(R.string.camera_disconnect));
			 }
		 }
		 else if (mRotation==1){
			 mRotation=0;
			 if(inputStream != null) {
			 	changemjpegview2 = true;
				videoView.rotatePlayer(0);
			 }
			 else
			 {
				 toastShow(getApplicationContext().getString(R.string.camera_disconnect));
			 }
		 }
    }
    /**
     * Rotation step shared by clickLight and clickRotate.
     */
    int mRotation = 0;
    /**
     * Cycles 0 to 3 to 2 to 1 to 0, passing the new value to rotatePlayer. Without a stream the
     * value still advances and a toast is shown.
     */
    private void clickRotate() {
    	Log.i(TAG, "clickRotate");
    	if(mRotation == 0) { 		
    		mRotation = 3;
    		if(inputStream != null){
    			videoView.rotatePlayer(3);
    		}
			else
			{
				 toastShow(getApplicationContext().getString(R.string.camera_disconnect));
			}
    	} else if(mRotation == 3) {
    		mRotation = 2;
    		if(inputStream != null) {
    			videoView.rotatePlayer(2);
    		}
			else
			{
				 toastShow(getApplicationContext().getString(R.string.camera_disconnect));
			}
    	} else if(mRotation == 2) {
    		mRotation = 1;
    		if(inputStream != null) {
    			videoView.rotatePlayer(1);
    		}
			else
			{
				 toastShow(getApplicationContext().getString(R.string.camera_disconnect));
			}
    	} else if(mRotation == 1) {
    		mRotation = 0;
    		if(inputStream != null) {
    			videoView.rotatePlayer(0);
    		}
			else
			{
				 toastShow(getApplicationContext().getString(R.string.camera_disconnect));
			}
    	}
	}
    
    private void clickSetting2() {
    	Intent intent = new Intent(this,SettingActivity.class);
		startActivity(intent);
	}
	private static final int MENU_QUIT = 1;
	private static final int MENU_PREF = 2;

    /**
     * Static flags. changemjpegview and changemjpegview2 are set by clickLight and cleared in
     * onCreate. showwifitip limits the connect dialog.
     */
    static boolean islog=false;
	public static boolean changemjpegview=false;
	public static boolean changemjpegview2=false;
	static  boolean showwifitip= false;
	private static String mRecordVideoPath ="";

	/**
	 * Flips Util.mLight before the request and sends status=1 or status=0 as a GET on a new
	 * thread. The flag changes even if the request fails. The response body is logged only on HTTP
	 * 200, and any exception is printed and dropped.
	 */
	private void setLight3() {

		new Thread(new Runnable() {
            @Override
            public void run() {

				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpGet = null;
				if (!Util.mLight) {
					Util.mLight = true;
					String url = "http://" + System.getProperty("camera.host", "192.168.168.1") + "/goform/LightControl?status=1";
					httpGet = new HttpGet(url);
				}
				else {
					Util.mLight = false;
					String url = "http://" + System.getProperty("camera.host", "192.168.168.1") + "/goform/LightControl?status=0";
					httpGet = new HttpGet(url);
				}

                try {
                    HttpResponse response = httpclient.execute(httpGet);
                    StatusLine statusLine = response.getStatusLine();
                    int status = statusLine.getStatusCode();

                    if (status == HttpStatus.SC_OK) {
                    	String rsp = EntityUtils.toString(response.getEntity(), "utf-8");
                        Log.i(TAG,"setLight rsp ==" + rsp);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
		}).start();
	}
	URL videoUrl;
	HttpURLConnection conn;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
		
	/**
	 * Values are stored as strings. A missing key gives defaultvalue, and a stored non-numeric
	 * string makes parseInt throw NumberFormatException.
	 */
	public int getIntPrefs(String key, int defaultvalue)
	{
		final String ret = preferences.getString(key,null);
		return (ret != null)? Integer.parseInt(ret):defaultvalue;
	}

	/**
	 * Returns the first non-loopback address found, in the order the interfaces and their
	 * addresses are enumerated, which may be IPv6. Returns null when none exists or a
	 * SocketException occurs.
	 */
	public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress address = enumIpAddr
							.nextElement();
					if (!address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e(TAG, ex.toString());
		}
		return null;
	}

	
	private void showMjpegVideo() {
		videoView.start();
	}

	/**
	 * Only logs the event type and shows it in a toast.
	 */
	public void eventReceived(NetworkEvent evt) throws IOException
	{
		 final String eventtype = evt.eventtype;
	     Log.v(TAG,"event received: " + eventtype);
	     Toast.makeText(getBaseContext(), "Event: " + eventtype, Toast.LENGTH_SHORT).show();
	}

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

    /**
     * Zoom is kept between 1x and 2x of the surface size.
     */
    private static final float MAX_ZOOM_SCALE =  2.0f;
	private static final float MIN_ZOOM_SCALE =  1.0f;
	private static final float INITIAL_SCALE = 1.0f;
	private float mCurrentScaley = 1.0f;
	private float mCurrentScalex = 1.0f;

	private float mScalePrey = 1.0f;
	private float mScalePrex = 1.0f;

	private float mphotodec = 1.0f;
	/**
	 * Drag direction lock per axis: 0 until the first real move, then 1 or -1. Moves against the
	 * lock are dropped until initGesture resets it.
	 */
	private int directx=0;
	private int directy=0;


	private PointF mStartPoint = new PointF();
	private float mStartDistance = 0;
 	int mSurfaceHeight;
	int mSurfaceWidth;
	float previewRate = -1f;

	/**
	 * Resets pan, zoom and direction locks for a surface of the given size. It must run before
	 * drag or zoom, since the clamps use mSurfaceWidth and mSurfaceHeight.
	 */
	private void initGesture(int surfaceWidth, int surfaceHeight) {
		mSurfaceHeight = surfaceHeight;
		mSurfaceWidth = surfaceWidth;
		mGestureY = 0;
		mGestureX = 0;
		mCurrentScaley = INITIAL_SCALE;
		mScalePrey = INITIAL_SCALE;
		mGestureScale = INITIAL_SCALE;

		Log.d(TAG, "initGesture w=" + mSurfaceWidth + "h=" + mSurfaceHeight);
        mCurrentScaley = INITIAL_SCALE;
		mCurrentScalex = INITIAL_SCALE;
		mScalePrex = INITIAL_SCALE;
		mGestureScalex  =  INITIAL_SCALE;

		directx=0;
		directy=0;
	}

	/**
	 * Moves under 10 px on an axis count as zero. mStartPoint advances only when a move is
	 * applied, so small steps add up. Example: from (100,100) to (105,130), dpx 5 becomes 0, dpy
	 * is 30, directy locks to 1, and later upward moves are ignored.
	 */
	private void dragAction(MotionEvent event) {
		synchronized (videoView) {
			// 拖动变化
			PointF newPoint = new PointF();
			newPoint.set(event.getX(), event.getY());
			int dpx = (int) newPoint.x - (int) mStartPoint.x; // 得到x轴的移动距离
			int dpy = (int) newPoint.y - (int) mStartPoint.y; // 得到y轴的移动距离

			//过滤频繁的小幅度移动零漂
			if( dpx >0 && (dpx <10) )
			{
				dpx=0;
			}
			if( dpx <0 && (dpx >-10) )
			{
				dpx=0;
			}
			if( dpy >0 && (dpy <10) )
			{
				dpy=0;
			}
			if( dpy <0 && (dpy >-10) )
			{
				dpy=0;
			}
			//锁定拖动方向
			if(directx==0)
			{
				if( dpx >0 )
				{
					directx=1;
				}
				else if(dpx<0)
				{
					directx=-1;
				}
			}
			else if(directx > 0)
			{
				if(dpx<0)
				{
					dpx=0;
				}

			}
			else if(directx < 0)
			{
				if(dpx>0)
				{
					dpx=0;
				}
			}
			if(directy==0)
			{
				if( dpy >0 )
				{
					directy=1;
				}
				else if(dpy<0)
				{
					directy=-1;
				}
			}
			else if(directy > 0)
			{
				if(dpy<0)
				{
					dpy=0;
				}

			}
			else if(directy < 0)
			{
				if(dpy>0)
				{
					dpy=0;
				}
			}

			if(dpx==0&&dpy==0)
			{
				return;
			}
			mStartPoint = newPoint; // 修改最后一次的移动后坐标点

			{
				mGestureX += dpx;
				mGestureY += dpy;
				adjustXY();
			}

		}
	}

	/**
	 * Scales by the change in finger spacing since the last event, then shifts the offset to keep
	 * the centre fixed. Example: spacing 200 to 250 gives 1.25, so scale 1.0 becomes 1.25. On a
	 * 1080 px wide surface, mGestureX drops by 1080*0.25/2 = 135 before clamping.
	 */
	private void zoomAction(MotionEvent event) {
		synchronized (videoView) {
			// 缩放变化
			float tmpNewDist = spacing(event);
			float zoomScaley = tmpNewDist/mStartDistance;

			Log.i("hari", "mStartDistance=" + mStartDistance + "newDist=" + tmpNewDist);
			mStartDistance = tmpNewDist;
			mCurrentScaley *= zoomScaley;
			mCurrentScaley = Math.max(MIN_ZOOM_SCALE, Math.min(mCurrentScaley, MAX_ZOOM_SCALE));
			mCurrentScalex=mCurrentScaley;

			//缩放时调整坐标，以屏幕中心为基准
			mGestureX -= (int) (mSurfaceWidth * (mCurrentScalex - mScalePrex) / 2);
			mGestureY -= (int) (mSurfaceHeight * (mCurrentScaley - mScalePrey) / 2);

			mScalePrey = mCurrentScaley;
			mScalePrex = mCurrentScalex;
			mGestureScale = mCurrentScaley;
			mGestureScalex = mCurrentScaley;
			adjustXY();
		}
	}
	/**
	 * Clamps translation to the part of the zoomed image that covers the view. For width 1080 at
	 * scale 1.5, mGestureX is kept in -540..0. The view translation is updated only when a value
	 * is clamped.
	 */
	private void adjustXY()
	{

		if(mGestureX<-mSurfaceWidth * (mCurrentScalex - 1) )
		{
			mGestureX = (int) (-mSurfaceWidth * (mCurrentScalex - 1));
			videoView.setTranslationX(mGestureX);
			Log.i(TAG, "adjustXY mViewX=" + mGestureX);
		}
		if(mGestureX>0 )
		{
			mGestureX=0;
			videoView.setTranslationX(mGestureX);
			Log.i(TAG, "adjustXY 2 mViewX=" + mGestureX);
		}
		if(mGestureY<-mSurfaceHeight  * (mCurrentScaley - 1))
		{
			mGestureY = (int) (-mSurfaceHeight  * (mCurrentScaley - 1));
			videoView.setTranslationY(mGestureY);
			Log.i(TAG, "adjustXY mGestureY=" + mGestureY);
		}
		if(mGestureY>0 )
		{
			mGestureY=0;
			videoView.setTranslationY(mGestureY);
			Log.i(TAG, "adjustXY 2 mGestureY=" + mGestureY);
		}
	}

	// 触碰两点间距离
	private float spacing(MotionEvent event) {
		// Uses pointer indices 0 and 1, so the event must carry at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Applies the stored pan offsets to the view unchanged.
	 */
	void reSetSurfaceview() {

		int mViewX = mGestureX;
		int mViewY = mGestureY;
		videoView.setTranslationX(mViewX);
		videoView.setTranslationY(mViewY);
		Log.i(TAG, "reSetSurfaceview mViewX=" + mViewX + "mViewY=" + mViewY);
	}

	public  static Point  getScreenMetrics(Context context){
		DisplayMetrics dm =context.getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;
		return  new Point(w_screen,h_screen);
	}

	/**
	 * Height over width. For example, 1080x2340 gives about 2.1667.
	 */
	public static float getScreenRate(Context context){
		Point P = getScreenMetrics(context);
		return ( P.y)/(float)(P.x);
	}
	/**
	 * Resizes the view only when the scaled size is at least the screen size in both dimensions.
	 * Smaller results leave the layout unchanged.
	 */
	void zoomSurfaceview() {		  
	//只放大到全屏尺寸
		int width = (int) (mSurfaceWidth * (mGestureScalex));
		int height = (int) (mSurfaceHeight * mGestureScale );
		Point P = getScreenMetrics(this);
		if(width >= P.x && height >=  P.y) {
			final ViewGroup.LayoutParams params = videoView
					.getLayoutParams();
			params.width = width;
			params.height = height;
			videoView.setLayoutParams(params);
			Log.i(TAG, "zoomSurfaceview params.width = " + params.width + " params.height = " + params.height);
		}
		
	}

	/**
	 * Makes the view screen-sized, stores the height-to-width ratio, and resets gesture state to
	 * that size.
	 */
	private void initViewParams() {
        if (videoView == null) {
            return;
        }
        final ViewGroup.LayoutParams params = videoView
                .getLayoutParams();
        Point P = getScreenMetrics(this);
        params.width  = P.x;
        params.height = P.y;
        previewRate = getScreenRate(this);
        videoView.setLayoutParams(params);
        initGesture(params.width, params.height);
    }

	private  void autoHideIcons()
    {

    }
}

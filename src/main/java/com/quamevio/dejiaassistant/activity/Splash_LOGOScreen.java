/*
 * Shows the splash image saved from an earlier launch, then asks the member API for one sized to
 * this screen. A successful code 6 response stores the image URL, keep time and redirect URL in
 * AppSettings and downloads the image for later launches instead of showing it now. bindEvent
 * schedules goNext after the stored keep time, and the toolbar right button calls goNext at once.
 * goNext cancels the pending task, so only one path navigates. get(View) fetches a fixed remote
 * image on a worker thread and passes the bitmap, or an error, to the main-thread handler.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.SplashEntity;
import com.quamevio.dejiaassistant.gesture.UnlockGesturePasswordActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.StorageDirs;
import com.quamevio.dejiaassistant.view.ToolBarView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 这是程序的闪屏
 * 
 */
public class Splash_LOGOScreen extends ToolBarActivity {


	private ImageView logoView;
	
	@Override
	protected void initView() {
		setContentView(R.layout.splash_logoscreen_activity);
		logoView = findViewById(R.id.iv_logo);
		
		toolBarView.setTitleTexts("", "", "\u8df3\u8fc7");
	}

	@Override
	protected void initData() {
		// 显示上次下载的启屏图片，并向服务器要本屏幕尺寸的新图片
		File splash = StorageDirs.getImageFile(AppSettings.getInstance().getSplashUrl());
		// The file is named after the stored URL, so nothing is shown until a download has saved
		// it.
		if (splash.exists()) {
			logoView.setImageBitmap(BitmapFactory.decodeFile(splash.getPath()));
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The size is sent as width "x" height in pixels; for example, 1080 by 1920 gives
		// "1080x1920".
		ApiManager.getInstance().getMemberApi().loadSplashScreen(this, metrics.widthPixels + "x" + metrics.heightPixels);
	}

	@Override
	public void onSuccess(int id, String msg, Object result) {
		super.onSuccess(id, msg, result);
		// The result is cast to SplashEntity, and items.get(0) needs at least one item.
		if (id == 6 && ((SplashEntity) result).isSuccess()) {
			SplashEntity.SplashItem item = ((SplashEntity) result).items.get(0);
			AppSettings settings = AppSettings.getInstance();
			settings.setSplashUrl(item.pic_url);
			settings.setSplashKeepTime(item.keep_time);
			settings.setSplashRedirectUrl(item.redirect_url);
			StorageDirs.downloadSplash(item.pic_url);
		}
	}

	/**
	 * The connection runs on a new thread so the main thread is not blocked. Every result reaches
	 * the views only through handler.
	 */
	public void get(View view) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL("http://news.xinhuanet.com/photo/2015-11/26/128471552_14485075553771n.jpg");
					connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(5000);
					connection.setRequestMethod("GET");
					int responseCode = connection.getResponseCode();
					// Only HTTP 200 decodes the body; any other status reports an error.
					if (responseCode == 200) {
						InputStream is = connection.getInputStream();
						Bitmap bitmap;
						try {
							bitmap = BitmapFactory.decodeStream(is);
						} finally {
							// The stream is closed even if decoding throws.
							is.close();
						}
						Message msg = new Message();
						msg.what = 0;
						msg.obj = bitmap;
						handler.sendMessage(msg);
					} else {
						showLoadError();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showLoadError();
				} finally {
					// Disconnects whether the request succeeded, failed or threw.
					if (connection != null) {
						connection.disconnect();
					}
				}
			};
		}.start();
	};

	private void showLoadError() {
		handler.sendEmptyMessage(1);
	}

	/**
	 * Created during field setup on the main thread, so handleMessage and the delayed nextTask
	 * both run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0: // getImage
				Bitmap bitmap = (Bitmap) msg.obj;
				logoView.setImageBitmap(bitmap);
				break;
			case 1: // error
				Toast.makeText(Splash_LOGOScreen.this, "\u52a0\u8f7d\u7f51\u7edc\u56fe\u7247\u5931\u8d25", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void bindEvent() {
		// 停留 splashKeepTime 秒，或点右上角跳过，进入下一个界面
		toolBarView.setOnClickRight(new ToolBarView.OnHeaderItemClickListener() {
			@Override
			public void onHeaderItemClick(View v) {
				goNext();
			}
		});
		// The keep time is in seconds; for example, 3 gives a delay of 3000 ms. The long literal
		// keeps the multiplication in long.
		handler.postDelayed(nextTask, AppSettings.getInstance().getSplashKeepTime() * 1000L);
	}

	private final Runnable nextTask = new Runnable() {
		@Override
		public void run() {
			goNext();
		}
	};

	/**
	 * 第一次运行进入引导页；已登录且设置了手势密码时先解锁；否则进入首页。
	 */
	private void goNext() {
		// Guards against a second call, for example a tap on the skip button just as the timer
		// fires.
		if (isFinishing()) {
			return;
		}
		// Removes the pending task so the timer does not start a second screen after a skip.
		handler.removeCallbacks(nextTask);
		AppSettings settings = AppSettings.getInstance();
		Class<?> next = MainActivity.class;
		// The guide comes first. Gesture unlock needs login, gesture password enabled and a saved
		// pattern; otherwise MainActivity opens.
		if (!settings.isEnterGuide()) {
			next = GuideActivity.class;
		} else if (settings.isLoginState() && settings.isOpenGesturePwd()
				&& MyApplication.getInstance().getLockPatternUtils().savedPatternExists()) {
			next = UnlockGesturePasswordActivity.class;
		}
		startActivity(new Intent(this, next));
		finish();
	}
}

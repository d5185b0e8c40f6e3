/*
 * A settings screen that shows the combined size of the image and cache directories and lets the
 * user clear them, toggle push, open About, check for updates and log out. Disk work runs on plain
 * threads that post to a Handler created in initData: message 1 carries the measured size in arg1,
 * and message 2 marks the end of clearing. Clearing runs only after a confirm dialog and keeps a
 * non-cancelable progress dialog up until message 2 arrives. The push switch saves its state and
 * then starts or stops push.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.storage.ModelEnginePrefs;
import com.quamevio.dejiaassistant.util.AppUpdater;
import com.quamevio.dejiaassistant.util.FileUtils;
import com.quamevio.dejiaassistant.util.PushManager;
import com.quamevio.dejiaassistant.util.StorageDirs;
import com.quamevio.dejiaassistant.view.SwitchButton;

import java.io.File;
import java.text.DecimalFormat;

public class AppSetActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private SwitchButton pushSwitch;
	private RelativeLayout clearCacheLayout, aboutLayout;
	private TextView cacheText, logoutText;
	View checkUpdateView;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_appset);
		pushSwitch = findView(R.id.sb_receive_push);
		clearCacheLayout = findView(R.id.rl_clear_cache);
		aboutLayout = findView(R.id.rl_about);
		logoutText = findView(R.id.tv_logout);
		cacheText = findView(R.id.tv_cache);
		checkUpdateView = findView(R.id.view_check_update);
		// The About row is hidden when that stored setting is null or empty.
		aboutLayout.setVisibility(TextUtils.isEmpty(ModelEnginePrefs.getInstance().getSelfSetting016003()) ? View.GONE
				: View.VISIBLE);
	}

	@Override
	protected void initData() {
		// The Handler is created in initData before any thread starts, so the threads always have
		// it to post to.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					cacheText.setText(formatCacheSize(msg.arg1));
					break;
				case 2:
					dismissProgressDialog();
					cacheText.setText(formatCacheSize(0));
					break;
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				File imgFile = StorageDirs.getImageDir();
				File cacheFile = StorageDirs.getCacheDir();
				long size = FileUtils.getSize(imgFile) + FileUtils.getSize(cacheFile);
				Message msg = Message.obtain();
				msg.what = 1;
				// The total is narrowed to an int to fit arg1; a total above Integer.MAX_VALUE
				// bytes wraps.
				msg.arg1 = (int) size;
				handler.sendMessage(msg);
			}
		}.start();
		pushSwitch.setChecked(AppSettings.getInstance().isOpenPush());
	}

	Handler handler = null;

	@Override
	protected void bindEvent() {
		logoutText.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		pushSwitch.setOnCheckedChangeListener(this);
		checkUpdateView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_clear_cache:
			DialogFactory.getInstance().showMessage(this, null, "确认清除缓存数据?", new DialogCallback() {

				@Override
				public void onResult(int which) {
					if (DialogInterface.BUTTON_POSITIVE == which) {
						showProgressDialog(getString(R.string.waitting), false);
						new Thread() {
							@Override
							public void run() {
								File imgFile = StorageDirs.getImageDir();
								File cacheFile = StorageDirs.getCacheDir();
								FileUtils.delete(imgFile);
								FileUtils.delete(cacheFile);
								try {
									// Keeps the progress dialog visible for at least a second,
									// even when deletion finishes at once.
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// Message 2 dismisses the progress dialog and sets the text to the
								// zero-size wording.
								handler.sendEmptyMessage(2);
							}
						}.start();
					}
				}
			});
			break;

		case R.id.rl_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.view_check_update:
			AppUpdater.getInstance().checkUpdate(this, true);
			break;
		case R.id.tv_logout:
			DialogFactory.getInstance().showMessage(this, "","退出当前账号?", new DialogCallback() {

				@Override
				public void onResult(int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						MyApplication.getInstance().logout(false);
					}

				}
			});
			break;
		}
	}

	/**
	 * Shared by every call of formatCacheSize; it always gives two decimal places.
	 */
	static final DecimalFormat sizeFormat = new DecimalFormat("0.00");

	/**
	 * Examples: 0 or below gives "无缓存"; 512 gives "512字节"; 1536 gives 1536/1024 = 1.5, shown as
	 * "1.50KB"; 3145728 gives "3.00MB".
	 */
	public static String formatCacheSize(long size) {
		String cacheSize;
		if (size <= 0) {
			cacheSize = "无缓存";
		} else {
			cacheSize = "";
			// Sizes under 1024 are shown in bytes, under 1048576 in KB, and above that in MB.
			if (size < 1024) {
				cacheSize = size + "字节";
			} else if (size >= 1024 && size < 1024 * 1024) {
				cacheSize = sizeFormat.format(size / 1024.0) + "KB";
			} else if (size >= 1024 * 1024)
				cacheSize = sizeFormat.format(size / 1024.0 / 1024.0) + "MB";

		}
		return cacheSize;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The choice is saved first, then push is either synced or stopped to match it.
		AppSettings.getInstance().setOpenPush(isChecked);
		if (isChecked) {
			PushManager.syncAlias();
		} else {
			PushManager.stopPush();
		}
	}
}

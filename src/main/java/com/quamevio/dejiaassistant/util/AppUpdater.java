/*
 * Checks the server for a newer app version, offers it in a dialog, downloads the APK with
 * progress shown in both the dialog and a notification, and then opens the system installer.
 * checkUpdate copies the first returned item into instance fields, and showUpdateDialog and
 * downloadApk read those fields afterwards. One shared download callback writes progress into the
 * views of the last dialog built, into the notification and into AppSettings. The saved progress
 * lets a later downloadApk call install an already finished file instead of fetching it again. The
 * APK file name depends on newVersion, so a check has to set it before any download, install or
 * delete.
 */
package com.quamevio.dejiaassistant.util;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.ActivityStack;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.UpdateInfoEntity;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.view.BootstrapProgressBar.BootstrapProgressBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.welvelix.im.eim.chat.NetworkType;

import java.io.File;

public class AppUpdater {

    /**
     * Lazily created singleton returned by getInstance.
     */
    private static AppUpdater instance;
    /**
     * Shared by all downloads; the constructor turns off caching and gives it a single request
     * thread.
     */
    private static HttpUtils httpUtils = new HttpUtils();

    /**
     * These views belong to the dialog that showUpdateDialog built most recently, and the download
     * callback writes into whichever set is current.
     */
    AlertDialog updateDialog;
    TextView sizeText;
    TextView percentText;
    BootstrapProgressBar progressBar;
    NotificationManager notificationManager;
    Notification notification;
    int notificationId = 19174436;
    /**
     * Built once by getDownloadCallback and reused for every later download.
     */
    HttpCallbackAdapter downloadCallback;
    private HttpHandler<File> downloadHandler;
    public static final String downloadDir = Environment.getExternalStorageDirectory() + File.separator + "download/";

    /**
     * Percentage of the current download, from 0 to 100; onDownloadComplete forces it to 100 and
     * onFailure branches on it.
     */
    private int progress = 0;
    /**
     * Server flag, "0" until a check replaces it. "1" hides the cancel button and finishes every
     * activity when the dialog closes; "2" shows the dialog once per process unless the check is
     * manual.
     */
    String compelFlag = "0";
    String newVersion;
    String downloadUrl;
    String tips;
    /**
     * Static, so once a "2" dialog has appeared, later automatic checks stay silent for the life
     * of the process.
     */
    public static boolean dialogShown;
    private boolean manualCheck;

    /**
     * The notification is built against the application context, so it does not hold any activity.
     */
    private AppUpdater() {
        initNotification(MyApplication.getInstance());
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.configRequestThreadPoolSize(1);
    }

    public static AppUpdater getInstance() {
        if (instance == null) {
            synchronized (AppUpdater.class) {
                if (instance == null) {
                    instance = new AppUpdater();
                }
            }
        }
        return instance;
    }

    /**
     * Asynchronous: the fields are overwritten whenever a successful response has items, even when
     * it then returns because newVersion is empty.
     */
    public void checkUpdate(final Context context, final boolean manual) {

        manualCheck = manual;
        ApiManager.getInstance().getHomepageApi().checkVersion(new RequestCallback() {
            @Override
            public void onSuccess(int statusCode, String message, Object body) {
                if (body != null) {
                    UpdateInfoEntity entity = (UpdateInfoEntity) body;
                    if (entity != null && entity.isSuccess()) {
                        if (entity.items != null && !entity.items.isEmpty()) {
                            UpdateInfoEntity.UpdateInfoItem item = entity.items.get(0);
                            compelFlag = item.is_compel;
                            newVersion = item.new_version;
                            downloadUrl = item.download_url;
                            tips = item.tips;

                            if (StringUtil.isEmpty(newVersion))
                                return;

                            // A "2" flag with a URL shows the dialog only on the first automatic
                            // check or on any manual one, while "1" shows it on every check.
                            if ("2".equals(compelFlag) && !StringUtil.isEmpty(downloadUrl)) {
                                if (!dialogShown || manual) {
                                    dialogShown = true;
                                    showUpdateDialog(context);
                                }
                            } else if ("1".equals(compelFlag) && !StringUtil.isEmpty(downloadUrl)) {
                                showUpdateDialog(context);
                            } else if ("0".equals(compelFlag) && manualCheck) {
                                ToastUtil.showShort(context, "您已是最新版本");
                            }
                        }
                    }
                }
            }

            // A failed check is ignored: no dialog and no toast.
            @Override
            public void onFailure(int statusCode, String message) {

            }
        });

    }

    public void showUpdateDialog(final Context context) {

        // The listener is removed before dismissing, so replacing a "1" dialog does not trigger
        // finishAll.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.setOnDismissListener(null);
            updateDialog.dismiss();
        }

        View customView = LayoutInflater.from(context).inflate(R.layout.update_dialog, null);
        // The dialog is shown first, and then its window content is replaced with the inflated
        // layout.
        updateDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK).create();
        updateDialog.show();
        updateDialog.getWindow().setContentView(customView);
        updateDialog.setCanceledOnTouchOutside(false);

        final TextView title = customView.findViewById(R.id.tv_title);
        final View viewText = customView.findViewById(R.id.view_text);
        TextView updateText = customView.findViewById(R.id.tv_update_txt);
        final View progressView = customView.findViewById(R.id.view_pb);
        sizeText = customView.findViewById(R.id.tv_pb_size);
        percentText = customView.findViewById(R.id.tv_pb_percentage);
        progressBar = customView.findViewById(R.id.progressbar);
        final View buttonView = customView.findViewById(R.id.view_bt);
        progressBar.setRounded(true);
        TextView cancel = customView.findViewById(R.id.tv_cancle);
        TextView ok = customView.findViewById(R.id.tv_submit);

        updateText.setText(tips + "");

        // Only "1" hides cancel; "2" and every other value keep it visible.
        if ("1".equals(compelFlag)) {
            title.setText("需要更新版本");
            cancel.setVisibility(View.GONE);
        } else {
            title.setText("发现新版本");
            cancel.setVisibility(View.VISIBLE);
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On a mobile connection, the switch to the progress view waits for the user's
                // positive answer; with no connection, only a toast appears.
                int type = NetworkType.getNetworkType(context);
                // 2: wifi connection, download without asking
                if (2 == type) {
                    title.setText("正在更新");
                    viewText.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    buttonView.setVisibility(View.GONE);
                    downloadApk(downloadUrl);
                } else if (NetworkUtil.isConnected()) {
                    DialogFactory.getInstance().showAlert(context, "", "确定使用流量下载？", new DialogCallback() {

                        @Override
                        public void onResult(int resultCode) {
                            if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                                title.setText("正在更新");
                                viewText.setVisibility(View.GONE);
                                progressView.setVisibility(View.VISIBLE);
                                buttonView.setVisibility(View.GONE);
                                downloadApk(downloadUrl);
                            }
                        }
                    });
                } else {
                    ToastUtil.showShort(context, R.string.net_error);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });

        // For "1", every dismissal finishes all activities, including the ones that onSuccess and
        // installIfDownloaded cause.
        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if ("1".equals(compelFlag)) {
                    ActivityStack.getInstance().finishAll();
                }
            }
        });
    }

    /**
     * Returns null when no request starts. Example: if the saved progress is 100 but the file is
     * missing, installIfDownloaded returns false and a new download starts.
     */
    public HttpHandler<File> downloadApk(String downloadUrl) {
        HttpHandler<File> handler = null;
        if (AppSettings.getInstance().getUpdateDownProgress() == 100 && installIfDownloaded()) {
            onDownloadComplete();
        } else {
            // The target is the per-version path from getApkPath, and the handler is kept in
            // downloadHandler.
            downloadHandler = httpUtils.download(downloadUrl, getApkPath(), true, true, getDownloadCallback());
            handler = downloadHandler;
        }

        return handler;
    }

    private RequestCallBack getDownloadCallback() {
        if (downloadCallback == null) {
            downloadCallback = new HttpCallbackAdapter<File>() {

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);

                    Logger.logDebug("xxx", "current:" + current);
                    if (sizeText != null) {
                        sizeText.setText(formatSize(current) + "/" + formatSize(total));
                    }
                    // Example: 5,242,880 of 10,485,760 bytes gives 0.5 × 100 = 50. The value is
                    // saved on each callback so downloadApk can see a finished download later.
                    progress = (int) (current * 1.0 / total * 100);
                    AppSettings.getInstance().setUpdateDownProgress(progress);
                    if (percentText != null) {
                        percentText.setText(progress + "%");
                    }
                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                    }
                    // The same Notification object is updated and re-posted under the same id, so
                    // the bar moves in place.
                    notification.contentView.setProgressBar(R.id.pb, 100, progress, false);
                    notificationManager.notify(notificationId, notification);
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    super.onSuccess(responseInfo);
                    Logger.logDebug("xxx", "onSuccess");
                    if (updateDialog != null) {
                        updateDialog.dismiss();
                    }
                    // onDownloadComplete runs first so the saved progress is 100 before the
                    // installer opens.
                    onDownloadComplete();
                    installIfDownloaded();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    super.onFailure(e, s);
                    Logger.logDebug("xxx", "error:" + e + "-------msg:" + s);
                    // If the progress has already reached 100, the file is treated as complete and
                    // installed. Otherwise, the saved progress is reset and the partial file
                    // deleted, so the next attempt starts from nothing.
                    if (100 == progress) {
                        installIfDownloaded();
                    } else {
                        AppSettings.getInstance().setUpdateDownProgress(0);
                        deleteApk();
                    }
                }

                @Override
                public void onCancelled() {
                    super.onCancelled();
                    Logger.logDebug("xxx", "onCancelled");
                }

                @Override
                public void onStart() {
                    super.onStart();
                    Logger.logDebug("xxx", "onStart = " + getRequestUrl());
                }
            };
        }

        return downloadCallback;
    }


    /**
     * 安装已下载APK
     * @return 是否安装了APK
     */
    private boolean installIfDownloaded() {
        boolean installed = false;
        File file = new File(getApkPath());
        if (file.exists()) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // Passes a file URI with the APK MIME type so the package installer handles it.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            MyApplication.getInstance().getApplicationContext().startActivity(intent);
            if (updateDialog != null) {
                updateDialog.dismiss();
            }
            installed = true;
        }

        return installed;
    }

    /**
     * Called once from the constructor; the progress and completion code later modifies this
     * single notification.
     */
    private void initNotification(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(R.mipmap.ic_launcher, "下载更新", System.currentTimeMillis());
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
        notification.contentView.setProgressBar(R.id.pb, 100, 0, false);

    }


    /**
     * Saves 100 even when the file is missing; in that case the notification is re-posted without
     * a new tap action.
     */
    private void onDownloadComplete() {

        progress = 100;
        AppSettings.getInstance().setUpdateDownProgress(progress);

        Intent intent = null;
        PendingIntent contentIntent = null;
        File file = new File(getApkPath());
        if (file.exists()) {
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        if (intent != null) {
            // Tapping the completed notification opens the installer for the same file.
            contentIntent = PendingIntent.getActivity(MyApplication.getInstance(), 0, intent, 0);
            notification.contentIntent = contentIntent;
        }

        notification.tickerText = "下载完成";
        notificationManager.notify(notificationId, notification);
    }

    private String getApkPath() {
        // Example: newVersion "2.1.0" gives downloadDir + "Dbuy_2.1.0.apk", and a null version
        // gives "Dbuy_null.apk".
        return downloadDir + "Dbuy_" + newVersion + ".apk";
    }

    private void deleteApk() {
        File file = new File(getApkPath());
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Uses 1024-based units with one decimal place: 1023 gives "1023B", 1536 gives "1.5KB" and
     * 5,242,880 gives "5.0MB". String.format follows the default locale, so the decimal separator
     * can be a comma.
     */
    public String formatSize(long size) {
        String textSize;
        if (size < 1024) {
            textSize = size + "B";
        } else if (size < 1024 * 1024) {
            textSize = String.format("%.1f", size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            textSize = String.format("%.1f", size / (1024 * 1024.0)) + "MB";
        } else {
            textSize = String.format("%.1f", size / (1024 * 1024 * 1024.0)) + "GB";
        }

        return textSize;
    }


}

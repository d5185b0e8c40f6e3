/*
 * Singleton queue that runs three downloads at once and keeps up to one hundred more waiting,
 * treating tasks with the same url as duplicates. startDownload enqueues a task and starts it only
 * when enqueue reports a free slot. download saves the file with xUtils HttpUtils and, on success,
 * failure or an already existing file, calls removeAndPromote, whose returned task is downloaded
 * next, so each finished task starts the next waiting one. The two lists are read and changed only
 * inside methods synchronized on the instance.
 */
package com.quamevio.dejiaassistant.util;

import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.welvelix.im.eim.model.DownLoadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class DownloadQueue {

	private static DownloadQueue instance = null;

	private final int maxDownloading = 3; // 最大同时下载数
	private final int maxWaiting = 100; // 最大等待数

	private LinkedList<DownLoadInfo> waitingQueue = new LinkedList<DownLoadInfo>(); // 等待队列
	private ArrayList<DownLoadInfo> downloadingList = new ArrayList<DownLoadInfo>(); // 正在下载队列

	private DownloadQueue() {

	}

	public static DownloadQueue getInstance() {
		if (instance == null) {
			instance = new DownloadQueue();
		}
		return instance;
	}

	public synchronized boolean contains(DownLoadInfo task) {
		for (Iterator<DownLoadInfo> iterator = waitingQueue.iterator(); iterator.hasNext();) {
			DownLoadInfo wt = iterator.next();
			if (wt.url.equals(task.url)) {
				return true;
			}
		}
		for (Iterator<DownLoadInfo> iterator = downloadingList.iterator(); iterator.hasNext();) {
			DownLoadInfo wt = iterator.next();
			if (wt.url.equals(task.url)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @return 0,可以开始下载
	 * 
	 */
	public synchronized int enqueue(DownLoadInfo req) {
		// Returns 1 when all three slots are busy and the waiting queue has room, 0 when nothing
		// waits and a slot is free, and 2 for a duplicate url, a full waiting queue, or tasks
		// still waiting while a slot is free.
		if (!contains(req)) {
			Logger.logMessage("任务未存在：" + req.url);

			int currentWaitingSize = waitingQueue.size();
			int currentDownloadingSize = downloadingList.size();

			// 正在下载任务繁忙，加入到等待队列
			if (currentWaitingSize < maxWaiting && currentDownloadingSize == maxDownloading) {
				waitingQueue.add(req);
				Logger.logMessage("加入等待队列：" + req.url);
				return 1;
			}

			// 等待队列为空，并且正在下载队列未满，直接下载
			if (currentWaitingSize == 0 && currentDownloadingSize < maxDownloading) {
				downloadingList.add(req);
				Logger.logMessage("加入下载队列: " + req.url);
				return 0;
			}

		} else {
			Logger.logMessage("已经存在该任务：" + req.url);
		}
		Logger.logMessage("加入队列失败");
		return 2;
	}

	public synchronized DownLoadInfo removeAndPromote(DownLoadInfo task) {
		for (DownLoadInfo t : downloadingList) {
			if (t.url.equals(task.url)) {
				Logger.logMessage("移除正在下载任务：" + t.url);
				// Breaking right after the removal stops the for-each from going on over a changed
				// list, which would throw ConcurrentModificationException.
				downloadingList.remove(t);
				break;
			}
		}

		if (waitingQueue.size() == 0) {
			Logger.logMessage("等待队列为空");
			// A null return ends the chain, because download ignores null.
			return null;
		}

		DownLoadInfo first = waitingQueue.getFirst();

		Logger.logMessage("从等待进入下载：" + first.url);
		downloadingList.add(first);
		waitingQueue.removeFirst();
		Logger.logMessage("downloadList:" + downloadingList.size());
		Logger.logMessage("linkedList:" + waitingQueue.size());
		// This is the promoted task, just appended at the end.
		return downloadingList.get(downloadingList.size() - 1);
	}

	public static void startDownload(DownLoadInfo task) {
		if (task != null && task.url != null) {
			int st = DownloadQueue.getInstance().enqueue(task);
			if (st == 0) {
				download(task);
			}
		}
	}

	/**
	 * 开始下载
	 * 
	 * @param info
	 */
	public static void download(final DownLoadInfo info) {
		if (info != null) {
			// A task without a url matches nothing in removeAndPromote, so this only promotes the
			// next waiting task.
			if (info.url == null) { // 直接出队
				download(getInstance().removeAndPromote(info));
			} else {

				String targetFileName = "";
				switch (info.type) {
				case 0:
				case 1:
					targetFileName = "png";
					break;
				case 2:
					targetFileName = "amr";
					break;
					

				default:
					break;
				}

				// The extension defaults by type (0 and 1 give png, 2 gives amr) but is replaced
				// by any non-empty name from FileUtils.getFileNameFromUrl; an exception keeps the
				// default.
				try {
					String tmp = FileUtils.getFileNameFromUrl(info.url);
					if (!TextUtils.isEmpty(tmp)) {
						targetFileName = tmp;
					}
				} catch (Exception e) {}

				File tgDir = null;
				switch (info.type) {
				case 0:
					tgDir = StorageDirs.getChatImgDir();
					break;
				case 1:
					tgDir = StorageDirs.getImageDir();
					break;
				case 2:
					tgDir = StorageDirs.getChatImgDir();
					break;

				default:
					break;
				}
				
				final File target = new File(tgDir + File.separator +
						NetworkUtil.urlToFileName(info.url) + "." + targetFileName);
				
				// An existing target counts as done, so no request is made and the next task is
				// promoted.
				if (!target.exists()) {
					HttpUtils httpUtils = new HttpUtils();
					// Data goes to a .tmp file that is renamed only on success, so a failed
					// download leaves nothing at the target path.
					final File tmpFile = new File(tgDir + File.separator + NetworkUtil.urlToFileName(info.url) + ".tmp");
					httpUtils.download(info.url, tmpFile.getAbsolutePath(), true, new RequestCallBack<File>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// Failure also frees the slot, so one bad url does not stall the
							// waiting queue.
							download(getInstance().removeAndPromote(info));
						}

						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							tmpFile.renameTo(target);
							switch (info.type) {

							default:
								download(getInstance().removeAndPromote(info));
								break;
							}
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							Logger.logMessage("onLoading:" + total + ",current:" + current + ",downloading:" + isUploading);
						}
					});
				} else {
					download(getInstance().removeAndPromote(info));
				}
			}
		}
	}
}

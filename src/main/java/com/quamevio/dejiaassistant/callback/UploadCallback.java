package com.quamevio.dejiaassistant.callback;

/**
 * 文件上传回调：结果同 RequestCallback，另有上传进度。
 */
public abstract class UploadCallback implements RequestCallback {

	/**
	 * 上传进度，total 与 current 为字节数。
	 */
	public void onLoading(long total, long current, boolean isUploading) {
	}
}

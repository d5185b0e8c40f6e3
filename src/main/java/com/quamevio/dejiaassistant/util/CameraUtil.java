package com.quamevio.dejiaassistant.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * 拍照、选图和裁剪的意图。照片写入调用方给出的文件地址，结果在onActivityResult中按该地址读取。
 */
public class CameraUtil {

    /**
     * 拍照，照片保存到output
     */
    public static void takePhoto(Fragment fragment, Uri output, int requestCode) {
        fragment.startActivityForResult(captureIntent(output), requestCode);
    }

    public static void takePhoto(Activity activity, Uri output, int requestCode) {
        activity.startActivityForResult(captureIntent(output), requestCode);
    }

    public static void openCamera(Activity activity, Uri output, int requestCode) {
        takePhoto(activity, output, requestCode);
    }

    /**
     * 从相册选一张图片，结果的data.getData()为图片地址
     */
    public static void pickImage(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 裁剪source，结果写入output；没有裁剪程序时抛出ActivityNotFoundException，由调用方直接使用原图
     *
     * @param returnData 是否同时在结果中返回位图
     * @param aspectX    宽高比
     */
    public static void cropImage(Fragment fragment, Uri source, Uri output, boolean returnData,
                                 int aspectX, int aspectY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", returnData);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", "JPEG");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
    }

    private static Intent captureIntent(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}

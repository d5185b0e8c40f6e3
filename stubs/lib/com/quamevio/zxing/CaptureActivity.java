/*
 * Stand-in for the QR-code scanner screen (it needs a camera, a device that is not rebuilt): a
 * plain screen saying that no camera is available. Back finishes it with RESULT_CANCELED.
 * scanPicture(bitmap) stands for holding a picture in front of the camera: ZXing decodes the code in
 * it. onScanned(text) is where a decoded code is handed over: with the "returnDataFromEveBus" extra
 * it is posted on EventBus as EVENT_KEY_SCAN_RESULT (ShopFragment), otherwise it is returned with
 * RESULT_OK in the "scan_result" extra (CardBagsActviity, ContractActivity).
 */
package com.quamevio.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.quamevio.dejiaassistant.entity.EventEntity;

import de.greenrobot.event.EventBus;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("无法使用相机扫码");
        setContentView(text);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /** Reads the code in the picture and hands it on; a picture with no code leaves the scanner open. */
    public void scanPicture(Bitmap picture) {
        int width = picture.getWidth(), height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            onScanned(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText());
        } catch (NotFoundException e) {
            // nothing readable in the picture: keep scanning
        }
    }

    /** Hands a decoded code to the caller the way the caller asked for it, and closes the scanner. */
    public void onScanned(String text) {
        if (getIntent().hasExtra("returnDataFromEveBus")) {
            EventBus.getDefault().post(new EventEntity("EVENT_KEY_SCAN_RESULT", text));
        } else {
            setResult(RESULT_OK, new Intent().putExtra("scan_result", text));
        }
        finish();
    }
}

package com.quamevio.dejiaassistant.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.entity.OrderListEntity;

import org.json.JSONArray;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 网络状态、密码/签名转换、文件命名、尺寸换算和显示格式化
 */
public class NetworkUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** 本地图片描述串中路径与宽高的分隔 */
    private static final String IMAGE_SIZE_MARK = "?w=";

    /** 二维码图片边长(px) */
    private static final int QR_SIZE = 400;

    // ---------------- 网络状态 ----------------

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isOnline(MyApplication.getInstance());
    }

    public static boolean isAvailable() {
        return isNetworkAvailable();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    // ---------------- 密码、签名 ----------------

    /**
     * 登录、注册、完善资料等接口的密码：UTF-8字节的Base64（NO_WRAP，带"="补位）
     */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    /**
     * 修改密码、钱包、支付等接口的密码：MD5，32位小写十六进制
     */
    public static String encryptPassword(String password) {
        return md5(password);
    }

    /**
     * 合同支付密码和离线消息签名：MD5，32位小写十六进制
     */
    public static String digest(String text) {
        return md5(text);
    }

    /**
     * UTF-8字节的MD5，32位小写十六进制
     */
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------- 文件命名 ----------------

    /** 同名源文件得到同一个压缩文件名 */
    public static String hashName(String name) {
        return md5(name);
    }

    /** 下载文件名：同一地址总得到同一个名字（与urlToFileName一致） */
    public static String toFileName(String url) {
        return md5(url);
    }

    public static String urlToFileName(String url) {
        return toFileName(url);
    }

    /**
     * 聊天图片的本地描述：路径后附宽高，如 /a/b.jpg?w=100&h=200
     */
    public static String encodeImagePath(String path, int width, int height) {
        return path + IMAGE_SIZE_MARK + width + "&h=" + height;
    }

    /**
     * 从encodeImagePath的结果取回文件路径
     */
    public static String decodeImagePath(String imagePath) {
        if (imagePath == null) {
            return null;
        }
        int index = imagePath.lastIndexOf(IMAGE_SIZE_MARK);
        return index < 0 ? imagePath : imagePath.substring(0, index);
    }

    public static String getLocalImagePath(String imagePath) {
        return decodeImagePath(imagePath);
    }

    // ---------------- 尺寸 ----------------

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    /**
     * 活动头图高度：屏幕宽度的一半（2:1）
     */
    public static float getBannerHeight(Activity activity) {
        return getScreenWidth(activity) / 2f;
    }

    /**
     * 文字大小，单位px
     */
    public static void setTextSize(TextView textView, double sizePx) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) sizePx);
    }

    /**
     * 图片控件的宽高(px)，adjustViewBounds按参数设置，padding为四边内边距(px)
     */
    public static void setViewSize(boolean adjustViewBounds, ImageView view, double width, double height, int padding) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams((int) width, (int) height);
        } else {
            lp.width = (int) width;
            lp.height = (int) height;
        }
        view.setLayoutParams(lp);
        view.setAdjustViewBounds(adjustViewBounds);
        view.setPadding(padding, padding, padding, padding);
    }

    // ---------------- 加载中图标 ----------------

    public static void showProgress(ImageView view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        Drawable drawable = view.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        } else {
            RotateAnimation rotate = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            view.startAnimation(rotate);
        }
    }

    public static void hideProgress(ImageView view) {
        if (view == null) {
            return;
        }
        Drawable drawable = view.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        view.clearAnimation();
        view.setVisibility(View.GONE);
    }

    public static void hideProgressImage(ImageView view) {
        hideProgress(view);
    }

    // ---------------- 格式化 ----------------

    /**
     * 保留scale位小数（四舍五入），如 12.5 -> "12.50"
     */
    public static String formatDecimal(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatAmount(double value, int scale) {
        return formatDecimal(value, scale);
    }

    public static String formatNumber(Double value, int scale) {
        return formatDecimal(value, scale);
    }

    /**
     * 商品规格文字：null或"null"显示为空
     */
    public static String formatAttrName(Object attr) {
        if (attr == null) {
            return "";
        }
        String text = attr.toString().trim();
        return "null".equals(text) ? "" : text;
    }

    public static String formatAttr(String attr) {
        return formatAttrName(attr);
    }

    public static String formatAttributes(String attr) {
        return formatAttrName(attr);
    }

    public static String formatSpec(String attr) {
        return formatAttrName(attr);
    }

    public static String formatSpecification(String attr) {
        return formatAttrName(attr);
    }

    /**
     * 订单号列表的JSON数组文本，如 ["A001","A002"]
     */
    public static String toOrderJson(ArrayList<OrderListEntity.OrderListItem> orders) {
        JSONArray array = new JSONArray();
        if (orders != null) {
            for (OrderListEntity.OrderListItem order : orders) {
                array.put(order.order_no);
            }
        }
        return array.toString();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * 售后描述只做记录，不改动内容
     */
    public static void checkText(String text) {
        Logger.logDebug("NetworkUtil", "text length:" + (text == null ? 0 : text.length()));
    }

    public static void validateText(String text) {
        checkText(text);
    }

    // ---------------- 其他 ----------------

    /**
     * 本机版本名
     */
    public static String getLocalVersion(Context context) {
        return VersionUtils.getVersionName(context);
    }

    /**
     * 内容的二维码图片，内容为空或无法编码时返回null
     */
    public static Bitmap loadBitmap(String content) {
        if (StringUtil.isEmpty(content)) {
            return null;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            Logger.logMessage("loadBitmap:" + e);
            return null;
        }
    }
}

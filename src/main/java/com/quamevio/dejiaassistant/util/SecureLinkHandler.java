/*
 * Handles encrypted in-app links with AES/CBC/PKCS5Padding and Base64. Keys come in two levels:
 * the stored base key and IV decrypt the stored secure_key_data into a "key,iv" pair, which then
 * encrypts the login token in buildAuthToken or decrypts link payloads in decryptContent. openLink
 * reads the letter after "djd=" and opens a payment page, asks the server for a safe code before
 * opening signing, or opens a coupon page. Except for encrypt, which throws, failures end in null
 * or no navigation.
 */
package com.quamevio.dejiaassistant.util;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.quamevio.dejiaassistant.activity.GetCouponsActivity2;
import com.quamevio.dejiaassistant.activity.SignActivity;
import com.quamevio.dejiaassistant.activity.FastPayActivity;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.entity.AesBaseEntity;
import com.quamevio.dejiaassistant.entity.AesInfoEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 处理链接加解密的
 */
public class SecureLinkHandler {

    private static SecureLinkHandler instance = null;

    private static String ALGORITHM = "AES";

    public static SecureLinkHandler getInstance() {
        if (instance == null) {
            instance = new SecureLinkHandler();
        }
        return instance;
    }

    private SecureLinkHandler() {

    }

    /**
     * 加密
     */
    public String encrypt(String content, String secure_key, String iv_vector) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Key and IV strings are used as raw bytes, so the key must encode to 16, 24 or 32 bytes
        // and the IV to 16, or init throws.
        byte[] srcBytes = content.getBytes("utf-8");
        // 加密
        byte[] keybyte = secure_key.getBytes();
        byte[] ivbyte = iv_vector.getBytes();

        javax.crypto.spec.SecretKeySpec key = new SecretKeySpec(keybyte, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(ivbyte);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// "算法/模式/补码方式"
        cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);

        byte[] encryption = cipher.doFinal(srcBytes);
        // Base64.DEFAULT wraps long output and ends with a newline, so the result can contain line
        // breaks.
        String encryptContent = new String(Base64.encode(encryption, Base64.DEFAULT), "utf-8");
        return encryptContent;
    }

    /**
     * 解密
     */
    public String decrypt(String encryptContent, String secure_key, String iv_vector) {

        // Stays null unless every step succeeds; any exception, such as a wrong key, bad padding
        // or invalid Base64, is dropped and null is returned.
        String d = null;
        try {
            byte[] raw = secure_key.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(iv_vector.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            // Restores '+' characters that arrive as spaces after Base64 text has passed through
            // URL form decoding.
            encryptContent = encryptContent.replaceAll(" ", "+");

            byte[] decryp = Base64.decode(encryptContent, Base64.DEFAULT);


            byte[] decrypted = cipher.doFinal(decryp);
            d = new String(decrypted, "utf-8");
        } catch (Exception e) {
        }
        return d;
    }

    /**
     * 用解密出的密钥加密 token
     */
    public static String buildAuthToken() {
        String token = null;
        Gson gson = new Gson();
        // Both settings hold JSON text: the base entry supplies the first-level key and IV, the
        // info entry the encrypted second-level key data.
        AesBaseEntity.AesBase aesBase = gson.fromJson(AppSettings.getInstance().getAesBase(), AesBaseEntity.AesBase.class);
        AesInfoEntity.AesInfo aesInfo = gson.fromJson(AppSettings.getInstance().getAesInfo(), AesInfoEntity.AesInfo.class);

        String secure_key_data = null;
        try {
            // decrypt already returns null on failure; this catch also covers a null entity, whose
            // field read throws inside the try.
            secure_key_data = SecureLinkHandler.getInstance().decrypt(aesInfo.secure_key_data, aesBase.secure_key, aesBase.iv_vector);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!StringUtil.isEmpty(secure_key_data)) {
            // The decrypted text must hold at least "key,iv"; parts past the second are ignored,
            // so "K,V,x" uses K as key and V as IV.
            String[] str = secure_key_data.split(",");
            if (null != str && str.length >= 2) {
                try {
                    token = SecureLinkHandler.getInstance().encrypt(AppSettings.getInstance().getToken(), str[0], str[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                    token = null;
                }
            }
        }

        return token;
    }


    /**
     * Uses the same two-level key lookup as buildAuthToken, but decrypts content with the
     * second-level pair; returns null if a key step fails, the pair is incomplete or content does
     * not decrypt.
     */
    public static String decryptContent(String content) {
        String back = null;
        Gson gson = new Gson();
        AesBaseEntity.AesBase aesBase = gson.fromJson(AppSettings.getInstance().getAesBase(), AesBaseEntity.AesBase.class);
        AesInfoEntity.AesInfo aesInfo = gson.fromJson(AppSettings.getInstance().getAesInfo(), AesInfoEntity.AesInfo.class);

        String secure_key_data = null;
        try {
            secure_key_data = SecureLinkHandler.getInstance().decrypt(aesInfo.secure_key_data, aesBase.secure_key, aesBase.iv_vector);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!StringUtil.isEmpty(secure_key_data)) {
            String[] str = secure_key_data.split(",");
            if (null != str && str.length >= 2) {
                try {
                    back = SecureLinkHandler.getInstance().decrypt(content, str[0], str[1]);

                } catch (Exception e) {
                    e.printStackTrace();
                    back = null;
                }
                Logger.logMessage("第二步解密：" + back);
            }
        }
        return back;

    }

    /**
     * 处理链接跳转
     */
    public static void openLink(String url, final Context context) {
        if (StringUtil.isEmpty(url)) {
            return;
        }

        // The letter after "djd=" chooses the action; without the marker the whole url opens in
        // FastPayActivity. Letters other than B and A do nothing.
        int index = url.indexOf("djd=");
        if (-1 == index) {
            context.startActivity(new Intent(context, FastPayActivity.class).putExtra("url", url));
        } else {
            String type = url.substring(index + 4, index + 5);
            if ("B".equals(type)) {
                // Three characters after the type letter are the key version and the rest is
                // ciphertext: "...djd=B001abc" gives type B, key_version "001" and content "abc".
                String key_version = url.substring(index + 5, index + 5 + 3);
                String content = url.substring(index + 3 + 5, url.length());
                Logger.logMessage("key_version:" + key_version);
                Logger.logMessage("content:" + content);
                getInstance();
                String decryptContent = decryptContent(content);

                if (!StringUtil.isEmpty(decryptContent)) {
                    // Sends the user id, key version and decrypted payload; only a successful
                    // reply whose first item has a non-empty safe_code opens SignActivity, and a
                    // rejected reply shows its msg as a short toast.
                    ApiManager.getInstance().getContractApiAlt().getSafeCode(new RequestCallback() {

                        @Override
                        public void onSuccess(int arg0, String arg1, Object obj) {
                            MapEntity entity = (MapEntity) obj;
                            if (entity.isSuccess()) {
                                if (entity.items != null && entity.items.size() > 0) {
                                    String safe_code = entity.items.get(0).get("safe_code");
                                    if (!StringUtil.isEmpty(safe_code)) {
                                        context.startActivity(new Intent(context, SignActivity.class).putExtra("safe_code", safe_code));
                                    }
                                }
                            } else {
                                ToastUtil.showShort(context, entity.msg);
                            }
                        }

                        @Override
                        public void onFailure(int arg0, String arg1) {

                        }
                    }, AppSettings.getInstance().getUserInfo().getUserId(), key_version, decryptContent);
                }

            } else if ("A".equals(type)) {
                // Content starts at the same offset as for B, so the three characters after "A"
                // are skipped without being read.
                String content = url.substring(index + 3 + 5, url.length());
                Logger.logMessage("content:" + content);
                getInstance();
                String decryptContent = decryptContent(content);
                if (!StringUtil.isEmpty(decryptContent)) {
                    String coupon_no = null, picUrl = null;
                    // Plaintext is "picUrl,coupon_no" split at the first comma: "p.png,C12" gives
                    // picUrl "p.png" and coupon_no "C12"; text without a comma does nothing.
                    int index_ = decryptContent.indexOf(",");
                    if (index_ != -1) {
                        picUrl = decryptContent.substring(0, index_);
                        coupon_no = decryptContent.substring(index_ + 1,
                                decryptContent.length());
                        Logger.logMessage("picUrl: " + picUrl);
                        Logger.logMessage("coupon_no: " + coupon_no);
                        // The coupon number is required; the picture URL is added only when
                        // present.
                        if (!StringUtil.isEmpty(coupon_no)) {
                            Intent goGetCoupons = new Intent(context, GetCouponsActivity2.class);

                            goGetCoupons.putExtra("coupon_no", coupon_no);
                            if (!StringUtil.isEmpty(picUrl)) {
                                goGetCoupons.putExtra("picUrl", picUrl);
                            }
                            context.startActivity(goGetCoupons);
                        }
                    }

                }
            }
        }
    }



}

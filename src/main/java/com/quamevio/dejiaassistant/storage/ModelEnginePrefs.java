/*
 * Gives access to settings held in the private preferences file "modelengine" through a lazily
 * created singleton. Each getter reads one fixed string key and returns null when that key is
 * absent. setPv and putSetting write through a single editor made in the constructor, each
 * followed by apply. clearAll wipes the whole file, including "pv".
 */
package com.quamevio.dejiaassistant.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.quamevio.dejiaassistant.activity.MyApplication;

public class ModelEnginePrefs {
    //单例实例
    private static ModelEnginePrefs instance;

    private SharedPreferences prefs;

    /**
     * Created once and reused by setPv and putSetting. Every put is followed by apply, so no write
     * stays pending in the editor.
     */
    private SharedPreferences.Editor editor;

    private String cachedPv;

    private ModelEnginePrefs() {

        prefs = MyApplication.getInstance().getSharedPreferences("modelengine", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.apply();
    }

    //获得单例实例
    public static ModelEnginePrefs getInstance() {
        if(instance == null){
            // Double-checked creation. Only the first callers contend for the lock, and later
            // calls return without locking.
            synchronized (ModelEnginePrefs.class) {
                if(instance == null){
                    instance = new ModelEnginePrefs();
                }
            }
        }
        return instance;
    }

    public String getSelfSetting017(){
        return prefs.getString("SLF017", null);
    }

    public void clearAll() {
        // Uses a fresh editor rather than the shared one. Any key written with putSetting is
        // removed too.
        prefs.edit().clear().apply();
    }

    public String getPv() {
        // Reads the stored value every time, so it reflects the last setPv or putSetting("pv",
        // ...) call.
        return prefs.getString("pv", null);
    }

    public void setPv(String pv) {
        cachedPv = pv;
        editor.putString("pv", pv).apply();
    }


    /**
     * The BUY, MSG and SLF getters differ only in key. None of them writes a default, so they stay
     * null until a value is saved under that key.
     */
    public String getBuySetting001() {
        return prefs.getString("BUY001", null);
    }

    public String getBuySetting002() {
        return prefs.getString("BUY002", null);
    }

    public String getBuySetting003() {
        return prefs.getString("BUY003", null);
    }

    public String getBuySetting004() {
        return prefs.getString("BUY004", null);
    }

    public String getBuySetting005() {
        return prefs.getString("BUY005", null);
    }


    //消息设置
    public String getMsgSetting001() {
        return prefs.getString("MSG001", null);
    }

    public String getMsgSetting002() {
        return prefs.getString("MSG002", null);
    }

    public String getMsgSetting003() {
        return prefs.getString("MSG003", null);
    }


    public String getMsgSetting004() {
        return prefs.getString("MSG004", null);
    }

    public String getMsgSetting005() {
        return prefs.getString("MSG005", null);
    }

    public String getMsgSetting006() {
        return prefs.getString("MSG006", null);
    }

    public String getSelfSetting002() {
        return prefs.getString("SLF002", null);
    }

    public String getSelfSetting003() {
        return prefs.getString("SLF003", null);
    }

    public String getSelfSetting004() {
        return prefs.getString("SLF004", null);
    }

    public String getSelfSetting005() {
        return prefs.getString("SLF005", null);
    }

    /**
     * The longer keys are stored separately from their shorter prefix: "SLF005001" and "SLF005"
     * are two independent entries.
     */
    public String getSelfSetting005001() {
        return prefs.getString("SLF005001", null);
    }

    public String getSelfSetting005002() {
        return prefs.getString("SLF005002", null);
    }

    public String getSelfSetting005003() {
        return prefs.getString("SLF005003", null);
    }

    public String getSelfSetting005004() {
        return prefs.getString("SLF005004", null);
    }

    public String getSelfSetting006() {
        return prefs.getString("SLF006", null);
    }

    public String getSelfSetting007() {
        return prefs.getString("SLF007", null);
    }

    public String getSelfSetting008() {
        return prefs.getString("SLF008", null);
    }

    public String getSelfSetting009() {
        return prefs.getString("SLF009", null);
    }

    public String getSelfSetting010() {
        return prefs.getString("SLF010", null);
    }

    public String getSelfSetting011() {
        return prefs.getString("SLF011", null);
    }

    public String getSelfSetting012() {
        return prefs.getString("SLF012", null);
    }

    public String getSelfSetting013001() {
        return prefs.getString("SLF013001", null);
    }

    public String getSelfSetting013002() {
        return prefs.getString("SLF013002", null);
    }

    public String getSelfSetting013003() {
        return prefs.getString("SLF013003", null);
    }

    public String getSelfSetting013004() {
        return prefs.getString("SLF013004", null);
    }

    public String getSelfSetting013005() {
        return prefs.getString("SLF013005", null);
    }

    public String getSelfSetting013006() {
        return prefs.getString("SLF013006", null);
    }

    public String getSelfSetting013007() {
        return prefs.getString("SLF013007", null);
    }

    public String getSelfSetting013008() {
        return prefs.getString("SLF013008", null);
    }

    public String getSelfSetting013() {
        return prefs.getString("SLF013", null);
    }

    public String getSelfSetting014() {
        return prefs.getString("SLF014", null);
    }

    public String getSelfSetting015() {
        return prefs.getString("SLF015", null);
    }

    public String getSelfSetting016() {
        return prefs.getString("SLF016", null);
    }

    public String getSelfSetting016003() {
        return prefs.getString("SLF016003", null);
    }


    //按键保存任意设置
    public void putSetting(String key, String value) {
        // Writes any key, and the getter with the same key sees it. Example: putSetting("MSG001",
        // "1") makes getMsgSetting001 return "1".
        editor.putString(key, value).apply();
    }
}

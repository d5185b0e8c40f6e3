/*
 * Records complaint strings as keys in the private preferences file "complainsp". Each value is a
 * fixed marker that nothing reads back, so having the key is the whole record. Adding and removing
 * ignore null or empty strings, and every write uses apply.
 */
package com.quamevio.dejiaassistant.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.quamevio.dejiaassistant.activity.MyApplication;

import java.util.Map;

//投诉
public class ComplainCache {
    private static ComplainCache instance;

    /**
     * Opened once in the constructor and shared by all methods.
     */
    SharedPreferences prefs;

    public static ComplainCache getInstance() {
        if(instance == null){
            instance = new ComplainCache();
        }
        return instance;
    }

    private ComplainCache() {
        prefs = MyApplication.getInstance().getSharedPreferences("complainsp", Context.MODE_PRIVATE);
    }

    //添加投诉报警信息
    public void addComplain(String complain) {
        // Null or empty input does nothing. Adding the same complaint twice still leaves one key.
        if (complain != null && !"".equals(complain)) {
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString(complain, "dd").apply();
        }

    }

    //清除投诉报警信息
    public void removeComplain(String complain) {
        if (complain != null && !"".equals(complain)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(complain).apply();
        }
    }

    //是否存在此将要添加的投诉
    public boolean hasComplain(String complain) {
        boolean has = false;
        // Membership is checked against a snapshot of all entries, not with a single-key lookup.
        Map<String, ?> complains = prefs.getAll();
        if (complains != null) {
            has = complains.containsKey(complain);
        }
        return has;
    }

    public void clearComplains() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear().apply();
    }

    //所有的投诉报警信息
    public Map<String, ?> getAllComplains() {
        return prefs.getAll();
    }

    //投诉数量
    public int countComplains() {
        // The count is the number of distinct complaint keys stored.
        int result = 0;
        Map<String, ?> complains = prefs.getAll();
        if (complains != null) {
            result = complains.size();
        }
        return result;
    }
}

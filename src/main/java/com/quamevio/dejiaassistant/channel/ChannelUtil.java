/*
 * Finds the distribution channel name by reading it from an entry name inside the installed APK,
 * then caches it with the app version in the "channel" SharedPreferences. getChannel reads the APK
 * again only when the stored version differs from MyApplication.versionName. Otherwise it returns
 * the cached value, and a fixed default channel string is used when nothing is stored.
 */
package com.quamevio.dejiaassistant.channel;

import android.content.Context;
import android.content.SharedPreferences;

import com.quamevio.dejiaassistant.activity.MyApplication;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 外部渠道号读取类
 */
public class ChannelUtil {

    /**
     * Scans the APK as a zip without extracting it and takes the first entry under META-INF whose
     * name contains "channel_". It returns the text after the first underscore, e.g.
     * "META-INF/channel_abc_1" gives "abc_1". If no entry matches or reading fails, the empty name
     * has no underscore, so the fixed default is returned.
     */
    public static String readChannelFromApk(Context context) {
        String channel = "";
        ZipFile zipFile = null;
        String sourceDir = context.getApplicationInfo().sourceDir;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            // 遍历所有的文件内容（不会对其解压），若文件夹“META-INF”下以字符串“channel_”开始,则这就是渠道信息文件
            // TODO : 若在META-INF文件夹下有多个以“channel_”为开始前缀的文件，则此处直接返回了第一个
            while (entries.hasMoreElements()) {
                String entryName = ((ZipEntry) entries.nextElement()).getName();
                if (entryName.startsWith("META-INF") && entryName.contains("channel_")) {
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String[] channelInfo = channel.split("_");
        if (channelInfo != null && channelInfo.length >= 2) {
            channel = channel.substring(channelInfo[0].length() + 1);
        } else {
            channel = "qn_1001_360";
        }
        return channel;
    }

    /**
     * 返回渠道号。<br>
     * 若版本发生变化，则会读取安装包内容重新获取。若未发生变化，直接取读SharedPreferences中记录的渠道信息。
     */
    public static String getChannel(Context context) {
        String channel;
        if (isVersionChanged(context)) {
            channel = readChannelFromApk(context);
            saveChannel(context, channel);
        } else {
            channel = loadSavedChannel(context);
        }
        return channel;
    }

    /**
     * 保存有关渠道和版本信息
     */
    public static void saveChannel(Context context, String channel) {
        // commit writes synchronously, so the next isVersionChanged call already sees the new
        // version.
        SharedPreferences sp = context.getSharedPreferences("channel", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("version", MyApplication.versionName);
        edit.putString("channel", channel);
        edit.commit();
    }

    /**
     * 版本是否变化
     */
    private static boolean isVersionChanged(Context context) {
        // Any difference from the stored version, including a downgrade, counts as a change and
        // causes a fresh APK read.
        SharedPreferences sp = context.getSharedPreferences("channel", Context.MODE_PRIVATE);
        String version = MyApplication.versionName;
        String savedVersion = sp.getString("version", "");
        return !savedVersion.equals(version);
    }

    private static String loadSavedChannel(Context context) {
        //默认渠道计入360
        return context.getSharedPreferences("channel", Context.MODE_PRIVATE).getString("channel", "qn_1001_360");
    }
}

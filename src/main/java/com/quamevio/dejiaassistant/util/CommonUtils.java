/*
 * Static helpers around the member dictionary and the user type. loadModules requests the
 * dictionary through ApiManager and retries a failed or unsuccessful response after two seconds.
 * On success it rewrites ModelEnginePrefs with each module id and name plus the pv label, then
 * posts a "refresh_home_data" event on the default EventBus so listeners can reload. setLabelText
 * reads that pv back, so labels follow the last successful load. The other helpers open the login
 * screen, decode Base64 images, and show or hide views by the user type kept in AppSettings.
 */
package com.quamevio.dejiaassistant.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.quamevio.dejiaassistant.activity.LoginTypeSelectActivity;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.DirectoryEntity;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.storage.ModelEnginePrefs;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CommonUtils {
	/**
	 * Retry count shared by every loadModules call. Failures seen at 0 through 4 each schedule one
	 * more attempt, so the sixth failed attempt sees 5, resets it to 0 and gives up; a success
	 * also resets it.
	 */
	private static int coun = 0;

	public static void loadModules() {
		ApiManager.getInstance().getContractApi().loadMemberDictionary(new RequestCallback() {
			@Override
			public void onFailure(int errCode, String msg) {
				Log.d("CommonUtils", "获取模块信息失败:" + msg);
				if (coun < 5){
					// The no-argument Handler posts to the Looper of the thread running this
					// callback, so that thread must have one.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							coun++;
							loadModules();
						}
					}, 2000);
				}else {
					coun = 0;
				}
			}

			@Override
            public void onSuccess(int code, String msg, Object o) {
                Log.d("CommonUtils", "获取模块信息成功:" + msg);
				coun = 0;
                DirectoryEntity entity = (DirectoryEntity)o;
                if (entity.isSuccess()) {
                    // Cleared before writing so modules absent from this response do not stay
                    // stored.
                    ModelEnginePrefs.getInstance().clearAll();
                	
                    List<DirectoryEntity.Directory> modules = entity.modules;
                    for (int i = 0; i < modules.size(); i++) {
                    	ModelEnginePrefs.getInstance().putSetting(modules.get(i).module_id, modules.get(i).module_name);
                    }
                    if (entity.labels != null && !TextUtils.isEmpty(entity.labels.pv)) {
                    	ModelEnginePrefs.getInstance().setPv(entity.labels.pv);
                    }
                    
                    
                    EventBus.getDefault().post(new EventEntity("refresh_home_data", 0));
                } else {
                    // A response flagged unsuccessful takes the same retry path as a transport
                    // failure, using the entity's message.
                    onFailure(code, entity.msg);
                }
            }
        });
	}

    public static void setLabelText(TextView textView,String label){
        if ( !TextUtils.isEmpty(label)) {
            // For pv "A" and label "B" this shows "A:B"; a null or empty label shows pv alone.
            textView.setText(String.format("%1$s:%2$s", ModelEnginePrefs.getInstance().getPv(),label));
        } else {
            textView.setText(ModelEnginePrefs.getInstance().getPv());
        }
    }

	public static void openLogin(Context context) {
		Intent intent = new Intent(context, LoginTypeSelectActivity.class);
		context.startActivity(intent);
	}



    public static Bitmap decodeBase64Bitmap(String iconStr) {
        byte[] bort = Base64.decode(iconStr,Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bort, 0, bort.length);
    }

    public static boolean isUserTypeTwo(){
        String userType = AppSettings.getInstance().getUserType();
        return  TextUtils.equals(userType,"2");
    }
    public static boolean isUserTypeOne(){
        String userType = AppSettings.getInstance().getUserType();
        return  TextUtils.equals(userType,"1");
    }
    public static void updateVisibility(View view){
        // Only user type "1" shows the view; any other value, including null, hides it with GONE,
        // which also removes it from layout.
        view.setVisibility(isUserTypeOne() ? View.VISIBLE : View.GONE);
    }

    /** 客服入口：与updateVisibility相同，只对user_type为1的用户显示 */
    public static void configureView(View view){
        updateVisibility(view);
    }
}

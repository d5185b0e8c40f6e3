/*
 * Keeps one shared in-memory copy of the user's profile item, last sync time, province data,
 * region data and category list. Province data comes from a bundled GBK asset and is cut down to
 * the first element of its "items" array. Region data comes from a UTF-8 JSON file in app storage.
 * If that file is empty or unreadable, it is deleted, the stored area version is set to 1 and the
 * application is asked to load the area data again. A missing file only triggers that reload, and
 * in every failed case the cached value stays null so a later call tries again.
 * loadDataWithProgress picks one of these two sources by the stored area version and runs it on a
 * background thread behind a progress dialog.
 */
package com.quamevio.dejiaassistant.storage;

import com.quamevio.dejiaassistant.activity.BaseActivity;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.entity.FamousCategoryEntity;
import com.quamevio.dejiaassistant.entity.MyInfoEntity;
import com.quamevio.dejiaassistant.util.FileUtils;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.StorageDirs;
import com.quamevio.dejiaassistant.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDataCache {
	/**
	 * Created on the first getInstance call and then reused for the life of the process.
	 */
	private static AppDataCache instance;
	
	private MyInfoEntity.MyInfoItem myInfo;
	private long lastSyncTime;
	private JSONObject provinceData;
	private JSONObject regionData;
	
	/**
	 * Public, but written through setFamousCategories, which UserInfoCallback calls with a
	 * non-empty category list.
	 */
	public List<FamousCategoryEntity.FamousCategoryItem> famousCategories;
	
	private AppDataCache() {
		
	}
	
	public static AppDataCache getInstance() {
		if (instance == null) {
			instance = new AppDataCache();
		}
		return instance;
	}
	
	public MyInfoEntity.MyInfoItem getMyInfo() {
		return myInfo;
	}
	
	public void setMyInfo(MyInfoEntity.MyInfoItem myInfo) {
		this.myInfo = myInfo;
	}
	
	public long getLastSyncTime() {
		return lastSyncTime;
	}

	public void setLastSyncTime(long lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}
	
	public void setProvinceData(JSONObject provinceData) {
		this.provinceData = provinceData;
	}
	
	public  JSONObject getProvinceData () {
		return provinceData;	
	}
	
	public JSONObject getRegionData() {
		return regionData;
	}

	/**
	 * 加载地区数据  
	 */
	public JSONObject loadProvinceData(){
		// The asset is read only while provinceData is null, so after one success later calls
		// return the cached object without any I/O.
		if (provinceData == null) {
			try {
				InputStream in = MyApplication.getInstance().getAssets().open("prov.TXT");
				// The asset is decoded as GBK, while the downloaded region file is read as UTF-8.
				String result = FileUtils.readStream(in, "gbk").toString();
				in.close();
				JSONObject prov = new JSONObject(result);
				JSONArray ppp = prov.getJSONArray("items");
				// Only the first element is kept: for {"items":[A,B]} provinceData becomes A. An
				// empty array throws, the catch logs it and null is returned.
				JSONObject obj = ppp.getJSONObject(0);
				provinceData = obj;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return provinceData;
	}
	
	//加载地区数据  
	public JSONObject loadRegionData(){
		
		// Same lazy rule as provinceData: once regionData is set, the file is not read again.
		if (regionData == null) {
			File dataFile = StorageDirs.getAreaJsonFile();
			FileInputStream in;
			try {
				
				if(dataFile.exists()) {
					// 存在直接读取使用
					Logger.logMessage("地区数据文件存在");
					in = new FileInputStream(dataFile) ;
					String json = FileUtils.readStream(in, "utf-8").toString();
					in.close();
					// Empty content means the file is not usable, so it is deleted, the version is
					// set to 1 and the data is requested again, while regionData stays null.
					if (!StringUtil.isEmpty(json)) {
						Logger.logMessage("地区数据内容不为空");
						JSONObject provinceData = new JSONObject(json);
						regionData = provinceData;
					}else {
						dataFile.delete();
						
						//没加载成功，让下次重新加载数据
						AppSettings.getInstance().setAreaVersion(1);
						//下载json文件
						MyApplication.getInstance().loadAreaData();
					}
				}else {// 不存在重新加载后设置
					Logger.logMessage("地区数据文件不存在");
					// A missing file only requests the data again and leaves the stored area
					// version unchanged.
					MyApplication.getInstance().loadAreaData();
				}
				
			} catch (Exception e) {
				// Read errors and JSON parse errors both land here, and the recovery is the same
				// as for empty content.
				Logger.logMessage("文件存在 异常 删除文件 设置版本号为0 重新请求地区数据");
				dataFile.delete();
				//没加载成功，让下次重新加载数据
				AppSettings.getInstance().setAreaVersion(1);
				//下载json文件
				MyApplication.getInstance().loadAreaData();
			}
		}
		// Null whenever the file could not be used, so callers must handle null.
		return regionData;
	}
	
	/**
	 * 加载地区数据  
	 */
	public void loadDataWithProgress(final BaseActivity activity) {
		Logger.logMessage("加载地区数据...");
		final int areaVersion = AppSettings.getInstance().getAreaVersion();
		// Skips loading when version 1 already has province data, or when region data is loaded at
		// any version. Example: version 2 with regionData null shows the dialog and reads the
		// file.
		if ((1 == areaVersion && AppDataCache.getInstance().getProvinceData() != null)
				|| AppDataCache.getInstance().getRegionData() != null) {
			return;
		}else {
			activity.showProgressDialog("加载数据中...", false);
			// All parsing runs off the calling thread, and each branch below calls
			// dismissProgressDialog, whether it succeeds or fails.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Version 1 uses the bundled asset (provinceData). Any other version uses the
					// downloaded file (regionData).
					if (1 == areaVersion) {
						
						try {
							InputStream in = MyApplication.getInstance().getAssets().open("prov.TXT");
							String result = FileUtils.readStream(in, "gbk").toString();
							in.close();
							JSONObject prov = new JSONObject(result);
							JSONArray ppp = prov.getJSONArray("items");
							JSONObject obj = ppp.getJSONObject(0);
							AppDataCache.getInstance().setProvinceData(obj);
							activity.dismissProgressDialog();
							Logger.logMessage("加载完成...");
						} catch (Exception e) {
							e.printStackTrace();
							Logger.logMessage("加载异常...");
							activity.dismissProgressDialog();
						}
						
					}else {
						File dataFile = StorageDirs.getAreaJsonFile();
						FileInputStream in;
						try {
							
							if(dataFile.exists()) {
								// 存在直接读取使用
								Logger.logMessage("地区数据文件存在");
								in = new FileInputStream(dataFile) ;
								String json = FileUtils.readStream(in, "utf-8").toString();
								in.close();
								if (!StringUtil.isEmpty(json)) {
									Logger.logMessage("地区数据内容不为空");
									JSONObject provinceData = new JSONObject(json);
									// The asset branch fills provinceData; this branch fills regionData.
									AppDataCache.getInstance().regionData = provinceData;
									activity.dismissProgressDialog();
									Logger.logMessage("加载完成...");
								}else {
									// Same recovery as in loadRegionData: delete the file, set
									// version 1 and request the data again.
									dataFile.delete();
									
									//没加载成功，让下次重新加载数据
									AppSettings.getInstance().setAreaVersion(1);
									//下载json文件
									MyApplication.getInstance().loadAreaData();
									
									activity.dismissProgressDialog();
									Logger.logMessage("加载异常...");
								}
							}else {// 不存在重新加载后设置
								Logger.logMessage("地区数据文件不存在");
								// As in loadRegionData, a missing file requests the data again
								// without resetting the version.
								MyApplication.getInstance().loadAreaData();
								
								activity.dismissProgressDialog();
								Logger.logMessage("加载异常...");
							}
							
						} catch (Exception e) {
							Logger.logMessage("文件存在 异常 删除文件 设置版本号为0 重新请求地区数据");
							dataFile.delete();
							//没加载成功，让下次重新加载数据
							AppSettings.getInstance().setAreaVersion(1);
							//下载json文件
							MyApplication.getInstance().loadAreaData();
							
							activity.dismissProgressDialog();
							Logger.logMessage("加载异常...");
						}
					}				
				}
			}).start();
		}
	}
	
	/**
	 * Replaces the whole list reference. No copy is made here.
	 */
	public void setFamousCategories(List<FamousCategoryEntity.FamousCategoryItem> famousCategories) {
		this.famousCategories = famousCategories;
	}
}

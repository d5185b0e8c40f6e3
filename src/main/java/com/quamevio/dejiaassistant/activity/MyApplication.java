/*
 * Holds process-wide state and startup work: onCreate stores the singleton, reads the version
 * name, initialises the image loader and builds four image option sets, then starts the SDK,
 * channel lookup, service and module loading. The load methods each send one API request and store
 * successful replies through AppSettings. initCaches resets per-user data and calls three of them
 * plus module loading, while logout clears login state, user data and the address list. A
 * main-looper Handler runs the area download and the delayed chat disconnect, and the address list
 * is one shared list that both initCaches and logout empty.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.channel.ChannelUtil;
import com.quamevio.dejiaassistant.entity.AddressEntity;
import com.quamevio.dejiaassistant.entity.AesBaseEntity;
import com.quamevio.dejiaassistant.entity.AesInfoEntity;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.CardStatusEntity;
import com.quamevio.dejiaassistant.entity.MyInfoEntity;
import com.quamevio.dejiaassistant.gesture.LockPatternUtils;
import com.quamevio.dejiaassistant.service.DbuyService;
import com.quamevio.dejiaassistant.storage.AppDataCache;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.CommonUtils;
import com.quamevio.dejiaassistant.util.MainTabs;
import com.quamevio.dejiaassistant.util.PushManager;
import com.quamevio.dejiaassistant.util.StorageDirs;
import com.welvelix.im.db.DbManager;
import com.welvelix.im.eim.chat.XmppConnectionManager;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序：全局的地址缓存、图片加载配置、手势密码存储，以及登录后要加载的各项数据。
 */
public class MyApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null until the Application has been created.
	 */
	private static MyApplication instance;

	/**
	 * Filled in onCreate; it is an empty string when the package lookup fails.
	 */
	public static String versionName;

	/** 奖项名称，下标为奖项代码（0 为无奖项） */
	public static String[] prizeTypeNames = {"No prize", "Prize 1", "Prize 2", "Prize 3", "Prize 4",
			"Prize 5", "Prize 6", "Prize 7", "Prize 8"};

	/** 与 prizeTypeNames 对应的奖项图标 */
	public static int[] prizeIcons = {R.drawable.prize_icon_0, R.drawable.prize_icon_1, R.drawable.prize_icon_2,
			R.drawable.prize_icon_3, R.drawable.prize_icon_4, R.drawable.prize_icon_5, R.drawable.prize_icon_6,
			R.drawable.prize_icon_7, R.drawable.prize_icon_8};

	/** 收货地址缓存，各界面共用同一个列表 */
	public final List<AddressEntity.AddressItem> addressList = new ArrayList<AddressEntity.AddressItem>();

	private LockPatternUtils lockPatternUtils;
	private DisplayImageOptions headImageOptions;
	private DisplayImageOptions bgImageOptions;
	private DisplayImageOptions loadImageOptions;
	private DisplayImageOptions placeholderImageOptions;
	/**
	 * Guards loadAreaData so only one area request runs at a time; it is cleared in both
	 * callbacks.
	 */
	private boolean areaLoading;
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whatever thread schedules it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "";
		}
		// Must run before any displayImage call; the default configuration is used, and caching is
		// chosen per call through the option sets built below.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		headImageOptions = options(R.drawable.default_avatar_1);
		bgImageOptions = options(R.drawable.default_error);
		loadImageOptions = options(R.drawable.bg_jiazaidejia);
		placeholderImageOptions = options(R.drawable.bg_load);
		lockPatternUtils = new LockPatternUtils(this);

		MainTabs.getInstance().setLogEnabled(false);
		MainTabs.getInstance().initSdk(this);
		ChannelUtil.getChannel(this);
		startService(new Intent(this, DbuyService.class));
		CommonUtils.loadModules();
	}

	/**
	 * Builds options that use imageRes alike for loading, an empty URI and failure, and cache both
	 * in memory and on disk.
	 */
	private static DisplayImageOptions options(int imageRes) {
		return new DisplayImageOptions.Builder().showImageOnLoading(imageRes).showImageForEmptyUri(imageRes)
				.showImageOnFail(imageRes).cacheInMemory(true).cacheOnDisk(true).build();
	}

	/** 头像 */
	public DisplayImageOptions getHeadImageOptions() {
		return headImageOptions;
	}

	/** 商品图片 */
	public DisplayImageOptions getBgImageOptions() {
		return bgImageOptions;
	}

	/** 海报、图集 */
	public DisplayImageOptions getLoadImageOptions() {
		return loadImageOptions;
	}

	public DisplayImageOptions getPlaceholderImageOptions() {
		return placeholderImageOptions;
	}

	/** 手势密码存储 */
	public LockPatternUtils getLockPatternUtils() {
		return lockPatternUtils;
	}

	/**
	 * 下载地区数据，写入 area.json 并记下版本号。服务器在 data_string 中给出新的地区数据（含 area_version）。
	 */
	public void loadAreaData() {
		// The check and the set happen under one lock so two callers cannot both start a request;
		// because both callbacks reset the flag, a later call can download again.
		synchronized (this) {
			if (areaLoading) {
				return;
			}
			areaLoading = true;
		}
		// The request is started from the main thread, and the stored area version is sent as its
		// parameter.
		handler.post(new Runnable() {
			@Override
			public void run() {
				ApiManager.getInstance().getMemberApi().getProvinceCity(new RequestCallback() {
					@Override
					public void onSuccess(int msgId, String message, Object result) {
						areaLoading = false;
						BaseEntity entity = (BaseEntity) result;
						if (entity.isSuccess() && entity.data_string != null && entity.data_string.length() > 0) {
							try {
								// Parsing comes first, so a reply that is not valid JSON throws
								// before the file is opened, leaving the stored file and version
								// unchanged.
								JSONObject area = new JSONObject(entity.data_string);
								FileOutputStream out = new FileOutputStream(StorageDirs.getAreaJsonFile());
								out.write(entity.data_string.getBytes("UTF-8"));
								out.close();
								// When the reply has no area_version, the stored version falls
								// back to 2.
								AppSettings.getInstance().setAreaVersion(area.optInt("area_version", 2));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int msgId, String message) {
						areaLoading = false;
					}
				}, String.valueOf(AppSettings.getInstance().getAreaVersion()));
			}
		});
	}

	/** 加载图片链接解密用的 AES 密钥 */
	public void loadAesInfo() {
		// Two chained requests: the key info is fetched only after a successful base reply with at
		// least one item.
		ApiManager.getInstance().getContractApi().loadAesBase(new RequestCallback() {
			@Override
			public void onSuccess(int msgId, String message, Object result) {
				final AesBaseEntity base = (AesBaseEntity) result;
				if (!base.isSuccess() || base.items == null || base.items.isEmpty()) {
					return;
				}
				// Only the first base item is stored, and its key_version selects the key below.
				AppSettings.getInstance().setAesBase(new Gson().toJson(base.items.get(0)));
				ApiManager.getInstance().getContractApi().loadAesInfo(new RequestCallback() {
					@Override
					public void onSuccess(int msgId, String message, Object result) {
						AesInfoEntity info = (AesInfoEntity) result;
						if (info.isSuccess() && info.items != null) {
							// 按版本号匹配密钥
							for (AesInfoEntity.AesInfo item : info.items) {
								// Every matching item overwrites the stored info, so with
								// duplicate versions the last match is kept; with no match the
								// previous value stays.
								if (item.key_version != null && item.key_version.equals(base.items.get(0).key_version)) {
									AppSettings.getInstance().setAesInfo(new Gson().toJson(item));
								}
							}
						}
					}

					@Override
					public void onFailure(int msgId, String message) {
					}
				});
			}

			@Override
			public void onFailure(int msgId, String message) {
			}
		});
	}

	/** 加载奖项列表 */
	public void loadPrizeData() {
		ApiManager.getInstance().getMemberApi().getAllPrizes(new RequestCallback() {
			@Override
			public void onSuccess(int msgId, String message, Object result) {
				if (((BaseEntity) result).isSuccess()) {
					// Stores the callback's message string, not the parsed entity.
					AppSettings.getInstance().setPrizeList(message);
				}
			}

			@Override
			public void onFailure(int msgId, String message) {
			}
		});
	}

	/** 加载证件审核状态，记下证件类型 */
	public void loadCardStatus() {
		ApiManager.getInstance().getMemberApi().getCardStatus(new RequestCallback() {
			@Override
			public void onSuccess(int msgId, String message, Object result) {
				CardStatusEntity entity = (CardStatusEntity) result;
				if (entity.isSuccess() && entity.items != null && !entity.items.isEmpty()
						&& entity.items.get(0).card_type != null) {
					// Only the first item's card type is stored, and only when it is not null;
					// otherwise the previous value stays.
					AppSettings.getInstance().setCardType(entity.items.get(0).card_type);
				}
			}

			@Override
			public void onFailure(int msgId, String message) {
			}
		}, AppSettings.getInstance().getUserInfo().getUserNo());
	}

	/** 登录后重新加载当前用户的缓存数据 */
	public void initCaches() {
		addressList.clear();
		// The address list and the sync time left from a previous session are reset before the
		// loads below run.
		AppDataCache.getInstance().setLastSyncTime(0L);
		loadPrizeData();
		loadCardStatus();
		loadAesInfo();
		CommonUtils.loadModules();
	}

	/**
	 * 退出登录：清除登录状态和用户数据，回到首页并打开登录方式选择。
	 * @param unused 所有调用方都传 false
	 */
	public void logout(boolean unused) {
		// The database is released before the login state, user info and token are cleared.
		DbManager.release();
		AppSettings.getInstance().setLoginState(false);
		AppSettings.getInstance().getUserInfo().clear();
		AppSettings.getInstance().setToken(null);
		AppDataCache.getInstance().setMyInfo((MyInfoEntity.MyInfoItem) null);
		AppDataCache.getInstance().setLastSyncTime(0L);
		addressList.clear();
		PushManager.stopPush();
		// The MainActivity intent carries NEW_TASK and CLEAR_TASK, so the old stack is removed and
		// LoginTypeSelectActivity opens on top of a fresh MainActivity.
		Intent main = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivities(new Intent[]{main, new Intent(this, LoginTypeSelectActivity.class)});
	}

	/**
	 * 离开客服聊天 delay 毫秒后，若用户没有回到聊天界面，就断开聊天连接。
	 */
	public void scheduleLoginCheck(long delay) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The chat state is read when the delay ends, not when the check was scheduled, so
				// coming back to the chat within the delay keeps the connection.
				if (!AppSettings.getInstance().isInChatActivity()) {
					XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
					// Only a live connection is closed; a null or already closed one is left as it
					// is.
					if (connection != null && connection.isConnected()) {
						connection.disconnect();
					}
				}
			}
		}, delay);
	}
}

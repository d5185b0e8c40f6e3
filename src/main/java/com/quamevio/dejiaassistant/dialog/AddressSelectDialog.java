/*
 * Cascading province/city/district picker built from three wheels over one JSON address object.
 * The area version setting picks the data source, and the wheels are then filled in the order
 * provinces, cities, districts. The JSON has a "province" array, a "city" object keyed by province
 * name, and an "area" object keyed by "province-city". Each wheel's scroll and change callbacks
 * rebuild the lists below it. selectedProvince and selectedCity hold the last loaded keys, so a
 * repeated call with the same selection returns without rebuilding. The confirm button dismisses
 * the dialog and passes the three names to the listener.
 */
package com.quamevio.dejiaassistant.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.bean.Address;
import com.quamevio.dejiaassistant.storage.AppDataCache;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.ScreenUtil;
import com.quamevio.dejiaassistant.wheel.OnWheelChangedListener;
import com.quamevio.dejiaassistant.wheel.OnWheelClickListener;
import com.quamevio.dejiaassistant.wheel.OnWheelScrollListener;
import com.quamevio.dejiaassistant.wheel.WheelView;
import com.quamevio.dejiaassistant.wheel.adapter.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressSelectDialog extends BaseDialog {

	private LinearLayout container;

	WheelValueChangeListener valueChangeListener;
	WheelScrollStateListener scrollStateListener;
	WheelItemClickListener itemClickListener;

	private AddressSelectListener selectListener;

	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView districtWheel;
	private Button cancelButton;
	private Button sureButton;

	private ArrayList<Address> provinces;
	private ArrayList<Address> cities;
	private ArrayList<Address> districts;

	/**
	 * Loaded once per onCreate and read by all three loaders; the lists below are rebuilt from it.
	 */
	private JSONObject addressData;
	private AddressAdapter provinceAdapter;
	private AddressAdapter cityAdapter;
	private AddressAdapter districtAdapter;

	/**
	 * Keys of the city and district lists currently shown; they let loadCities and loadDistricts
	 * skip work when the selection has not changed.
	 */
	private String selectedProvince;
	private String selectedCity;
	private boolean provinceScrolling;
	/**
	 * While true, per-item changes of the city wheel are ignored, and the reload happens once in
	 * onScrollingFinished.
	 */
	private boolean cityScrolling;

	public AddressSelectDialog(Context context, AddressSelectListener listener) {
		super(context, R.style.translucentDialog);
		selectListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_address_select);
		valueChangeListener = new WheelValueChangeListener();
		scrollStateListener = new WheelScrollStateListener();
		itemClickListener = new WheelItemClickListener();

		cancelButton = findViewById(R.id.btn_cancel);
		sureButton = findViewById(R.id.btn_sure);
		ButtonClickListener buttonClickListener = new ButtonClickListener();
		sureButton.setOnClickListener(buttonClickListener);
		cancelButton.setOnClickListener(buttonClickListener);

		provinceWheel = findViewById(R.id.wv_province);
		cityWheel = findViewById(R.id.wv_city);
		districtWheel = findViewById(R.id.wv_district);

		container = findViewById(R.id.ll_container);
		DisplayMetrics outMetrics = ScreenUtil.getDisplayMetrics2(getContext());
		// The picker takes half the screen height, for example 960 px on a 1920 px tall display.
		container.getLayoutParams().height = outMetrics.heightPixels / 2;

		cityWheel.addChangingListener(valueChangeListener);
		cityWheel.addClickingListener(itemClickListener);
		cityWheel.addScrollingListener(scrollStateListener);
		provinceWheel.addChangingListener(valueChangeListener);
		provinceWheel.addClickingListener(itemClickListener);
		provinceWheel.addScrollingListener(scrollStateListener);
		districtWheel.addChangingListener(valueChangeListener);
		districtWheel.addClickingListener(itemClickListener);
		districtWheel.addScrollingListener(scrollStateListener);
		loadAddressData();
	}

	private void loadAddressData() {
		// Version 1 reads loadProvinceData and any other value reads loadRegionData. The JSON
		// failure paths below set the version back to 1, so a later load takes the first branch.
		if (1 == AppSettings.getInstance().getAreaVersion()) {
			Logger.logMessage("1.读本地文件");
			addressData = AppDataCache.getInstance().loadProvinceData();
		} else {
			Logger.logMessage("2.读本地网络数据文件");
			addressData = AppDataCache.getInstance().loadRegionData();
		}
		// The order matters: loadCities needs provinces and the province wheel position, and
		// loadDistricts needs cities as well.
		loadProvinces();
		loadCities();
		loadDistricts();
	}

	private void loadProvinces() {
		try {
			JSONArray pArray = addressData.getJSONArray("province");
			provinces = new ArrayList<Address>();
			for (int i = 0, length = pArray.length(); i < length; i++) {
				// A single unreadable entry is skipped, so the list can be shorter than the JSON
				// array.
				try {
					String pName = pArray.getString(i);
					provinces.add(new Address(pName));
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
			}
			provinceAdapter = new AddressAdapter(provinces);
			provinceWheel.setViewAdapter(provinceAdapter);
			provinceWheel.setCurrentItem(0);
		} catch (JSONException e) {
			AppSettings.getInstance().setAreaVersion(1);
			MyApplication.getInstance().loadAreaData();
		}
	}

	synchronized private void loadCities() {
		try {
			if (provinces == null) {
				return;
			}
			String pName = provinces.get(provinceWheel.getCurrentItem()).name;
			// Same province as last time means the city list is already current.
			if (pName.equals(selectedProvince)) {
				return;
			} else {
				selectedProvince = pName;
				// Clearing the city key forces loadDistricts to rebuild even when the new
				// province's first city has the same name as the old one.
				selectedCity = null;
			}
			JSONObject cObject = addressData.getJSONObject("city");
			// Throws when the province has no entry under "city", which leads to the catch below.
			JSONArray cArray = cObject.getJSONArray(pName);
			cities = new ArrayList<Address>();
			for (int i = 0, length = cArray.length(); i < length; i++) {
				try {
					String cName = cArray.getString(i);
					cities.add(new Address(cName));
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
			}
			cityAdapter = new AddressAdapter(cities);
			cityWheel.setViewAdapter(cityAdapter);
			// Resets the city wheel to its first entry each time the province changes.
			cityWheel.setCurrentItem(0);
		} catch (JSONException e) {
			AppSettings.getInstance().setAreaVersion(1);
			MyApplication.getInstance().loadAreaData();
			e.printStackTrace();
		}
	}

	synchronized private void loadDistricts() {
		try {
			if (provinces == null || cities == null) {
				return;
			}
			String pName = provinces.get(provinceWheel.getCurrentItem()).name;
			String cName = cities.get(cityWheel.getCurrentItem()).name;
			// Example: after the province changes from A to B, loadCities has cleared
			// selectedCity, so this check fails. The district list is then rebuilt from the key
			// "B-" plus the current city name.
			if (pName.equals(selectedProvince) && cName.equals(selectedCity)) {
				return;
			} else {
				selectedCity = cName;
			}
			JSONObject dObject = addressData.getJSONObject("area");
			// Districts are keyed by province and city joined with a hyphen.
			JSONArray dArray = dObject.getJSONArray(pName + "-" + cName);
			districts = new ArrayList<Address>();
			for (int i = 0, length = dArray.length(); i < length; i++) {
				try {
					String dName = dArray.getString(i);
					districts.add(new Address(dName));
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
			}
			districtAdapter = new AddressAdapter(districts);
			districtWheel.setViewAdapter(districtAdapter);
			districtWheel.setCurrentItem(0);
		} catch (JSONException e) {
			// On a missing key the district wheel gets an adapter over null, which reports zero
			// items, and the confirm button then passes a null district.
			districts = null;
			AppSettings.getInstance().setAreaVersion(1);
			MyApplication.getInstance().loadAreaData();
			districtAdapter = new AddressAdapter(districts);
			districtWheel.setViewAdapter(districtAdapter);
		}
	}

	class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// dismiss runs before the listener. The district name is read only when the list
			// exists and the wheel index is inside it. Any exception while reading the names means
			// the listener is not called.
			if (v == sureButton) {
				dismiss();
				if (selectListener != null) {
					try {
						String p = provinces.get(provinceWheel.getCurrentItem()).name;
						String c = cities.get(cityWheel.getCurrentItem()).name;
						String d = null;
						if (districts != null && districts.size() > districtWheel.getCurrentItem()) {
							d = districts.get(districtWheel.getCurrentItem()).name;
						}
						selectListener.onAddressSelected(p, c, d);
					} catch (Exception e) {

					}
				}
			} else if (v == cancelButton) {
				dismiss();
			}
		}

	}

	class WheelValueChangeListener implements OnWheelChangedListener {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Only the city wheel reacts to plain value changes; province changes are handled once
			// scrolling finishes.
			if (wheel == cityWheel) {
				if (!cityScrolling) {
					loadDistricts();
				}
			}
		}

	}

	class WheelScrollStateListener implements OnWheelScrollListener {

		@Override
		public void onScrollingStarted(WheelView wheel) {
			if (wheel == provinceWheel) {
				provinceScrolling = true;
			} else if (wheel == cityWheel) {
				cityScrolling = true;
			}
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// When the province wheel settles, cities reload before districts, because the
			// district key depends on the city list just built.
			if (wheel == provinceWheel) {
				provinceScrolling = false;
				loadCities();
				loadDistricts();
			} else if (wheel == cityWheel) {
				cityScrolling = false;
				loadDistricts();
			}
		}

	}

	class WheelItemClickListener implements OnWheelClickListener {

		@Override
		public void onItemClicked(WheelView wheel, int itemIndex) {
			// Makes the tapped item current; any reloads then follow from the wheel's own change
			// and scroll callbacks.
			wheel.setCurrentItem(itemIndex, true);
		}

	}

	/**
	 * Shared by all three adapters. It starts at WRAP_CONTENT, which is negative, so the first
	 * inflated row is measured and its height is reused for every later row.
	 */
	int itemHeight = LayoutParams.WRAP_CONTENT;
	View templateView = null;

	/**
	 * Wheel adapter over a list of addresses; a null list gives zero items, and an index outside
	 * the list returns null.
	 */
	private class AddressAdapter extends AbstractWheelAdapter {
		private List<Address> addresses = null;

		public AddressAdapter(List<Address> addresses) {
			this.addresses = addresses;
		}

		@Override
		public int getItemsCount() {
			if (addresses != null) {
				return addresses.size();
			}
			return 0;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			if (index >= 0 && index < getItemsCount()) {
				TextView cityView;
				if (convertView == null) {
					// Example: if the first row measures 90 px, itemHeight becomes 90 and every
					// new row after it gets MATCH_PARENT by 90 px.
					if (itemHeight < 0) {
						cityView = (TextView) LayoutInflater.from(getContext()).inflate(
								R.layout.wheel_textview, null);
						cityView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						ScreenUtil.measureView(cityView);
						itemHeight = cityView.getMeasuredHeight();
						templateView = cityView;
					} else {
						cityView = (TextView) LayoutInflater.from(getContext()).inflate(
								R.layout.wheel_textview, null);
					}
					cityView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
							itemHeight));
				} else {
					// A recycled view is reused as is; only its text is replaced.
					cityView = (TextView) convertView;
				}
				cityView.setText(addresses.get(index).name);
				return cityView;
			}
			return null;
		}
	}

	/**
	 * Listener on address select
	 */
	public interface AddressSelectListener {
		public void onAddressSelected(String province, String city, String district);
	}
}

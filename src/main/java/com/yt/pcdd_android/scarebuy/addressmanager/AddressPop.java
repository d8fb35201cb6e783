/*
 * Shows a three-wheel province, city and district picker over a WebView and reports the choices to
 * the page by running JavaScript. One shared instance comes from getInstance, and showPopup builds
 * the wheels on its first call. The caller then fills the comma-separated fields mprovince, mcity
 * and mcountry, plus optional selected names, and calls the matching update method for each wheel.
 * Moving the province or city wheel, and pressing confirm, call the page's LocationPickerCallBack
 * with the current names, posted onto the WebView.
 */
package com.yt.pcdd_android.scarebuy.addressmanager;

import android.app.Activity;
import android.app.Service;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.scarebuy.addressmanager.adapters.ArrayWheelAdapter;

public class AddressPop  implements OnClickListener,OnWheelChangedListener{
	public static PopupWindow popWindow;// 弹出窗体
	private static Activity mActivity;
	private static WebView webView;
	//**************按钮*********************
	private Button mBtnConfirm;
	private Button mBtnCancel;
	private WheelView mViewCity;
	public static WheelView mViewProvince;
	private WheelView mViewDistrict;
	//--地址数组
	String[] mProvinceDatas;
	String[] mCityDatas;
	String[] mCountryDatas;
	public String mcountry;
	public String mcity;
	public String mprovince;
	
	public String selectedProvince;
	public String selectedCity;
	public String selectedCountry;
	public static AddressPop addressPop;
	/**
	 * Each call replaces the static activity with the one given, even when the instance already
	 * exists, so adapters built afterwards use the latest activity.
	 */
	public static AddressPop getInstance(Activity activity){
		mActivity = activity;
		if(addressPop == null){
			addressPop = new AddressPop();
		}
		return addressPop;
	}
	private AddressPop() {
		
	}
	/** * 显示popupWindow * @param parent */
	public void showPopup(View parent) {
		// The parent must be a WebView or this cast throws ClassCastException, and it becomes the
		// target of every later JavaScript callback.
		webView = (WebView) parent;
		if (popWindow == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.activity_addresspop, null);
			setUpViews(view);
			setUpListener();
			popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			// Any touch that reaches the root view dismisses the popup; returning false leaves the
			// event unconsumed.
			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(popWindow != null){
						popWindow.dismiss();
					}
					return false;
				}
			});

			// 选择区域内的触摸不关闭弹窗
			view.findViewById(R.id.tabRelativeLayout).setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes the touch here, so it never reaches the root view's
					// dismissing listener.
					return true;
				}
			});
				
		}
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(false);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		popWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
			}
		});
	}
	
	/**
	 * 找到相关的控件
	 */
	private void setUpViews(View view) {
		mViewProvince = (WheelView) view.findViewById(R.id.id_province);
		mViewCity = (WheelView) view.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
		mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
		mBtnCancel = (Button)view.findViewById(R.id.btn_cancel);
	}

	/**
	 * 绑定监听器
	 */
	private void setUpListener() {
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		mViewDistrict.addChangingListener(this);
		mBtnConfirm.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}
	
	/**
	 * 转义字符串，使其可以安全地放入JavaScript单引号字符串中
	 */
	private static String escapeJs(String value) {
		// Backslashes are doubled first. If quotes were escaped first, their new backslashes would
		// be doubled too, turning ' into \\' and ending the string early. Example: a'b\c becomes
		// a\'b\\c.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	 * 更新省/直辖市的显示数组
	 */
	public void updateProvince() {
		// A null or empty source leaves the wheel, its adapter and mProvinceDatas as they were.
		if(TextUtils.isEmpty(mprovince)){
			return;
		}
		// The split keeps surrounding spaces, so the matching below trims each item, and an
		// unmatched or empty selection leaves position 0. Example: "A, B" with selectedProvince
		// "B" gives items "A" and " B", which matches at index 1.
		mProvinceDatas = mprovince.split(",");
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(mActivity, mProvinceDatas));
		mViewProvince.setVisibleItems(7);
		int pos = 0;
		if(!TextUtils.isEmpty(selectedProvince)){
			for (int i = 0; i < mProvinceDatas.length; i++) {
				String item = mProvinceDatas[i];
				if (item.trim().equals(selectedProvince)) {
					pos = i;
					break;
				}
			}
		}
		
		mViewProvince.setCurrentItem(pos);
	}
	
	/**
	 * 更新市/地区的显示数组
	 */
	public void updateCities() {
		if(TextUtils.isEmpty(mcity)){
			return;
		}
		// Same scheme as updateProvince: comma split, trimmed match against selectedCity, position
		// 0 by default.
		mCityDatas = mcity.split(",");
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(mActivity, mCityDatas));
		mViewCity.setVisibleItems(7);
		int pos = 0;
		if(!TextUtils.isEmpty(selectedCity)){
			for (int i = 0; i < mCityDatas.length; i++) {
				String item = mCityDatas[i];
				if (item.trim().equals(selectedCity)) {
					pos = i;
					break;
				}
			}
		}
		mViewCity.setCurrentItem(pos);
	}
	
	/**
	 * 更新县的显示数组
	 */
	public void updateAreas() {
		if(TextUtils.isEmpty(mcountry)){
			return;
		}
		// Same scheme for the district wheel, matched against selectedCountry.
		mCountryDatas = mcountry.split(",");
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(mActivity, mCountryDatas));
		mViewDistrict.setVisibleItems(7);
		int pos = 0;
		if(!TextUtils.isEmpty(selectedCountry)){
			for (int i = 0; i < mCountryDatas.length; i++) {
				String item = mCountryDatas[i];
				if (item.trim().equals(selectedCountry)) {
					pos = i;
					break;
				}
			}
		}
		mViewDistrict.setCurrentItem(pos);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel://取消
			popWindow.dismiss();
			break;
		case R.id.btn_confirm://确定
			// Each wheel's current index goes straight into its array, so all three arrays must be
			// filled by the update methods before confirm.
			int pCurrentProvince = mViewProvince.getCurrentItem();
			final String mCurrentProviceName = mProvinceDatas[pCurrentProvince];
			
			int pCurrentCity = mViewCity.getCurrentItem();
			final String mCurrentCityName = mCityDatas[pCurrentCity];
			
			int pCurrentCountry = mViewDistrict.getCurrentItem();
			final String mCurrentCountryName = mCountryDatas[pCurrentCountry];
			// loadUrl is posted onto the WebView's thread; the final locals hold the names read at
			// click time, even though the popup is dismissed before the runnable runs.
			webView.post(new Runnable() {
				@Override
				public void run() {
					 webView.loadUrl("javascript:LocationPickerCallBack('"
							+ escapeJs(mCurrentProviceName) + "','" + escapeJs(mCurrentCityName)
							+ "','" + escapeJs(mCurrentCountryName) + "')");
					
				}
			});
			
			popWindow.dismiss();
			break;
			
		default:
			break;
		}
	}
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A province move sends the province with empty city and district, and a city move sends
		// province and city with an empty district. District moves send nothing until confirm.
		if (wheel == mViewProvince) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					// The index is read when the runnable runs rather than taken from newValue, so
					// it reflects the wheel's position at that moment.
					int pCurrent = mViewProvince.getCurrentItem();
					String mCurrentProviceName = mProvinceDatas[pCurrent];
					String mCurrentCityName = "";
					String mCurrentCountryName = "";
					 webView.loadUrl("javascript:LocationPickerCallBack('"
							+ escapeJs(mCurrentProviceName) + "','" + escapeJs(mCurrentCityName)
							+ "','" + escapeJs(mCurrentCountryName) + "')");
					
				}
			});
			
			
		} else if (wheel == mViewCity) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					int pCurrent = mViewProvince.getCurrentItem();
					String mCurrentProviceName = mProvinceDatas[pCurrent];
					int pCurrentCity = mViewCity.getCurrentItem();
					String mCurrentCityName = mCityDatas[pCurrentCity];
					String mCurrentCountryName = "";
					 webView.loadUrl("javascript:LocationPickerCallBack('"
							+ escapeJs(mCurrentProviceName) + "','" + escapeJs(mCurrentCityName)
							+ "','" + escapeJs(mCurrentCountryName) + "')");
					
				}
			});
		}
	}
}

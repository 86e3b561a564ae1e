/*
 * A form for adding one work experience. Start and end dates are picked from a bottom popup with
 * year, month and day wheels, and company, job and description are entered through text dialogs.
 * The popup is built once in onCreate by popOfShowMode, which sets up its views, then its
 * listeners, then its data. The tag on its content view records which date TextView the confirm
 * button writes to. Month and day labels come from maps and current-name fields inherited from
 * TimeSelectActivity and filled by initTimeDatas. Saving turns the displayed dates into
 * dash-separated strings, requires every field and an end date after the start, posts to
 * app/info/addWorkExperience.php and finishes on success.
 */
package com.example.secretchat.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.HttpError;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Toaster;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 添加工作经历界面
 */
public class MyWorkExperienceEditActivity extends TimeSelectActivity implements View.OnClickListener, OnWheelChangedListener {

	private LinearLayout mStartTimeLl;//开始时间
	private LinearLayout mEndTimeLl;//结束时间
	private LinearLayout mFirmLl;//公司
	private LinearLayout mSkillLl;//职能
	private LinearLayout mSkillDescriptionLl;//工作描述
	
	private TextView mStartTimeTv;
	private TextView mEndTimeTv;
	private TextView mFirmTv;
	private TextView mSkillTv;
	private TextView mSkillDescriptionTv;
	
	private ActionBar mActionBar;
	private PopupWindow modePop;
    private WheelView mViewYear;//年
    private WheelView mViewMonth;//月
    private WheelView mViewDay;//日
    
    private Button mBtnConfirm;
    /**
     * Year labels in wheel order, so a wheel index is also an index into this list.
     */
    private ArrayList<String> listYear = new ArrayList<String>();
    /**
     * Index of the selected year on the wheel, not the year itself: 0 means the first label, 1961.
     */
    private int tempYear = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.my_work_experience_edit_activity);
			initView();
			initEvent();
			setActionBar();
			// Builds the date popup once; both date rows reuse it, and only the tag changes
			// between them.
			popOfShowMode();
	}
	
	 /**
     * 根据当前的月，更新日WheelView的信息
     */
    private void updateDays() {
    	int monthIndex = mViewMonth.getCurrentItem();
        // The month name is looked up by the wheel index in the month map for mCurrentYearName;
        // that name then keys the day map.
        mCurrentMonthName = mMonthDatasMap.get(mCurrentYearName)[monthIndex];
        String[] days = mDayDatasMap.get(mCurrentMonthName);

        if (days == null) {
            // A single blank entry gives the day wheel an item when the map has no days for the
            // month.
            days = new String[] { "" };
        }
        mViewDay.setViewAdapter(new ArrayWheelAdapter<String>(this, days));
        // Any change of month puts the day wheel back on its first entry.
        mViewDay.setCurrentItem(0);
    }

    /**
     * 更新月WheelView的信息
     */
    private void updateMonths() {
        String[] months = {"1月", "2月", "3月", "4月", "5月",
        				  "6月", "7月", "8月", "9月", "10月", 
        				  "11月", "12月" };
        mViewMonth.setViewAdapter(new ArrayWheelAdapter<String>(this, months));
        // Any change of year resets the month to 1月, and updateDays then resets the day as well.
        mViewMonth.setCurrentItem(0);
        updateDays();
    }
    /**
     * 	设置年月日的信息
     *
     */
    private void setUpData() {
    	initTimeDatas();
    	int year = 1960;
    	// i runs from 1 to 99, so the list holds 99 labels, from 1961年 to 2059年.
    	for(int i=1; i<100; i++){
    		year+=1;
    		listYear.add(year+"年");
    	}
    	int size = listYear.size();
    	mYearDatas = listYear.toArray(new String[size]);
        mViewYear.setViewAdapter(new ArrayWheelAdapter<String>(this, mYearDatas));
        // 设置可见条目数量
        mViewYear.setVisibleItems(7);
        mViewMonth.setVisibleItems(7);
        mViewDay.setVisibleItems(7);
        updateMonths();
        updateDays();
    }
   

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewYear) {
			updateMonths();
			// Stores the new wheel index, which onClick uses to read listYear.
			tempYear = newValue;
		} else if (wheel == mViewMonth) {
			updateDays();
		} else if (wheel == mViewDay) {
			// The day name is read from the day list of the current month at the new wheel index.
			mCurrentDayName = mDayDatasMap.get(mCurrentMonthName)[newValue];
		}
		
	}
	
	private void setUpListener() {
		// 添加change事件
        mViewYear.addChangingListener(this);
        // 添加change事件
        mViewMonth.addChangingListener(this);
        // 添加change事件
        mViewDay.addChangingListener(this);
        // 添加onclick事件
        mBtnConfirm.setOnClickListener(this);
	}
	
	private void setUpViews(View popMode) {
		mViewYear = (WheelView) popMode.findViewById(R.id.id_province);
		mViewMonth = (WheelView) popMode.findViewById(R.id.id_city);
		mViewDay = (WheelView) popMode.findViewById(R.id.id_district);
        mBtnConfirm = (Button) popMode.findViewById(R.id.btn_confirm);
	}
	
	private void popOfShowMode() {
		View view = getLayoutInflater().inflate(R.layout.time_select_list, null);
		modePop = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set because PopupWindow handles outside touches only when it
		// has one, so a tap outside dismisses it.
		modePop.setBackgroundDrawable(new BitmapDrawable());
		modePop.setOutsideTouchable(true);
		setUpViews(view);
		setUpListener();
		setUpData();
	}

	private void initEvent() {
		mStartTimeLl.setOnClickListener(this);
		mEndTimeLl.setOnClickListener(this);
		mFirmLl.setOnClickListener(this);
		mSkillLl.setOnClickListener(this);
		mSkillDescriptionLl.setOnClickListener(this);
	}

	private void initView() {
		mStartTimeLl = (LinearLayout) findViewById(R.id.ll_start_time);
		mEndTimeLl = (LinearLayout) findViewById(R.id.ll_end_time);
		mFirmLl = (LinearLayout) findViewById(R.id.ll_firm);
		mSkillLl = (LinearLayout) findViewById(R.id.ll_skill);
		mSkillDescriptionLl = (LinearLayout) findViewById(R.id.ll_skill_description);
		
		mStartTimeTv = (TextView) findViewById(R.id.tv_start_time);
		mEndTimeTv = (TextView) findViewById(R.id.tv_end_time);
		mFirmTv = (TextView) findViewById(R.id.tv_firm);
		mSkillTv = (TextView) findViewById(R.id.tv_skill);
		mSkillDescriptionTv = (TextView) findViewById(R.id.tv_skill_description);
	}
	
	private void setActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_layout_publish_title);
		TextView tvTitle = (TextView) mActionBar.getCustomView().findViewById(R.id.id_publish_title);
		tvTitle.setText("添加工作经历");
		TextView tvSave = (TextView) mActionBar.getCustomView().findViewById(R.id.id_publish_edit);
		tvSave.setText("保存");
		mActionBar.getCustomView().findViewById(R.id.id_publish_edit).setOnClickListener(this);
		mActionBar.getCustomView().findViewById(R.id.id_publish_title_return).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_publish_title_return:
			finish();
			break;
		case R.id.id_publish_edit:
			httpSaveUndergo();
			break;
		case R.id.btn_confirm:
			// Writes only when a date row has set a TextView as the tag; otherwise the popup just
			// closes.
			if (modePop.getContentView()!= null && modePop.getContentView().getTag() instanceof TextView) {
				TextView timeTv = (TextView) modePop.getContentView().getTag();
				// The year label comes from the stored index, e.g. tempYear 29 gives 1990年,
				// followed by the inherited month and day names.
				timeTv.setText(listYear.get(tempYear)+mCurrentMonthName+mCurrentDayName+"");
			}
			modePop.dismiss();
			break;
		case R.id.ll_start_time:
			// The target TextView is tagged before the popup is shown, so confirm knows which date
			// to fill.
			modePop.getContentView().setTag(mStartTimeTv);
			modePop.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.ll_end_time:
			modePop.getContentView().setTag(mEndTimeTv);
			modePop.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.ll_firm:
			showEditTextDialog("公司", mFirmTv);
			break;
			
		case R.id.ll_skill:
			showEditTextDialog("职能", mSkillTv);
			break;
			
		case R.id.ll_skill_description:
			showEditTextDialog("工作描述", mSkillDescriptionTv);
			break;
		default:
			break;
		}
		
	}
	
	
	/**
	 * 提交工作经历
	 */
	private void httpSaveUndergo() {
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		// Example: 1990年3月15日 becomes 1990-3-15, the format that checkTime splits on.
		String start = mStartTimeTv.getText().toString().trim().replace("年", "-").replace("月", "-").replace("日", "");
		params.put("start", start);
		String end = mEndTimeTv.getText().toString().trim().replace("年", "-").replace("月", "-").replace("日", "");
		params.put("end", end);
		String company = mFirmTv.getText().toString().trim();
		params.put("company", company);
		String job = mSkillTv.getText().toString().trim();
		params.put("job", job);
		String details = mSkillDescriptionTv.getText().toString().trim();
		params.put("details", details);
		
		
		
		// The parameters are built first but posted only after every check below passes.
		if("".equals(start) || "".equals(end) || "".equals(company) 
				|| "".equals(job) || "".equals(details)){
			Toaster.showShort(this,"请填写完整资料");
			return;
		}else if(null == start || null == end || null == company || null == job || null == details){
			Toaster.showShort(this,"请填写完整资料");
			return;	
		}
		
		// A date that cannot be compared passes this check, because checkTime returns true for it.
		if(!checkTime(start, end)){
			Toaster.showShort(this, "结束时间必须后于开始时间");
			return;
		}
		
		SecretChatRestClient.post("app/info/addWorkExperience.php", params,new SecretChatBaseJsonHttpResponseHandler<String, HttpError>() {

			@Override
			public void onSuccess(JsonRet<String> ret) {
				Toaster.showShort(MyWorkExperienceEditActivity.this, ret.getMessage()+"");
				// Finishing returns to the list screen, whose onResume fetches the list again and
				// shows the new entry.
				MyWorkExperienceEditActivity.this.finish();
			}

			@Override
			public void onFailure(JsonRet<HttpError> ret) {
				Toaster.showShort(MyWorkExperienceEditActivity.this, ret.getMessage()+"");
			}

			@Override
			public Type getRightType() {
				return new TypeToken<JsonRet<String>>() {}.getType();
			}

			@Override
			public Type getErrorType() {
				return new TypeToken<JsonRet<HttpError>>() {}.getType();
			}
		});
	}
	
	
	private void showMessageDialog(String showValue){
		View dialog_layout_view = getLayoutInflater().inflate(R.layout.dialog_layout, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialog_layout_view).create();
		TextView message_tv = (TextView) dialog_layout_view.findViewById(R.id.message_tv);
		message_tv.setText(Html.fromHtml(showValue));
        
    	Button cancel_btn = (Button) dialog_layout_view.findViewById(R.id.cancel_btn);
    	cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

    	Button ok_btn = (Button) dialog_layout_view.findViewById(R.id.ok_btn);
    	ok_btn.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			dialog.dismiss();
    		}
    	});
        
        dialog.show();
	}
	
	/**
	 * 显示Dialog
	 */
	private void showEditTextDialog(String title,final TextView view) {
		final SecretChatDialog dialog = new SecretChatDialog(MyWorkExperienceEditActivity.this);
		dialog.setTitle(title);
		// The dialog opens prefilled with the field's current text; on confirm the trimmed input
		// replaces it.
		dialog.setMessage(view.getText().toString().trim());
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface d, int which) {
				String text = dialog.getEditText().trim();
				view.setText(text);
			}
		});
		dialog.show();
	}
	
	
	
	/**
	 * 检查时间 start 开始时间 end 结束时间
	 * 
	 * @param start
	 * @param end
	 * @return 结束时间大于开始时间返回true
	 */
	private boolean checkTime(String start, String end) {
		try {
			String[] tmpStart = start.split("-");
			String[] tmpEnd = end.split("-");
			if (tmpStart != null && tmpStart.length == 3 && tmpEnd != null
					&& tmpEnd.length == 3) {
				// Compares year, then month, then day as integers, and the first field that
				// differs decides. Example: 1990-3-15 against 1990-10-1 has equal years and month
				// 10 > 3, so it returns true.
				for (int i = 0; i < 3; i++) {
					int numStart = Integer.parseInt(tmpStart[i]);
					int numEnd = Integer.parseInt(tmpEnd[i]);
					if (numEnd < numStart) {
						return false;
					} else if (numEnd > numStart) {
						return true;
					}
				}
				// Equal dates return false, because the end must be strictly later.
				return false;
			} else {
				// Strings that do not split into three parts, and any parse error below, count as
				// ordered.
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
}

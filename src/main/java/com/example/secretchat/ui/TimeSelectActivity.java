/*
 * Builds the data for three linked wheels: 99 year labels, one list of twelve month labels shared
 * by every year, and a day list for each month label. Subclasses must call initTimeDatas before
 * reading any of these fields. The three current-name fields then start at the first entry of each
 * list.
 */
package com.example.secretchat.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * 年/月/日选择界面的基类：提供三级滚轮的数据
 */
public class TimeSelectActivity extends SwipeBackActivity {

	/**
	 * With 99 years the labels run from 1961年 at index 0 to 2059年 at index 98.
	 */
	private static final int START_YEAR = 1961;
	private static final int YEAR_COUNT = 99;

	/**
	 * 所有的年
	 */
	protected String[] mYearDatas;
	/**
	 * key - 年 value - 月
	 */
	protected Map<String, String[]> mMonthDatasMap = new HashMap<String, String[]>();
	/**
	 * key - 月 value - 日
	 */
	protected Map<String, String[]> mDayDatasMap = new HashMap<String, String[]>();

	/**
	 * 当前年的名称
	 */
	protected String mCurrentYearName;
	/**
	 * 当前月的名称
	 */
	protected String mCurrentMonthName;
	/**
	 * 当前日的名称
	 */
	protected String mCurrentDayName;

	/**
	 * 初始化年、月、日的数据，当前值为第一年的1月1日
	 */
	protected void initTimeDatas() {
		mYearDatas = new String[YEAR_COUNT];
		String[] months = new String[12];
		// 日按月份名称保存，二月取29天，闰年的日期也能选
		int[] dayCounts = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		for (int m = 0; m < 12; m++) {
			months[m] = (m + 1) + "月";
			String[] days = new String[dayCounts[m]];
			for (int d = 0; d < days.length; d++) {
				days[d] = (d + 1) + "日";
			}
			mDayDatasMap.put(months[m], days);
		}
		for (int i = 0; i < YEAR_COUNT; i++) {
			mYearDatas[i] = (START_YEAR + i) + "年";
			// Every year maps to the same months array object, so the month wheel is identical for
			// all years, and changing that array would change it for every year.
			mMonthDatasMap.put(mYearDatas[i], months);
		}
		mCurrentYearName = mYearDatas[0];
		mCurrentMonthName = months[0];
		// Days depend only on the month label, never on the year: "2月" always yields 29 entries.
		mCurrentDayName = mDayDatasMap.get(mCurrentMonthName)[0];
	}
}

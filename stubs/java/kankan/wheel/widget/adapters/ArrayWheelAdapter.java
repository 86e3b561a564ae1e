/*
 * A stand-in for the android-wheel library's ArrayWheelAdapter, written from the app's calls
 * (ui/MyWorkExperienceEditActivity.java): a WheelView adapter over an array of items.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private T[] mItems;

	public ArrayWheelAdapter(Context context, T[] items) {
		mItems = items;
	}

	@Override
	public int getItemsCount() {
		return mItems.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		return String.valueOf(mItems[index]);
	}
}

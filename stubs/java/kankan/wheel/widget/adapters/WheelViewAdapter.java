/*
 * A stand-in for the android-wheel library's adapter type, written from the app's calls
 * (ui/MyWorkExperienceEditActivity.java): the items a WheelView shows.
 */
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {

	int getItemsCount();

	CharSequence getItemText(int index);
}

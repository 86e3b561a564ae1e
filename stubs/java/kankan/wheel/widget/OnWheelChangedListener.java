/*
 * A stand-in for the android-wheel library's OnWheelChangedListener, written from the app's
 * calls (ui/MyWorkExperienceEditActivity.java).
 */
package kankan.wheel.widget;

/**
 * Told when the current item of a WheelView changes.
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}

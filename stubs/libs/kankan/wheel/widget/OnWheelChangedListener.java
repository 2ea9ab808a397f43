/*
 * Stand-in for android-wheel's OnWheelChangedListener (kankan.wheel), which is not served for this build;
 * used by the older version's screens only. See WheelView.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

/*
 * Stand-in for android-wheel's OnWheelScrollListener (kankan.wheel); see WheelView.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}

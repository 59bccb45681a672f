package com.dalteza.view.wheelview;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when the wheel scrolling is started
 * by touch gesture.
 * <p>
 * The onScrollingFinished() method is called when the wheel scrolling is ended
 * by touch gesture.
 */
public interface OnWheelScrollListener {
    /**
     * scrolling started
     * @param wheel 
     */
	void onScrollingStarted(WheelView wheel);
	
    /**
     * scroll finished
     * @param wheel 
     */	
    void onScrollingFinished(WheelView wheel);
}

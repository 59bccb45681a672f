/*
 * Two callbacks set up a SwipeMenu, one for child rows and one for group rows.
 */
package com.dalteza.view.swipemenuexpandlistview;

import com.dalteza.view.swipemenulistview.SwipeMenu;

public interface SwipeMenuExpandableCreator {
	
	void createChild(SwipeMenu menu);
	
    void createGroup(SwipeMenu menu);
}

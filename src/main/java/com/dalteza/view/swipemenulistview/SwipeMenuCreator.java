/*
 * Declares one callback, create, that is handed a SwipeMenu to set up.
 */
package com.dalteza.view.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}

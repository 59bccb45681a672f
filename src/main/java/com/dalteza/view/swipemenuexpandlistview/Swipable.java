/*
 * Declares an empty marker interface that has no methods to implement.
 */
package com.dalteza.view.swipemenuexpandlistview;

public interface Swipable {
}

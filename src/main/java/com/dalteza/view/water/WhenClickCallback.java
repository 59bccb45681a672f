/*
 * Callback for ripple clicks: signal done, report a state, click a position.
 */
package com.dalteza.view.water;

/**
 * 点击时的回调 水纹
 * 
 */
public interface WhenClickCallback {

  public void doneClick();

  public int getState();

  public boolean performClick(int position);

}

/*
 * Callback receiving an integer change value and a day/night mode.
 */
package com.soldabex.view;

public interface LayoutChangeListener {
	public void doChange(int changeValue, int dayNightMode);
}

/*
 * Callback with one method that receives a single boolean flag, isOpen.
 */
package me.zalvanix.sj.widget;

public interface KeyboardListener {
	void show(boolean isOpen);
}

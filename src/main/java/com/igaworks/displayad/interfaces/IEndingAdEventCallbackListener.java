package com.igaworks.displayad.interfaces;

/**
 * Hears which button of the ending ad was tapped.
 */
public interface IEndingAdEventCallbackListener {
	/** true when the user chose to exit, false when they chose to stay. */
	void OnBtnClickListener(boolean exit);
}

package com.igaworks.displayad.view;

import android.content.Context;
import android.widget.LinearLayout;

/** The app's place for a banner: BannerAd sizes it and puts the current network's view in it. */
public class BannerContainerView extends LinearLayout {
	/**
	 * Built from code only, since there is no AttributeSet constructor for layout inflation.
	 */
	public BannerContainerView(Context context) {
		super(context);
	}
}

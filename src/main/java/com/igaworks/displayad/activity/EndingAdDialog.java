package com.igaworks.displayad.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.igaworks.displayad.common.DialogStrings;
import com.igaworks.displayad.model.CampaignInfo;

import java.util.ArrayList;

/**
 * The ad shown when the app is left: the first campaign's image (a tap opens its link), 450x675 dp
 * in portrait or 600x400 dp in landscape, with an exit button (close) and a stay button (retry).
 */
public class EndingAdDialog extends Dialog {
	public EndingAdDialog(Context context, int theme, ArrayList campaigns, View.OnClickListener close,
			View.OnClickListener retry) {
		super(context, theme);
		// campaigns must hold at least one campaign, since get(0) on an empty list throws before
		// the dialog is built. Only the first one is shown.
		final CampaignInfo campaign = (CampaignInfo) campaigns.get(0);
		float density = context.getResources().getDisplayMetrics().density;
		boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		DialogStrings strings = DialogStrings.getInstance(context);

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.setBackgroundColor(0x99000000);

		// Sizes are in dp and scaled by density. For example, at density 2 in portrait the image
		// loads at 900x1350 px.
		box.addView(PopupDialog.campaignImage(context, campaign,
				(int) ((landscape ? 600 : 450) * density), (int) ((landscape ? 400 : 675) * density)));

		LinearLayout buttons = new LinearLayout(context);
		// Exit gets the positive label and the close listener, stay gets the negative label and
		// retry. The dialog does not dismiss itself, so the listeners decide what each button
		// does.
		Button exit = new Button(context);
		exit.setText(strings.positiveLabel);
		exit.setOnClickListener(close);
		buttons.addView(exit);
		Button stay = new Button(context);
		stay.setText(strings.negativeLabel);
		stay.setOnClickListener(retry);
		buttons.addView(stay);
		box.addView(buttons);
		setContentView(box);
	}
}

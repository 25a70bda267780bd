/*
 * Shows one campaign in a dialog over a half-transparent black backdrop: a white title, the
 * campaign's image at 300 dp square, and a button that dismisses the dialog. campaignImage and
 * openLink are static so the ending dialog and the banner adapter reuse the same image-and-link
 * behaviour.
 */
package com.igaworks.displayad.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.displayad.common.DisplayAdInitializer;
import com.igaworks.displayad.model.AdImage;
import com.igaworks.displayad.model.CampaignInfo;

/**
 * One campaign over the app: the ad tag and title, the campaign's image (a tap opens its link)
 * and a Close button.
 */
public class PopupDialog extends Dialog {
	public PopupDialog(Context context, int theme, final CampaignInfo campaign, String adTag) {
		super(context, theme);
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.setBackgroundColor(0x99000000);

		TextView title = new TextView(context);
		// A non-empty adTag is bracketed before the title, so tag AD and title Sale give "[AD]
		// Sale"; an empty tag gives just "Sale".
		title.setText((adTag.length() > 0 ? "[" + adTag + "] " : "") + campaign.getTitle());
		title.setTextColor(0xFFFFFFFF);
		box.addView(title);

		// 300 dp becomes pixels by the display density, e.g. 600 px at density 2; loadImage uses
		// these as the size to scale the image down to.
		box.addView(campaignImage(context, campaign, (int) (300 * density), (int) (300 * density)));

		Button close = new Button(context);
		close.setText("Close");
		close.setOnClickListener(v -> dismiss());
		box.addView(close);
		setContentView(box);
	}

	/** The campaign's first image, loaded at width x height; a tap opens the campaign's link. */
	static ImageView campaignImage(Context context, final CampaignInfo campaign, int width, int height) {
		ImageView image = new ImageView(context);
		image.setAdjustViewBounds(true);
		image.setOnClickListener(v -> openLink(v, campaign));
		// A campaign without images keeps an empty view that still opens the link when tapped.
		if (!campaign.getItems().isEmpty()) {
			DisplayAdInitializer.loadImage(((AdImage) campaign.getItems().get(0)).getUrl(), image, width, height);
		}
		return image;
	}

	public static void openLink(View view, CampaignInfo campaign) {
		try {
			// Any exception here, such as no activity being able to open the link, is caught, so
			// the tap then has no effect.
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(campaign.getLinkUrl())));
		} catch (Exception e) {
		}
	}
}

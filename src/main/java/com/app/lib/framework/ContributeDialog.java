/*
 * Builds a bottom popup on BasePopup from the view_popup_bottom_kefu layout. createPopupView
 * inflates the layout and keeps it in contentView, and the dismiss view, animation view and every
 * text field are looked up from it. Callers fill the texts through the setters and register a
 * callback for the bottom action. Both the cancel and the bottom taps dismiss the popup.
 */
package com.app.lib.framework;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.bb.lib.AppResources;

import popup.base.BasePopup;

/**
 * Bottom popup with cancel and bottom actions. Its content comes from the layout that createPopupView()
 * inflates.
 */
public class ContributeDialog extends BasePopup implements View.OnClickListener {
	private Context activity;
	private View contentView;
	private TextView contentText, descriptionText, titleText, emailText, bottomText;
	private ContributeDialogCallback bottomClickListener;

	public interface ContributeDialogCallback {
		void onBottomClick();
	}

	public ContributeDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		// initViews reads contentView, and only createPopupView() assigns it. The view fields stay unset unless
		// createPopupView() has run before this line.
		initViews();
	}

	@Override
	protected Animation createShowAnimation() {
		return createTranslateAnimation(500, 0, 300);
	}

	/**
	 * Looks the view up in contentView, so it needs createPopupView to have run. The view is
	 * returned to BasePopup, and this class does nothing more with it.
	 */
	@Override
	public View getDismissView() {
		return contentView.findViewById(AppResources.id.view_popup_bottom_kefu_rl_dismiss);
	}

	@Override
	public View createPopupView() {
		// Inflated with a null parent, so the layout is attached to nothing here. The returned
		// view is what BasePopup shows, and contentView keeps it for the lookups in the other
		// methods.
		contentView = LayoutInflater.from(getContext()).inflate(AppResources.layout.view_popup_bottom_kefu, null);
		return contentView;
	}

	@Override
	public View getAnimationView() {
		// Returns the inner layout that the show animation runs on, again found inside
		// contentView.
		return contentView.findViewById(AppResources.id.view_popup_bottom_kefu_ll_anima);
	}

	private void initViews() {
		// When contentView is null, all binding is skipped and every TextView field stays null,
		// along with the cancel and bottom click listeners.
		if (contentView != null) {
			contentView.findViewById(AppResources.id.view_popup_bottom_kefu_tv_cancel).setOnClickListener(this);
			bottomText = (TextView) contentView.findViewById(AppResources.id.view_popup_bottom_kefu_tv_bottom);
			bottomText.setOnClickListener(this);
			titleText = (TextView) contentView.findViewById(AppResources.id.view_popup_bottom_kefu_tv_title);
			emailText = (TextView) contentView.findViewById(AppResources.id.view_popup_bottom_kefu_tv_email);
			descriptionText = (TextView) contentView.findViewById(AppResources.id.view_popup_bottom_kefu_tv_des);
			contentText = (TextView) contentView.findViewById(AppResources.id.view_popup_bottom_kefu_tv_content);
		}
	}

	/**
	 * This and each setter below write to a view bound in initViews, so they need those fields to
	 * have been set.
	 */
	public void setTitle(String title) {
		titleText.setText(title);
	}

	public void setEmail(String email) {
		emailText.setText(email);
	}

	public void setDescription(String des) {
		descriptionText.setText(des);
	}

	public void setContent(String content) {
		contentText.setText(content);
	}

	public void setBottomText(String bottomTv) {
		bottomText.setText(bottomTv);
	}

	@Override
	public void onClick(View v) {
		// Cancel only dismisses, and no callback runs for it.
		if (v.getId() == AppResources.id.view_popup_bottom_kefu_tv_cancel) {
			dismiss();
		} else if (v.getId() == AppResources.id.view_popup_bottom_kefu_tv_bottom) {
			// A listener must be set with setOnBottomClickListener before the bottom text can be
			// tapped. The callback runs before dismiss().
			bottomClickListener.onBottomClick();
			dismiss();
		}
	}

	public void setOnBottomClickListener(ContributeDialogCallback bottomClickListener) {
		this.bottomClickListener = bottomClickListener;
	}
}

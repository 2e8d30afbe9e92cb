/*
 * Shows a centred confirm popup on BasePopup from the view_popup_center_qq layout, with a title,
 * two content lines, a cancel button and an open button. createPopupView inflates the layout into
 * contentView. initViews then binds the views, sets both buttons' click handling and colours them
 * from SkinManager. Callers set the texts and register a callback that runs when open is tapped.
 * Cancel and open both dismiss the popup.
 */
package com.app.lib.framework;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.bb.lib.AppResources;
import com.bb.lib.util.AppUtils;

import popup.base.BasePopup;

/**
 * 公用的对话框
 *
 *
 */
public class DialogBuilder extends BasePopup implements View.OnClickListener {

    private Context activity;
    private View contentView;
    private Button openButton;
    private TextView contentTopText, contentBottomText, titleText;
    /**
     * Set only through setOnOpenClickListener. Tapping the cancel button never calls it.
     */
    private DialogConfirmCallback openClickListener;

    public interface DialogConfirmCallback {
        void onOpenClick();
    }

    /**
     * Views are bound in initViews only when contentView was already inflated by createPopupView() before this
     * point.
     */
    public DialogBuilder(Activity activity) {
        super(activity);
        this.activity = activity;
        initViews();
    }

    @Override
    protected Animation createShowAnimation() {
        // Uses the base class's scale animation for showing, in place of the translate animation
        // used by the bottom popup.
        return createScaleAnimation();
    }

    @Override
    public View getDismissView() {
        // Found inside contentView, so createPopupView must already have run.
        return contentView.findViewById(AppResources.id.view_popup_center_rl_dismiss);
    }

    @Override
    public View createPopupView() {
        // Inflated with a null parent. The returned view is what BasePopup shows, and contentView
        // keeps it for the view lookups.
        contentView = LayoutInflater.from(getContext()).inflate(AppResources.layout.view_popup_center_qq, null);
        return contentView;
    }

    @Override
    public View getAnimationView() {
        return contentView.findViewById(AppResources.id.view_popup_center_ll_anima);
    }

    private void initViews() {
        if (contentView != null) {
            // The cancel button is kept in a local variable, because only its listener and styling
            // are needed after this method.
            Button cancelButton = (Button) contentView.findViewById(AppResources.id.view_popup_center_bt_cancel);
            openButton = (Button) contentView.findViewById(AppResources.id.view_popup_center_bt_open);
            titleText = (TextView) contentView.findViewById(AppResources.id.view_popup_center_tv_title);
            contentTopText = (TextView) contentView.findViewById(AppResources.id.view_popup_center_tv_content_top);
            contentBottomText = (TextView) contentView.findViewById(AppResources.id.view_popup_center_tv_content_bottom);
            openButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            // Each SkinManager.getColor call passes a key together with a literal ARGB color. The
            // title, the cancel text and one end of the open button's gradient all use the same
            // key.
            titleText.setTextColor(SkinManager.getColor("ColorTitleRight", 0xFF4275E4));
            // The open button's background is built by AppUtils from the two skin colours and a
            // size given as 4 dp converted to pixels.
            openButton.setBackground(AppUtils.createGradientDrawable(
                    SkinManager.getColor("ColorTitleLeft", 0xFF57B3FA), SkinManager.getColor("ColorTitleRight", 0xFF4275E4),
                    AppUtils.dpToPx(4)));
            // The cancel button gets an outline drawable instead of a fill: the same 4 dp size, a
            // width argument of 1 and the stroke skin colour.
            cancelButton.setBackground(AppUtils.createStrokeDrawable(
                    AppUtils.dpToPx(4), 1, SkinManager.getColor("ColorStroke", 0xFF57B3FA)));
            cancelButton.setTextColor(SkinManager.getColor("ColorTitleRight", 0xFF4275E4));
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel only dismisses, and no callback runs for it.
        if (v.getId() == AppResources.id.view_popup_center_bt_cancel) {
            dismiss();
        } else if (v.getId() == AppResources.id.view_popup_center_bt_open) {
            // setOnOpenClickListener must have been called before the open button is tapped. The
            // callback runs before dismiss().
            openClickListener.onOpenClick();
            dismiss();
        }
    }

    /**
     * This and the other text setters write to views bound in initViews, so they need those fields
     * to be set.
     */
    public void setOpenText(String open) {
        openButton.setText(open);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setContentTop(String contentTop) {
        contentTopText.setText(contentTop);
    }

    public void setContentBottom(String contentBottom) {
        contentBottomText.setText(contentBottom);
    }

    public void setOnOpenClickListener(DialogConfirmCallback onOpenClickListener) {
        openClickListener = onOpenClickListener;
    }
}

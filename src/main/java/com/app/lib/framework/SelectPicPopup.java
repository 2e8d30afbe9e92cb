/*
 * Popup offering camera, gallery and cancel choices for picking a picture. BasePopup obtains from
 * this class the content view, the view that dismisses on touch and the view to animate. A camera
 * or gallery choice goes to a SelectPicCallback, and every choice then dismisses the popup.
 * onClick calls the listener directly, so setSelectPicListener has to be called before the popup
 * is shown.
 */
package com.app.lib.framework;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;

import com.bb.lib.AppResources;

import popup.base.BasePopup;

public class SelectPicPopup extends BasePopup implements View.OnClickListener {

    private SelectPicCallback listener;
    private View rootView;
    private Context context;

    public SelectPicPopup(Activity context) {
        super(context);
        this.context = context;
        // The buttons get listeners only if createPopupView has already run and set rootView.
        // Otherwise initViews does nothing.
        initViews();
    }

    @Override
    protected Animation createShowAnimation() {
        // Slides the content in from 500 px below to its place over 300 ms.
        return createTranslateAnimation(500, 0, 300);
    }

    @Override
    public View getDismissView() {
        return rootView.findViewById(AppResources.id.view_popup_select_pic_rl_dismiss);
    }

    @Override
    public View createPopupView() {
        // The view is inflated with no parent and kept in rootView, which getDismissView,
        // getAnimationView and initViews all search.
        rootView = LayoutInflater.from(getContext()).inflate(AppResources.layout.view_popup_select_pic, null);
        return rootView;
    }

    @Override
    public View getAnimationView() {
        return rootView.findViewById(AppResources.id.view_popup_select_pic_ll_anima);
    }


    private void initViews() {
        if (rootView != null) {
            rootView.findViewById(AppResources.id.view_popup_select_pic_tv_camera).setOnClickListener(this);
            rootView.findViewById(AppResources.id.view_popup_select_pic_tv_pic).setOnClickListener(this);
            rootView.findViewById(AppResources.id.view_popup_select_pic_tv_cancel).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Branches on the clicked view's id. Camera and gallery notify the listener before
        // dismissing, and cancel only dismisses.
        if (view.getId() == AppResources.id.view_popup_select_pic_tv_cancel) {
            dismiss();
        } else if (view.getId() == AppResources.id.view_popup_select_pic_tv_camera) {
            listener.onCameraSelected();
            dismiss();
        } else if (view.getId() == AppResources.id.view_popup_select_pic_tv_pic) {
            listener.onPictureSelected();
            dismiss();
        }
    }

    public void setSelectPicListener(SelectPicCallback listener) {
        this.listener = listener;
    }

    public interface SelectPicCallback {

        void onCameraSelected();

        void onPictureSelected();
    }
}

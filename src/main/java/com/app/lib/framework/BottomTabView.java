/*
 * Renders one bottom-navigation tab from the view_bottom_tab layout: an image, a title and a
 * message marker. The image comes from one of two URLs, normal or checked, and Glide loads it into
 * the image view whenever the checked state or the data changes. The title colour follows the same
 * state. setData and updateData store the URLs, and setChecked applies the state.
 */
package com.app.lib.framework;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.lib.AppResources;
import com.bumptech.glide.Glide;

/**
 * 自定义的底部标签View
 *
 */
public class BottomTabView extends com.bottom.item.BaseTabItem {

    private Context context;

    private final TextView titleView;
    private final ImageView messageView;
    private ImageView imageView;

    private String normalImageUrl;
    private String checkedImageUrl;

    /**
     * Both defaults are the same value, so the title colour does not change between states until
     * setTextDefaultColor or setTextCheckedColor is called.
     */
    private int normalTextColor = 0x56000000;
    private int checkedTextColor = 0x56000000;

    /**
     * Holds the state from the last setChecked call, so that updateData can choose which of the
     * two URLs to load.
     */
    private boolean checked = false;

    public BottomTabView(Context context) {
        this(context, null);
    }

    public BottomTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflates with attachToRoot true, so the layout's views become children of this tab and
        // the findViewById calls below search inside it.
        LayoutInflater.from(context).inflate(AppResources.layout.view_bottom_tab, this, true);
        imageView = (ImageView) findViewById(AppResources.id.view_bottom_tab_image);
        titleView = (TextView) findViewById(AppResources.id.view_bottom_tab_title);
        messageView = (ImageView) findViewById(AppResources.id.view_bottom_tab_msg);
    }

    /**
     * Only stores the URLs and sets the title. No image is loaded until setChecked runs and picks
     * the URL for the new state.
     */
    public void setData(String norImg, String checkedImg, String title) {
        normalImageUrl = norImg;
        checkedImageUrl = checkedImg;
        titleView.setText(title);
    }

    /**
     * Unlike setData, reloads the image at once for the current checked state, so a tab already on
     * screen updates without a state change.
     */
    public void updateData(String norImg, String checkedImg, String title) {
        normalImageUrl = norImg;
        checkedImageUrl = checkedImg;
        if (checked) {
            Glide.with(context).load(checkedImageUrl).into(imageView);
        } else {
            Glide.with(context).load(normalImageUrl).into(imageView);
        }
        titleView.setText(title);
    }

    /**
     * Each call starts a Glide load of the matching URL and sets the title colour. A colour
     * changed by the setters below shows only after the next call.
     */
    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            Glide.with(context).load(checkedImageUrl).into(imageView);
            titleView.setTextColor(checkedTextColor);
        } else {
            Glide.with(context).load(normalImageUrl).into(imageView);
            titleView.setTextColor(normalTextColor);
        }
    }

    @Override
    public void setMessageNumber(int number) {

    }

    @Override
    public void setHasMessage(boolean hasMessage) {
        // Uses GONE rather than INVISIBLE, so a hidden marker takes no layout space.
        if (hasMessage) {
            messageView.setVisibility(VISIBLE);
        } else {
            messageView.setVisibility(GONE);
        }
    }

    @Override
    public String getTitle() {
        // Reads the text back from the view as last set by setData or updateData; no separate
        // title field is kept.
        return titleView.getText().toString();
    }


    public void setTextDefaultColor(@ColorInt int defaultColor){
         this.normalTextColor = defaultColor;
    }

    public void setTextCheckedColor(@ColorInt int textCheckedColor){
        this.checkedTextColor = textCheckedColor;
    }
}

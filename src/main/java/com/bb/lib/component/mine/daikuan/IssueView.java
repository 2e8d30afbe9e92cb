/*
 * Shows a rating form for one loan item and returns every answer as a string for the caller to
 * submit. The form inflates view_issue into itself and wires two labels as a pass/not-pass switch.
 * Picking a label paints it with the skin gradient and the other with a plain white background,
 * and shows or hides both rating sections together. The score and pass getters read that
 * visibility, so choosing not-pass makes them report "0" scores and "false". The form starts in
 * the pass styling with the check box ticked.
 */
package com.bb.lib.component.mine.daikuan;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bb.lib.R;
import com.app.lib.framework.HintEditText;
import com.app.lib.framework.RatingStarView;
import com.app.lib.framework.SkinManager;
import com.bb.lib.util.AppUtils;

public class IssueView extends LinearLayout {
    private LinearLayout llLayout,sdLayout;
    private CheckBox checkBox;
    private HintEditText contentEdit;
    private RatingStarView sdRating,llRating,fwRating;
    private ImageView iconView;
    private TextView nameText,passText,notPassText;
    /**
     * Kept so setIcon can give Glide a context.
     */
    private Context context;
    public IssueView(Context context) {
        this(context, null);

    }

    public IssueView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with this as the root attaches the layout to the view itself, so the returned
        // view is this and initViews searches its own children.
        initViews(LayoutInflater.from(context)
                .inflate(R.layout.view_issue, this));
    }

    private void initViews(View v) {
        sdLayout = (LinearLayout)v.findViewById(R.id.activity_mine_daikuan_issue_sv_ll_sd);
        llLayout = (LinearLayout)v.findViewById(R.id.activity_mine_daikuan_issue_sv_ll_ll);
        checkBox = (CheckBox)v.findViewById(R.id.activity_mine_daikuan_issue_cb);
        nameText = (TextView)v.findViewById(R.id.activity_mine_daikuan_issue_tv_name);
        iconView = (ImageView)v.findViewById(R.id.activity_mine_daikuan_issue_iv_icon);
        passText = (TextView)v.findViewById(R.id.activity_mine_daikuan_issue_tv_pass);
        notPassText = (TextView)v.findViewById(R.id.activity_mine_daikuan_issue_tv_notpass);
        contentEdit = (HintEditText)v.findViewById(R.id.activity_mine_daikuan_issue_et_feel);
        sdRating = (RatingStarView)v.findViewById(R.id.activity_mine_daikuan_issue_sv_sd);
        llRating = (RatingStarView)v.findViewById(R.id.activity_mine_daikuan_issue_sv_ll);
        fwRating = (RatingStarView)v.findViewById(R.id.activity_mine_daikuan_issue_sv_fw);
        passText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gradient blends the skin's two title colours, falling back to fixed defaults
                // when the skin lacks them, with 4dp corners; the not-pass branch and
                // MineDaiKuanAdapter use the same recipe.
                passText.setBackground( AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft", -11029510), SkinManager.getColor("ColorTitleRight", -12421660), AppUtils.dpToPx(4)));
                passText.setTextColor(getResources().getColor(R.color.white));
                notPassText.setBackground(getResources().getDrawable(R.drawable.button_white_bg));
                notPassText.setTextColor(getResources().getColor(R.color.dark));
                llLayout.setVisibility(VISIBLE);
                sdLayout.setVisibility(VISIBLE);
            }
        });
        // Mirror of the pass branch: GONE hides the speed and limit sections and removes them from
        // the layout, which is what makes the getters report zero scores and a false pass.
        notPassText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                passText.setBackground(getResources().getDrawable(R.drawable.button_white_bg));
                passText.setTextColor(getResources().getColor(R.color.dark));
                notPassText.setBackground(AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft", -11029510), SkinManager.getColor("ColorTitleRight", -12421660), AppUtils.dpToPx(4)));
                notPassText.setTextColor(getResources().getColor(R.color.white));
                llLayout.setVisibility(GONE);
                sdLayout.setVisibility(GONE);
            }
        });
        contentEdit.init();
        // Applies the pass styling directly instead of clicking, so the listener does not run; the
        // rating sections keep whatever visibility the layout file gives them.
        passText.setBackground( AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft", -11029510), SkinManager.getColor("ColorTitleRight", -12421660), AppUtils.dpToPx(4)));
        passText.setTextColor(getResources().getColor(R.color.white));
        checkBox.setChecked(true);
    }

    public String getSDScore(){
        // Tests llLayout, not sdLayout; both listeners always toggle the two sections together, so
        // one visibility stands for both. A rating of 3.5 returns "3.5"; after not-pass it returns
        // "0".
        return llLayout.getVisibility()==GONE?"0":sdRating.getRating()+"";
    }
    public String getContent(){
        return contentEdit.getContentText();
    }
    public String getLLScore(){
        return llLayout.getVisibility()==GONE?"0":llRating.getRating()+"";
    }
    /**
     * The service rating sits outside both toggled sections, so it is reported whatever the pass
     * choice.
     */
    public String getFWScore(){
        return fwRating.getRating()+"";
    }
    public String getChecked(){
        return checkBox.isChecked()?"true":"false";
    }
    public String getPass(){
        // Pass is derived from the section visibility rather than stored, so it always agrees with
        // the last label clicked.
        return llLayout.getVisibility()==GONE?"false":"true";
    }

    public void setName(String name){
        nameText.setText(name);
    }

    public void setIcon(String url){
        com.bumptech.glide.Glide.with(context).load(url).into(iconView);
    }

    /**
     * 更新皮肤
     */
    public void updateSkin() {
        // The "daikuanyi" skin gets the red check box selector; every other skin type gets the
        // default one.
        if (SkinManager.getCurSkinType().equals("daikuanyi")) {
            checkBox.setBackgroundResource(R.drawable.selector_checkbox_bg_red);
        }else{
            checkBox.setBackgroundResource(R.drawable.selector_checkbox_bg);
        }
    }
}

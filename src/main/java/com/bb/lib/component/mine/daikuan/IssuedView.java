/*
 * Shows a submitted review in read-only form: the item's name and icon, a passed or not-passed
 * label, three star rows and the commenter's name and text. It inflates view_issueed into itself
 * and colours the status label from the current skin at creation and again when updateSkin is
 * called.
 */
package com.bb.lib.component.mine.daikuan;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bb.lib.R;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.StarView;

public class IssuedView extends LinearLayout {
    private TextView statusText,nameText,commentContentText,commentNameText;
    private StarView sdStar,llStar,fwStar;
    private ImageView iconView;
    /**
     * Kept so setIcon can give Glide a context.
     */
    private Context context;

    public IssuedView(Context context) {
        this(context, null);

    }

    public IssuedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(LayoutInflater.from(context)
                .inflate(R.layout.view_issueed, this));
    }

    private void initViews(View v) {
        iconView = (ImageView)v.findViewById(R.id.activity_mine_daikuan_issue_iv_icon);
        nameText = (TextView)v.findViewById(R.id.activity_mine_daikuan_issue_tv_name);
        statusText = (TextView)v.findViewById(R.id.activity_mine_daikuan_issue_tv_status);
        sdStar = (StarView)v.findViewById(R.id.activity_mine_daikuan_issue_star_sd);
        llStar = (StarView)v.findViewById(R.id.activity_mine_daikuan_issue_star_ll);
        fwStar = (StarView)v.findViewById(R.id.activity_mine_daikuan_issue_star_fw);
        commentNameText = (TextView)v.findViewById(R.id.activity_mine_daikuan_issue_comment_name);
        commentContentText = (TextView)v.findViewById(R.id.activity_mine_daikuan_issue_comment_content);
        // The fallback is the colour value of @color/blue, used when the skin has no "ColorTitleRight".
        statusText.setTextColor(SkinManager.getColor("ColorTitleRight", 0xFF4275E4));
    }

    public void setName(String name){
        nameText.setText(name);
    }

    public void setIcon(String url){
        com.bumptech.glide.Glide.with(context).load(url).into(iconView);
    }

    public void setStatus(String status){
        // Only the exact string "2" counts as passed; any other value, empty included, shows not
        // passed, and a null status throws NullPointerException.
        if(status.equals("2")){
            statusText.setText("已通过");
        }else{
            statusText.setText("未通过");
        }
    }

    /**
     * Each score is parsed with Float.parseFloat, so "3.5" marks three and a half stars; a null
     * score throws NullPointerException and a non-numeric one throws NumberFormatException. Every
     * row is made untouchable so the shown review cannot be edited.
     */
    public void setStars(String sdScore,String llScore,String fwScore){
        sdStar.setStarMark(Float.parseFloat(sdScore));
        sdStar.setTouchable(false);
        llStar.setStarMark(Float.parseFloat(llScore));
        llStar.setTouchable(false);
        fwStar.setStarMark(Float.parseFloat(fwScore));
        fwStar.setTouchable(false);
    }

    public void setComments(String comment,String name){
        commentNameText.setText(name);
        commentContentText.setText(comment);
    }

    /**
     * 更新皮肤
     */
    public void updateSkin() {
        // Repeats the colour set in initViews so that a skin change reaches a view that is already
        // built.
        statusText.setTextColor(SkinManager.getColor("ColorTitleRight", 0xFF4275E4));
    }
}

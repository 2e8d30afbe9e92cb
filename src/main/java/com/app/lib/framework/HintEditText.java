/*
 * Combines a text box with an image grid below it, both inflated from one layout into this
 * vertical layout. The hint written on this view in XML is moved onto the text box. The grid is
 * driven by a list of image strings held in one field. The grid's adapter and getImages use that
 * same list. Clicks on cells past the list's end go to the photo listener.
 */
package com.app.lib.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bb.lib.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * 带提示的多行输入框，下方是图片格（ImageGridAdapter），最后一格为添加图片。
 */
public class HintEditText extends LinearLayout {
    private final EditText editText;
    private final CustomGridView gridView;
    /**
     * Starts empty. setPhoto replaces it by assignment, not by copying.
     */
    private List<String> images = new ArrayList<>();
    private OnPhotoClickListener photoClickListener;

    public interface OnPhotoClickListener {
        void onPhotoClick(View view);
    }

    public HintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(AppResources.layout.view_hint_edittext, this, true);
        editText = (EditText) findViewById(AppResources.id.view_hint_edittext_et);
        gridView = (CustomGridView) findViewById(AppResources.id.view_hint_edittext_grid);
        // 布局里的 android:hint 交给输入框
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        CharSequence hint = typedArray.getText(0);
        // The TypedArray must be recycled once read. The hint is applied only when the XML set
        // one, so the layout's own hint stays otherwise.
        typedArray.recycle();
        if (hint != null) {
            editText.setHint(hint);
        }
        gridView.setAdapter(new ImageGridAdapter(images, context));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 只有“添加”格响应
                if (position >= images.size() && photoClickListener != null) {
                    photoClickListener.onPhotoClick(view);
                }
            }
        });
    }

    /** 只输入文字：不显示图片格。 */
    public void init() {
        // GONE also frees the grid's space. The image list is untouched, so getImages still
        // returns it.
        gridView.setVisibility(GONE);
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        photoClickListener = listener;
    }

    public String getContentText() {
        // Leading and trailing spaces are dropped, so blank input yields an empty string.
        return editText.getText().toString().trim();
    }

    /** 显示这些图片；删除图片时直接从这个列表中移除。 */
    public void setPhoto(List<String> photos) {
        images = photos;
        // The click handler reads the field, so from now on it also checks against the new list.
        gridView.setAdapter(new ImageGridAdapter(images, getContext()));
    }

    public List<String> getImages() {
        return images;
    }

    public int getPhotoSize() {
        return images.size();
    }
}

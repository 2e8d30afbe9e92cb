// Stand-in for the Umeng share SDK (com.umeng.socialize), a sharing service that can't be had here.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

/**
 * The share board is a plain list dialog of the platforms and the added buttons; picking one tells the board
 * listener. No platform can be reached from here, so share() reports through the callback that it is not available.
 */
public class ShareAction {
    private final Activity activity;
    private final List<SnsPlatform> entries = new ArrayList<>();
    private final List<SHARE_MEDIA> medias = new ArrayList<>();
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        for (SHARE_MEDIA media : list) {
            entries.add(new SnsPlatform(media.toString()));
            medias.add(media);
        }
        return this;
    }

    /**
     * The keyword, icon and grayIcon arguments are ignored in this stub, so the entry is a text
     * row only; the real Umeng share board shows the button's icon.
     */
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        entries.add(new SnsPlatform(showWord));
        medias.add(null);
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    /**
     * The indicator visibility from the config is not used in this stub.
     */
    public void open(ShareBoardConfig config) {
        String[] labels = new String[entries.size()];
        for (int i = 0; i < labels.length; i++) {
            String word = entries.get(i).mShowWord;
            int id = activity.getResources().getIdentifier(word, "string", activity.getPackageName());
            labels[i] = id == 0 ? word : activity.getString(id);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (boardListener != null) {
                            boardListener.onclick(entries.get(which), medias.get(which));
                        }
                    }
                })
                .setNegativeButton(config.cancelText, null);
        if (config.titleVisible) {
            builder.setTitle("分享到");
        }
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(config.backgroundColor));
        dialog.getListView().setBackgroundColor(config.menuItemBackgroundColor);
        dialog.show();
    }

    /**
     * The page is discarded in this stub, unlike Umeng, where withMedia attaches the web page as
     * the content that share() sends.
     */
    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        if (callback != null) {
            callback.onStart(platform);
            callback.onError(platform, new Throwable(platform + "分享在本应用中不可用"));
        }
    }
}

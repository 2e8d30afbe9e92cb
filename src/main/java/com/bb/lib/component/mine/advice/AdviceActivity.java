/*
 * Collects a feedback report and sends it with ServiceApi.addFeedback. The report holds a scene
 * and a type picked from two radio groups, a text with optional photos, and an optional email.
 * Tapping the photo area asks for camera and storage permissions, then offers camera or gallery
 * through a popup, and onActivityResult hands the picked paths to the text field. On submit,
 * onMenuClick checks the inputs. With photos, it compresses them on a worker thread into
 * uploadPath, uploads that folder with uploadFiles, and submits only after the returned URLs come
 * back joined by semicolons. The radio buttons are styled from the current skin at start and again
 * on each skin change event.
 */
package com.bb.lib.component.mine.advice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.bb.lib.AppConfig;
import com.bb.lib.R;
import com.bb.lib.api.service.ServiceApi;
import com.bb.lib.api.upload.UploadApi;
import com.bb.lib.base.BaseBlueActivity;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.FileUtils;
import com.bb.lib.util.Logger;
import com.bb.lib.data.FileData;
import com.app.lib.framework.HintEditText;
import com.app.lib.framework.KeyBoardLinearLayout;
import com.app.lib.framework.SelectPicPopup;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.StringHolder2;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Listens for size changes of the keyboard-aware layout, so that the keyboard opening or closing
 * can move the scroll position in onSizeChanged.
 */
public class AdviceActivity extends BaseBlueActivity implements KeyBoardLinearLayout.OnSizeChangedListener {

    /**
     * Scrolled by onSizeChanged to keep the lower fields in view when the layout is resized.
     */
    private ScrollView scrollView;

    /**
     * The eight scene and type buttons are held only so their colours and backgrounds can be
     * swapped per skin; the chosen values come from the group listeners.
     */
    private RadioButton radioDk;
    private RadioButton radioBk;
    private RadioButton radioFw;
    private RadioButton radioQt;
    private RadioButton radioGz;
    private RadioButton radioTs;
    private RadioButton radioYh;
    private RadioButton radioQita;

    /**
     * Supplies the feedback text, the photo list shown under it and the photo tap that starts
     * image picking.
     */
    private HintEditText contentEditText;
    private EditText emailEditText;

    /**
     * Holds the checked scene button's view id, or -1 while none is checked; onMenuClick only
     * compares it with -1.
     */
    private int selectedScene = -1;
    /**
     * One-based position of the checked scene button as a string, sent as the scene; e.g. the
     * third button gives "3".
     */
    private String selectedSceneValue;
    /**
     * One-based position of the checked type button, or -1 while none is checked; converted to a
     * string when submitted.
     */
    private int selectedType = -1;

    /**
     * Stays null when no photos are sent; after a successful upload it holds the server URLs
     * joined by ";".
     */
    private String imageUrls;

    /**
     * Holds only the paths of the latest pick, since each result clears it before adding.
     */
    private List<String> selectedImagePaths = new ArrayList<>();

    /** 图片压缩后的本地临时存放路径 */
    public static final String uploadPath = Environment.getExternalStorageDirectory().getPath() + "/jyqbupload/";

    /**
     * Request codes told apart in onActivityResult; REQUEST_CAMERA is also the permission request
     * code, matched in permissionListener.
     */
    private static final int REQUEST_PICK_IMAGES = 0;
    private static final int REQUEST_CAMERA = 1;

    /**
     * Makes onSizeChanged skip its first call, so the first size change after the view is built
     * does not scroll.
     */
    private boolean firstScroll = true;

    /**
     * Builds the form view and registers a Glide-based loader with ISNav before any picker opens,
     * because the picker draws its thumbnails through that loader from local file paths.
     */
    @Override
    public View createCustomView(ViewGroup parentView, LayoutInflater inflater) {
        View view = View.inflate(this, R.layout.activity_mine_advice, null);
        setTitleText("意见反馈");
        setMenuText("提交");

        com.yuyh.library.imgsel.ISNav.getInstance().init(new ImageLoader() {
            @Override
            public void displayImage(Context context, String path, ImageView imageView) {
                com.bumptech.glide.Glide.with(context).load(Uri.fromFile(new File(path))).into(imageView);
            }
        });
        initViews(view);

        return view;
    }

    /**
     * Error view shown instead of the form; its retry button is wired in initErrorView.
     */
    @Override
    public View createDefaultView(ViewGroup parentView, LayoutInflater inflater) {
        View view = View.inflate(this, R.layout.view_error, null);
        initErrorView(view);
        return view;
    }

    /**
     * Turns off pull-to-refresh and load-more on the base activity's refresh layout, looks up the
     * views, attaches the listeners and applies the skin colours.
     */
    private void initViews(View rootView) {
        SmartRefreshLayout refreshLayout = getRefreshLayout();
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);

        KeyBoardLinearLayout keyBoardLinearLayout = (KeyBoardLinearLayout) rootView.findViewById(R.id.activity_mine_advice_keyboard);
        keyBoardLinearLayout.setOnSizeChangedListener(this);

        scrollView = (ScrollView) rootView.findViewById(R.id.activity_mine_advice_scroll);
        radioDk = (RadioButton) rootView.findViewById(R.id.activity_mine_advice_rb_dk);
        radioBk = (RadioButton) rootView.findViewById(R.id.activity_mine_advice_rb_bk);
        radioFw = (RadioButton) rootView.findViewById(R.id.activity_mine_advice_rb_fw);
        radioQt = (RadioButton) rootView.findViewById(R.id.activity_mine_advice_rb_qt);
        radioGz = (RadioButton) rootView.findViewById(R.id.activity_mine_advice_rb_gz);
        radioTs = (RadioButton) rootView.findViewById(R.id.activity_mine_advice_rb_ts);
        radioYh = (RadioButton) rootView.findViewById(R.id.activity_mine_advice_rb_yh);
        radioQita = (RadioButton) rootView.findViewById(R.id.activity_mine_advice_rb_qita);
        final RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.activity_mine_advice_rg_chang);
        contentEditText = (HintEditText) rootView.findViewById(R.id.activity_mine_advice_hinttext);
        emailEditText = (EditText) rootView.findViewById(R.id.activity_mine_advice_email);
        RadioGroup radioGroupType = (RadioGroup) rootView.findViewById(R.id.activity_mine_advice_rg_type);
        // A photo tap starts the permission flow. A tap is ignored when AppUtils.isFastClick()
        // returns true, which keeps repeated taps from stacking permission requests.
        contentEditText.setOnPhotoClickListener(new HintEditText.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(View view) {
                if (!AppUtils.isFastClick()) {
                    requestPermissions();
                    // The permission request runs asynchronously, so the keyboard is hidden right
                    // away while the dialog or popup is coming up.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // Clearing runs before the listeners are attached, so no callback fires and selectedScene
        // and selectedType stay at -1 until the user picks.
        radioGroup.clearCheck();
        radioGroupType.clearCheck();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // selectedScene only marks that a scene was chosen. The value sent is the checked
                // button's place in its group, counted from 1.
                selectedScene = group.getCheckedRadioButtonId();
                selectedSceneValue = group.indexOfChild(group.findViewById(checkedId)) + 1 + "";
            }
        });
        radioGroupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the checked id from the group, not from checkedId, and then finds that
                // button's position among the group's children.
                int index = group.getCheckedRadioButtonId();
                // The type is the checked button's place in the type group, counted from 1.
                selectedType = group.indexOfChild(group.findViewById(index)) + 1;
            }
        });

        // Tapping empty space on the root hides the soft keyboard.
        rootView.findViewById(R.id.activity_mine_advice_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
            }
        });

        // The "daikuanyi" skin gets the red text and background selectors; any other skin gets the
        // default ones. onSkinChangeEvent repeats this choice when the skin changes.
        if (SkinManager.getCurSkinType().equals("daikuanyi")) {
            radioDk.setTextColor(getResources().getColorStateList(R.color.button_text_selector_red));
            radioDk.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg_red));
            radioBk.setTextColor(getResources().getColorStateList(R.color.button_text_selector_red));
            radioBk.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg_red));
            radioFw.setTextColor(getResources().getColorStateList(R.color.button_text_selector_red));
            radioFw.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg_red));
            radioQt.setTextColor(getResources().getColorStateList(R.color.button_text_selector_red));
            radioQt.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg_red));
            radioGz.setTextColor(getResources().getColorStateList(R.color.button_text_selector_red));
            radioGz.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg_red));
            radioTs.setTextColor(getResources().getColorStateList(R.color.button_text_selector_red));
            radioTs.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg_red));
            radioYh.setTextColor(getResources().getColorStateList(R.color.button_text_selector_red));
            radioYh.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg_red));
            radioQita.setTextColor(getResources().getColorStateList(R.color.button_text_selector_red));
            radioQita.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg_red));
        } else {
            radioDk.setTextColor(getResources().getColorStateList(R.color.button_text_selector));
            radioDk.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg));
            radioBk.setTextColor(getResources().getColorStateList(R.color.button_text_selector));
            radioBk.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg));
            radioFw.setTextColor(getResources().getColorStateList(R.color.button_text_selector));
            radioFw.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg));
            radioQt.setTextColor(getResources().getColorStateList(R.color.button_text_selector));
            radioQt.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg));
            radioGz.setTextColor(getResources().getColorStateList(R.color.button_text_selector));
            radioGz.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg));
            radioTs.setTextColor(getResources().getColorStateList(R.color.button_text_selector));
            radioTs.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg));
            radioYh.setTextColor(getResources().getColorStateList(R.color.button_text_selector));
            radioYh.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg));
            radioQita.setTextColor(getResources().getColorStateList(R.color.button_text_selector));
            radioQita.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg));
        }
    }

    /**
     * The retry button rebuilds the form only when AppConfig.networkState is above zero; at zero
     * or below it shows a busy toast and stays on the error view.
     */
    private void initErrorView(View rootView) {
        View buttonError = rootView.findViewById(R.id.view_error_bt);
        buttonError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    if (AppConfig.networkState <= 0) {
                        AppUtils.showToast(AdviceActivity.this, "网络繁忙,请稍后重试");
                    } else {
                        showCustomView();
                    }
                }
            }
        });
    }

    private void fetchData(final String groupKey) {
        ServiceApi.getKvGroups(groupKey).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<com.lzy.okgo.model.Response<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.showToast(AdviceActivity.this, "网络繁忙,请稍后重试");
                        Logger.error("AdviceActivity", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(com.lzy.okgo.model.Response<String> stringResponse) {
                        try {
                            JSONObject jsonObject = new JSONObject(stringResponse.body());
                            Logger.info("AdviceActivity", "json: " + jsonObject.toString());
                            if (!jsonObject.getString("errmsg").equals("ok")) {
                                AppUtils.showToast(AdviceActivity.this, jsonObject.getString("errmsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 提交按钮点击：校验输入后，有图片则先压缩上传，否则直接提交
     */
    @Override
    public void onMenuClick() {
        super.onMenuClick();
        if (selectedScene == -1) {
            AppUtils.showToast(this, "请选择问题发生的场景");
        } else if (selectedType == -1) {
            AppUtils.showToast(this, "请选择问题类型");
        } else if (TextUtils.isEmpty(contentEditText.getContentText())) {
            AppUtils.showToast(this, "请输入您的意见");
        } else if (!TextUtils.isEmpty(emailEditText.getText().toString().trim()) && !AppUtils.isValidEmail(emailEditText.getText().toString().trim())) {
            AppUtils.showToast(this, "邮箱格式错误");
        } else {
            // The photo list comes from the text field, not from selectedImagePaths. A null or
            // empty list takes the direct submit path.
            final List<String> images = contentEditText.getImages();
            if (images != null && images.size() > 0) {
                // The loading message stays up through compression and upload; uploadFiles
                // dismisses it on each outcome.
                showLoadingMessage(this, "上传中...");
                // Compression reads and writes files, so it runs on a plain worker thread; the
                // upload is also started from this thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Emptying the folder first makes sure that the listing below holds only
                        // this round's compressed copies.
                        FileUtils.clearDirectory(uploadPath);

                        for (String path : images) {

                            try {
                                // Each image is scaled to fit within 720 by 960 and saved as JPEG
                                // at quality 80 into uploadPath. An image that throws IOException
                                // is only logged, so it drops out of the upload while the others
                                // go on.
                                new id.zelory.compressor.Compressor(AdviceActivity.this)
                                    .setMaxWidth(720)
                                    .setMaxHeight(960)
                                    .setQuality(80)
                                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                    .setDestinationDirectoryPath(uploadPath)
                                    .compressToFile(new File(path));
                            } catch (java.io.IOException e) {
                                Logger.error("AdviceActivity", e.toString());
                            }
                        }
                        // The files to upload come from a listing of the folder, not from the
                        // input paths, and File.listFiles gives them in no fixed order.
                        File[] files = new File(uploadPath).listFiles();
                        StringBuilder builder = new StringBuilder();
                        // Joins the paths with commas and no trailing separator; e.g. two files
                        // give "a.jpg,b.jpg" and one file gives just its path.
                        for (int i = 0; i < files.length; i++) {
                            if (i != files.length - 1) {
                                builder.append(files[i].getPath() + ",");
                            } else {
                                builder.append(files[i].getPath());
                            }
                        }
                        uploadFiles(builder.toString());
                    }
                }).start();

            } else {
                submitAdvice(selectedSceneValue, selectedType + "", contentEditText.getContentText(), imageUrls, emailEditText.getText().toString().trim());
            }
        }
    }

    /**
     * Asks for camera plus storage read and write under REQUEST_CAMERA. When the system offers a
     * rationale, the library's rationale dialog is shown.
     */
    private void requestPermissions() {
        AndPermission.with(this)
                .requestCode(REQUEST_CAMERA)
                .permission(
                        "android.permission.CAMERA",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                )
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(AdviceActivity.this, rationale).show();
                    }
                })
                .callback(permissionListener)
                .start();
    }

    /**
     * Both outcomes check again whether all three permissions are now held. The picker popup opens
     * only if every one is granted, so a partial grant ends with the failure toast.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            if (requestCode == REQUEST_CAMERA) {
                if (AndPermission.hasPermission(AdviceActivity.this, "android.permission.CAMERA",
                        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    showImageSourceDialog();
                } else {
                    AppUtils.showToast(AdviceActivity.this, "权限申请失败,请在设置中打开获取位置权限");
                }
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            if (requestCode == REQUEST_CAMERA) {
                if (AndPermission.hasPermission(AdviceActivity.this, "android.permission.CAMERA",
                        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    showImageSourceDialog();
                } else {
                    AppUtils.showToast(AdviceActivity.this, "权限申请失败,请在设置中打开获取位置权限");
                }
            }
        }
    };

    /**
     * Lets the user choose between the camera and the gallery; each choice opens its ISNav screen,
     * and the result returns through onActivityResult.
     */
    private void showImageSourceDialog() {
        SelectPicPopup selectPicPopup = new SelectPicPopup(this);
        selectPicPopup.setSelectPicListener(new SelectPicPopup.SelectPicCallback() {
            @Override
            public void onCameraSelected() {
                openCamera();
            }

            @Override
            public void onPictureSelected() {
                openGallery();
            }
        });
        selectPicPopup.showPopupWindow();
    }

    /**
     * Multi-select gallery without an in-picker camera, cropping each image square at 200 by 200.
     * The limit is 11 minus the photos already attached, e.g. 3 attached allows up to 8 more.
     */
    private void openGallery() {
        ISListConfig config = new ISListConfig.Builder()
                .multiSelect(true)
                .rememberSelected(false)
                .title("图片")
                .titleColor(Color.WHITE)
                .titleBgColor(Color.parseColor("#3F51B5"))
                .allImagesText("所有图片")
                .needCrop(true)
                .cropSize(1, 1, 200, 200)
                .needCamera(false)
                .maxNum(11 - contentEditText.getPhotoSize())
                .build();
        com.yuyh.library.imgsel.ISNav.getInstance().toListActivity(this, config, REQUEST_PICK_IMAGES);
    }

    /**
     * Takes a single photo cropped square at 200 by 200; the path returns under REQUEST_CAMERA.
     */
    private void openCamera() {
        ISCameraConfig config = new ISCameraConfig.Builder()
                .needCrop(true) // 启用裁剪功能
                .cropSize(1, 1, 200, 200)
                .build();
        com.yuyh.library.imgsel.ISNav.getInstance().toCameraActivity(this, config, REQUEST_CAMERA);
    }

    /**
     * The gallery returns a list of paths under "result", and the camera returns a single path
     * under the same key. Either way the stored list is replaced, then handed to the text field.
     * Cancelled results or results without data change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGES && resultCode == RESULT_OK && data != null) {
            ArrayList<String> list = data.getStringArrayListExtra("result");
            selectedImagePaths.clear();
            selectedImagePaths.addAll(list);
            contentEditText.setPhoto(selectedImagePaths);
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("result");
            selectedImagePaths.clear();
            selectedImagePaths.add(path);
            contentEditText.setPhoto(selectedImagePaths);
        }
    }

    /**
     * Uploads the comma-joined local paths. On success, the returned file URLs become imageUrls
     * and the feedback is submitted. The callbacks can run off the main thread, so the toast in
     * onError and the final submit are posted with runOnUiThread.
     */
    private void uploadFiles(String paths) {
        UploadApi.uploadFiles(paths).execute(new StringCallback() {
            @Override
            public void uploadProgress(Progress progress) {
                Logger.info("AdviceActivity", "progress: " + progress.currentSize + " total: " + progress.totalSize);
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                String json = response.body();
                Logger.error("AdviceActivity", "onError: " + json);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showToast(AdviceActivity.this, "网络繁忙,请稍后重试");
                    }
                });
                dismissLoading();
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Logger.info("AdviceActivity", "json: " + jsonObject.toString());
                    if (jsonObject.getString("errmsg").equals("ok")) {
                        // The response's "content" is parsed as a FileData list. The URLs are
                        // joined with ";" and no trailing separator, e.g. two files give "u1;u2".
                        List<FileData> fileDataList = com.alibaba.fastjson.JSON.parseArray(jsonObject.getString("content"), FileData.class);
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < fileDataList.size(); i++) {
                            if (i != fileDataList.size() - 1) {
                                builder.append(fileDataList.get(i).getUrl() + ";");
                            } else {
                                builder.append(fileDataList.get(i).getUrl());
                            }
                        }
                        imageUrls = builder.toString();
                        Logger.info("AdviceActivity", "url: " + imageUrls);
                        dismissLoading();
                        // The compressed copies are removed once their URLs are known; the folder
                        // is also emptied again before the next upload.
                        FileUtils.clearDirectory(uploadPath);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Submits with the fields read at this moment, so edits made
                                // during the upload are included.
                                submitAdvice(selectedSceneValue, selectedType + "", contentEditText.getContentText(), imageUrls, emailEditText.getText().toString().trim());
                            }
                        });
                    } else {
                        // A reply other than "ok" ends the flow with the server's message as a
                        // toast; nothing is submitted.
                        dismissLoading();
                        AppUtils.showToast(AdviceActivity.this, jsonObject.getString("errmsg"));
                    }
                } catch (JSONException e1) {
                    // An unparsable reply only clears the loading message, so the user gets no
                    // toast.
                    dismissLoading();
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the report and handles the reply on the main thread. "ok" thanks the user and closes
     * the activity. Any other errmsg is shown as a toast, and a network error shows the busy
     * toast. A body that is not valid JSON is only printed, so the form stays open with no
     * message.
     */
    private void submitAdvice(String scence, String type, String content, String imgUrl, String email) {
        ServiceApi.addFeedback(scence, type, content, imgUrl, email)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<com.lzy.okgo.model.Response<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.showToast(AdviceActivity.this, "网络繁忙,请稍后重试");
                        Logger.error("AdviceActivity", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(com.lzy.okgo.model.Response<String> stringResponse) {
                        try {
                            JSONObject jsonObject = new JSONObject(stringResponse.body());
                            Logger.info("AdviceActivity", "json: " + jsonObject.toString());
                            if (jsonObject.getString("errmsg").equals("ok")) {
                                AppUtils.showToast(AdviceActivity.this, "感谢宝贵意见，我们会尽快回复！");
                                finish();
                            } else {
                                AppUtils.showToast(AdviceActivity.this, jsonObject.getString("errmsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 当软键盘弹起/关闭回调
     *
     * @see KeyBoardLinearLayout.OnSizeChangedListener
     */
    @Override
    public void onSizeChanged(int h, final int oldh, int w, int oldw) {
        // The scroll is posted 10 ms later so that it runs after the resized layout settles. The
        // target is the old height plus the email field's height plus 12. For example, oldh 800
        // with an email field 120 high scrolls to y 932.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!firstScroll) {
                    scrollView.scrollTo(0, oldh + emailEditText.getHeight() + 12);
                }
                firstScroll = false;
            }
        }, 10);

    }

    /**
     * EventBus subscriber that restyles the radio buttons from the new skin value. It uses the
     * same "daikuanyi" check and the same resources as initViews, after the base class has handled
     * the event.
     */
    @org.greenrobot.eventbus.Subscribe
    @Override
    public void onSkinChangeEvent(StringHolder2 event) {
        super.onSkinChangeEvent(event);
        if (event.getValue().equals("daikuanyi")) {
            radioDk.setTextColor(getResources().getColor(R.color.button_text_selector_red));
            radioDk.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg_red));
            radioBk.setTextColor(getResources().getColor(R.color.button_text_selector_red));
            radioBk.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg_red));
            radioFw.setTextColor(getResources().getColor(R.color.button_text_selector_red));
            radioFw.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg_red));
            radioQt.setTextColor(getResources().getColor(R.color.button_text_selector_red));
            radioQt.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg_red));
            radioGz.setTextColor(getResources().getColor(R.color.button_text_selector_red));
            radioGz.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg_red));
            radioTs.setTextColor(getResources().getColor(R.color.button_text_selector_red));
            radioTs.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg_red));
            radioYh.setTextColor(getResources().getColor(R.color.button_text_selector_red));
            radioYh.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg_red));
            radioQita.setTextColor(getResources().getColor(R.color.button_text_selector_red));
            radioQita.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg_red));
        } else {
            radioDk.setTextColor(getResources().getColor(R.color.button_text_selector));
            radioDk.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg));
            radioBk.setTextColor(getResources().getColor(R.color.button_text_selector));
            radioBk.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg));
            radioFw.setTextColor(getResources().getColor(R.color.button_text_selector));
            radioFw.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg));
            radioQt.setTextColor(getResources().getColor(R.color.button_text_selector));
            radioQt.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg));
            radioGz.setTextColor(getResources().getColor(R.color.button_text_selector));
            radioGz.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg));
            radioTs.setTextColor(getResources().getColor(R.color.button_text_selector));
            radioTs.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg));
            radioYh.setTextColor(getResources().getColor(R.color.button_text_selector));
            radioYh.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg));
            radioQita.setTextColor(getResources().getColor(R.color.button_text_selector));
            radioQita.setBackground(getResources().getDrawable(R.drawable.selector_view_radio_bt_bg));
        }
    }
}

/*
 * Lets the user write a goods description as HTML in a rich text editor, with bold, text colour
 * and inserted images, and hands that HTML back to the caller. initView wires the nav bar and the
 * three tool buttons, and initData sets up the editor, loads any HTML passed in "intent_string"
 * and keeps the description field in step with later edits. Album or camera images are uploaded
 * through QCloudController, and each returned address is inserted into the editor before the
 * chosen colour is applied again. Confirm blocks text with emoji and otherwise returns RESULT_OK
 * with the HTML under "intent_string". Back and the left icon only finish after the user confirms
 * in a dialog, and set no result.
 */
package mall.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.ViewGroup;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import com.norbenia.projectframe.callback.ValueCallback;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.ScreenUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.widget.CustomPopupWindow;

import com.welnetra.common.app.BaseContext;
import commonbase.utils.EmojiUtils;
import com.norbenia.projectframe.util.BitmapUtils;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.api.QCloudController;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.DialogHelper.ButtonType;
import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;

import java.util.LinkedList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import mall.R;
import mall.imageloader.ImageListActivity;
import mall.imageloader.ImageSelectCache;
import mall.ui.widget.ColorSelectView;
import mall.ui.widget.CustomRichEditor;

/**
 * <p>商品描述</p>
 */

public class DescriptionOfGoodsActivity extends BaseActivity {

    /**
     * Compressed paths from the latest album result. They are cleared and refilled each time, then
     * each one is uploaded.
     */
    private List<String> imagePaths = new LinkedList<>();
    /**
     * Built in initColorPopup during initData. Its seven colour buttons send their clicks to this
     * activity's onClick.
     */
    private CustomPopupWindow colorPopup;
    /**
     * Latest editor HTML, seeded from the intent and then set by the text-change listener registered in initData. It is what
     * the confirm button returns and what the emptiness checks read.
     */
    private String description = "";
    /**
     * Holds a colour resource id, not a resolved colour. uploadImage resolves it with
     * getColorValue so the chosen colour is applied again after each inserted image.
     */
    private int textColor = R.color.color_06;
    private CustomRichEditor editor;
    private ColorSelectView colorSelectView;
    private CheckBox boldCheckBox;

    @Override
    protected int setContentById() {
        return R.layout.activity_description_of_goods;
    }

    @Override
    protected void initView() {
        // Passes a maximum of five to the album picker before pickImage can launch it.
        ImageListActivity.setMaxCount(5);
        CommonNavBar navBar = viewUtils.getView(R.id.DescriptionOfGoods_NavBar);
        navBar.setIconTextAndTitle(R.drawable.select_btn_nav_back, getString(R.string.Common_Btn_Sure), getString(R.string.DescriptionOfGoods_01));
        navBar.setLeftRightTextColor(R.color.color_01);
        navBar.setOnNavBarClick(navBarAction -> {
            if (navBarAction == NavBarPosition.LEFT_FIRST) {
                showExitConfirm();
            } else if (navBarAction == NavBarPosition.RIGHT_TEXT) {
                // The check runs on the stored HTML. When it matches, the screen stays open and no
                // result is set.
                if (EmojiUtils.containsEmoji(description)) {
                    toast("不能含有表情或特殊字符");
                    return;
                }
                AndroidUtils.hideKeyboard(DescriptionOfGoodsActivity.this);
                Intent data = new Intent();
                data.putExtra("intent_string", description);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        editor = viewUtils.getView(R.id.DescriptionOfGoods_Editor);
        colorSelectView = viewUtils.getView(R.id.ColorSelectView);

        viewUtils.setOnClickListener(R.id.DescriptionOfGoods_addImage, this);
        viewUtils.setOnClickListener(R.id.DescriptionOfGoods_ColorSelect, this);
        viewUtils.setOnClickListener(R.id.DescriptionOfGoods_Bold, this);
        boldCheckBox = viewUtils.getView(R.id.checkbox);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initData() {
        // RichEditor runs its editing commands as JavaScript inside a WebView, so the editor does
        // not work without this setting.
        editor.getSettings().setJavaScriptEnabled(true);
        editor.setPadding(10, 10, 10, 10);
        editor.setEditorFontSize(16);
        editor.setPlaceholder(getString(R.string.DescriptionOfGoods_05));

        // Must run before any click on the colour button, because onClick calls showAtLocation on
        // colorPopup.
        initColorPopup();

        //编辑
        String description = getIntent().getStringExtra("intent_string");
        // The local variable shadows the field. The field is set only when the extra is non-empty,
        // otherwise it stays "".
        if (!TextUtils.isEmpty(description)) {
            editor.setHtml(description);
            this.description = description;
        }

        // Each change replaces the field with the editor's full HTML, so the field always holds
        // what confirm will return.
        editor.setOnTextChangeListener(text -> this.description = text);
        editor.setOnDecorationChangeListener((text, types) -> {
            // Only the first reported type is checked. For example, [BOLD, ITALIC] checks the box
            // while [ITALIC, BOLD] clears it.
            if (types != null && types.size() > 0 && types.get(0) == RichEditor.Type.BOLD) {
                boldCheckBox.setChecked(true);
            } else {
                boldCheckBox.setChecked(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.DescriptionOfGoods_addImage) { //添加图片
            pickImage();
        } else if (id == R.id.DescriptionOfGoods_ColorSelect) { //字体颜色
            // Anchored to the bottom of the root view and raised by 55 dp, converted to pixels for
            // this screen.
            colorPopup.showAtLocation(viewUtils.getItemView(), Gravity.BOTTOM, 0, ScreenUtils.dip2px(this, 55.0F));
        } else if (id == R.id.DescriptionOfGoods_Bold) { //字体加粗
            // When no text exists yet, the editor is focused first, as the colour and image paths
            // also do, before a formatting command is sent.
            if (TextUtils.isEmpty(description)) {
                editor.focusEditor();
            }
            editor.setBold();
            // The box is toggled here, and the decoration listener may then overwrite it with the
            // editor's reported state.
            boldCheckBox.setChecked(!boldCheckBox.isChecked());
        } else if (id == R.id.ColorSelect_01) {
            applyTextColor(R.color.color_06);
        } else if (id == R.id.ColorSelect_02) {
            applyTextColor(R.color.color_07);
        } else if (id == R.id.ColorSelect_03) {
            applyTextColor(R.color.color_08);
        } else if (id == R.id.ColorSelect_04) {
            applyTextColor(R.color.color_s_04);
        } else if (id == R.id.ColorSelect_05) {
            applyTextColor(R.color.color_s_05);
        } else if (id == R.id.ColorSelect_06) {
            applyTextColor(R.color.color_s_06);
        } else if (id == R.id.ColorSelect_07) {
            applyTextColor(R.color.color_01);
        }
    }

    @Override
    public void onBackPressed() {
        showExitConfirm();
    }

    /** 退出确认 */
    private void showExitConfirm() {
        // Only the RIGHT button finishes the screen. Any other choice leaves the editor open with
        // its content unchanged.
        DialogHelper.getInstance().showConfirm(this,
                getString(R.string.DescriptionOfGoods_02),
                getString(R.string.DescriptionOfGoods_03),
                getString(R.string.DescriptionOfGoods_04), false,
                button -> {
                    if (button == ButtonType.RIGHT) {
                        finish();
                    }
                });
    }

    private void pickImage() {
        // Index 0 opens the album picker with request code 4369, and index 1 starts the camera,
        // which reports errors as a toast. Other indices do nothing.
        DialogHelper.getInstance().showSelectDialog(this, getResources().getStringArray(R.array.ImageSelect), (ValueCallback<Integer>) index -> {
            if (index == 0) {
                startActivityForResult(new Intent(this, ImageListActivity.class), 4369);
            } else if (index == 1) {
                cameraPhoto(error -> toast(error.getMessage()));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4369) { //相册
                // Clearing first stops paths from an earlier pick from being uploaded again. Each
                // selected path is then replaced by its compressed copy.
                imagePaths.clear();
                for (String image : ImageSelectCache.selectedPaths) {
                    imagePaths.add(BitmapUtils.compressBitmap(image));
                }
                // The shared selection cache is emptied so the next album pick starts from
                // nothing.
                ImageSelectCache.selectedPaths.clear();
                // Each path gets its own upload call, and each success inserts its own image.
                for (String imagePath : imagePaths) {
                    uploadImage(imagePath);
                }
            } else if (requestCode == 65282) { //照相机
                // photoPath is resolved to a file path through ImageLoader. An empty result is
                // dropped by uploadImage.
                String imagePath = ImageLoader.getImagePath(BaseContext.instance, photoPath);
                uploadImage(imagePath);
            }
        }
    }

    /** 上传图片 */
    private void uploadImage(String imagePath) {
        // An empty path returns before the loading indicator is shown, so nothing needs closing.
        if (TextUtils.isEmpty(imagePath)) return;
        showLoding();
        QCloudController.getInstance().upload(imagePath, resultCode -> {
            // Loading is closed for every result code. On SUCCESS, the result's message carries
            // the uploaded image address, and the app name is used as the image's alt text.
            closeLoding();
            if (resultCode == ResultCode.SUCCESS) {
                LogUtils.log("图片地址：" + resultCode.getMessage());
                if (TextUtils.isEmpty(description)) {
                    editor.focusEditor();
                }
                editor.insertImage(resultCode.getMessage(), getResources().getString(R.string.app_name));
                // Applies the stored colour again after the image is inserted, so later typing
                // keeps the chosen colour.
                editor.setTextColor(getColorValue(textColor));
            } else if (resultCode == ResultCode.FAIL) {
                closeLoding();
                toast(getString(R.string.Image_upload_failure));
            }
        });
    }

    private void initColorPopup() {
        // The popup wraps its content and uses the PopUpWindowTheme style.
        colorPopup = new CustomPopupWindow(this, R.layout.pop_color_select, R.style.PopUpWindowTheme, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        colorPopup.getHolder().setOnClickListener(R.id.ColorSelect_01, this);
        colorPopup.getHolder().setOnClickListener(R.id.ColorSelect_02, this);
        colorPopup.getHolder().setOnClickListener(R.id.ColorSelect_03, this);
        colorPopup.getHolder().setOnClickListener(R.id.ColorSelect_04, this);
        colorPopup.getHolder().setOnClickListener(R.id.ColorSelect_05, this);
        colorPopup.getHolder().setOnClickListener(R.id.ColorSelect_06, this);
        colorPopup.getHolder().setOnClickListener(R.id.ColorSelect_07, this);
    }

    @SuppressWarnings("deprecation")
    private int getColorValue(int res) {
        // Context.getColor exists from API 23. Older versions fall back to the deprecated
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= 23) {
            return getColor(res);
        } else {
            return getResources().getColor(res);
        }
    }

    /**
     * Stores the resource id for later images, applies the resolved colour to the editor, updates
     * the colour indicator and closes the popup.
     */
    private void applyTextColor(int colorRes) {
        if (TextUtils.isEmpty(description)) {
            editor.focusEditor();
        }
        textColor = colorRes;
        editor.setTextColor(getColorValue(colorRes));
        colorSelectView.setColor(colorRes);
        colorPopup.dismiss();
    }
}

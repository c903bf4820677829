/*
 * Collects a feedback message with name, phone, email, content and an optional picture, then posts
 * it through Api.doSuggest. Picking a picture goes through BuildImageDialog, whose callback shows
 * a preview and also records the picture's path in imagePath. The submit button later reads that
 * field, so the attachment is whatever was picked last, or null if nothing was picked.
 */
package com.selmerix.union.my;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;

public class AdviseActivity extends FLActivity {

    private EditText editName;
    private EditText editPhone;
    private EditText editEmail;
    private EditText editContent;
    private TextView textAdd;
    private Button btnSub;
    private Button btnBack;
    private ImageView imageSub;

    /**
     * Stays null until the image dialog succeeds; a second pick replaces the first path.
     */
    private String imagePath = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 对应的layout资源文件
        setContentView(R.layout.activity_advise_view);

        // 第一步：连接UI变量
        linkUiVar();
        // 第二步：绑定事件监听
        bindListener();
        // 第三步：初始化UI
        ensureUi();
    }

    @Override
    public void linkUiVar() {
        editName = (EditText) findViewById(R.id.editName);
        editPhone = (EditText) findViewById(R.id.editPhone);
        editEmail = (EditText) findViewById(R.id.editEmail);
        editContent = (EditText) findViewById(R.id.editContent);
        textAdd = (TextView) findViewById(R.id.textAdd);
        btnSub = (Button) findViewById(R.id.btnSub);
        btnBack = (Button) findViewById(R.id.btnBack);
        imageSub = (ImageView) findViewById(R.id.imageSub);
    }

    @Override
    public void bindListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        textAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuildImageDialog(mContext, imageDialogCallback);
            }
        });

        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are only trimmed and never checked here, so empty strings are sent as
                // they are and any rejection comes back through callback.onFailure.
                String name = editName.getText().toString().trim();
                String phone = editPhone.getText().toString().trim();
                String email = editEmail.getText().toString().trim();
                String content = editContent.getText().toString().trim();
                showProgress("正在提交信息", "请稍候...");
                new Api(callback, mApp).doSuggest(name, phone, email, content, imagePath);
            }
        });
    }

    @Override
    public void ensureUi() {

    }

    CallBack imageDialogCallback = new CallBack() {
        @Override
        public void onSuccess(String response) {

            // The dialog hands the bitmap over as the callback's extra for the preview, while the
            // response string carries the path that will be uploaded.
            Bitmap bmp = (Bitmap) getExtra();
            imageSub.setImageBitmap(bmp);
            imagePath = response;
        }

    };

    CallBack callback = new CallBack() {
        @Override
        public void onSuccess(String response) {

            // The progress shown on submit is dismissed on both outcomes; success closes the form,
            // while failure keeps the entered text so the user can retry.
            dismissProgress();
            showMessage("提交建议成功！");
            AdviseActivity.this.finish();
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            dismissProgress();
            showMessage(message);
        }
    };
}

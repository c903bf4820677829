/*
 * Displays one feedback entry passed in as the Parcelable extra "advise", filling in its content,
 * creation time, attached image and reply. Everything is filled synchronously in ensureUi, with
 * the scroll view hidden at the start and shown again once every field is set.
 */
package com.selmerix.union.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmerix.union.R;
import com.selmerix.union.type.Advise;
import com.selmerix.union.utils.AsyncImageUtils;
import com.selmerix.union.widget.FLActivity;

/**
 * 意见详情界面
 */
public class AdviseViewActivity extends FLActivity {

    private EditText editName;
    private EditText editPhone;
    private EditText editEmail;
    private EditText editContent;
    private EditText editTime;
    private TextView textReply;
    private Button btnBack;
    private ImageView imageSub;

    /**
     * Read from the intent in ensureUi; the extra must be present, because its fields are read
     * without a null check.
     */
    Advise advise;
    ScrollView mScrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 对应的layout资源文件
        setContentView(R.layout.activity_advise_detail);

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
        editTime = (EditText) findViewById(R.id.editTime);
        textReply = (TextView) findViewById(R.id.textReply);
        btnBack = (Button) findViewById(R.id.btnBack);
        imageSub = (ImageView) findViewById(R.id.imageSub);
        mScrollView = (ScrollView) findViewById(R.id.mScrollView);
    }

    @Override
    public void bindListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    @Override
    public void ensureUi() {
        mScrollView.setVisibility(View.GONE);
        // The sender must have put an Advise under the key "advise"; any other Parcelable type
        // fails at this cast.
        advise = (Advise) getIntent().getParcelableExtra("advise");

        editContent.setText(advise.content);
        editTime.setText(advise.create_time);
        // A null or empty image string removes the picture view with GONE, so it takes no space.
        // Otherwise the image is loaded through AsyncImageUtils.
        if (advise.image != null && advise.image.length() > 0) {
            // 加载建议附带的图片
            AsyncImageUtils.setImage(imageSub, advise.image, R.drawable.default_img_bg);
        } else {
            imageSub.setVisibility(View.GONE);
        }
        // Null and empty replies are treated alike and show a fixed "not replied yet" text instead
        // of a blank area.
        if (advise.reply != null && advise.reply.length() > 0) {
            textReply.setText(advise.reply);
        } else {
            textReply.setText("暂未回复");
        }

        mScrollView.setVisibility(View.VISIBLE);
    }

}

/*
 * Shows a static about screen whose only behavior is a back button that closes it, after the base
 * activity's steps link the view, bind the listener and run an empty ensureUi.
 */
package com.selmerix.union.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selmerix.union.R;
import com.selmerix.union.widget.FLActivity;

/**
 * 关于我们界面
 */
public class AboutusActivity extends FLActivity {

    private Button btnBack;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 对应的layout资源文件
        setContentView(R.layout.activity_aboutus);

        // 第一步：连接UI变量
        linkUiVar();
        // 第二步：绑定事件监听
        bindListener();
        // 第三步：初始化UI
        ensureUi();
    }

    @Override
    public void linkUiVar() {
        btnBack = (Button) findViewById(R.id.btnBack);
    }

    @Override
    public void bindListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing removes this screen and returns to whichever activity opened it.
                mActivity.finish();
            }
        });
    }

    @Override
    public void ensureUi() {

    }
}

/*
 * Shows a pull-to-refresh feedback list whose loading is handled by AdviseListView, with a button
 * that opens AdviseActivity to write a new entry.
 */
package com.selmerix.union.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.union.R;
import com.selmerix.union.list.AdviseListView;
import com.selmerix.union.widget.FLActivity;

/**
 * 意见反馈界面
 */
public class AdviseListActivity extends FLActivity {

    private PullToRefreshListView listviewAdvise;
    private Button btnBack;
    private Button btnSub;
    /**
     * Created once in ensureUi and kept for the activity's lifetime so onResume can reuse it.
     */
    AdviseListView adviseListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 对应的layout资源文件
        setContentView(R.layout.activity_advise_list);

        // 第一步：连接UI变量
        linkUiVar();
        // 第二步：绑定事件监听
        bindListener();
        // 第三步：初始化UI
        ensureUi();
    }

    @Override
    public void linkUiVar() {
        listviewAdvise = (PullToRefreshListView) findViewById(R.id.listviewAdvise);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnSub = (Button) findViewById(R.id.btnSub);
    }

    @Override
    public void bindListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, AdviseActivity.class);
                // This activity stays on the stack, so finishing the form returns here and
                // triggers onResume.
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate always runs before the first onResume, so the list is refreshed on first
        // display as well as each time the user comes back from the form.
        if (adviseListView != null) {
            adviseListView.refresh();
        }
    }

    @Override
    public void ensureUi() {
        adviseListView = new AdviseListView(listviewAdvise, mActivity);
    }

}

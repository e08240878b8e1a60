/*
 * Confirms a service for an order: it reads order_id and store_id from the starting Intent and
 * hands both to OrderAddCommentActivity.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.R;

/**
 * 确认服务
 */
public class CommitServerActivity extends BaseFragmentActivity {
    private String order_id;
    private String store_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commitsever);
        initTopBarForLeft("确认服务");
        order_id = getIntent().getStringExtra("order_id");
        store_id = getIntent().getStringExtra("store_id");
    }
    /**
     * Takes a View so a layout onClick can call it; finishing removes this screen from the back
     * stack.
     */
    public void gotocomment(View view){
        Intent intent = new Intent(this, OrderAddCommentActivity.class);
        intent.putExtra("order_id", order_id);
        intent.putExtra("store_id",store_id);
        startActivity(intent);
        finish();
    }
}

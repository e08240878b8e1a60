/*
 * Lets the user choose personal or shop authentication for the shop_id passed in, then starts
 * PersonAuthActivity or ShopAuthActivity with that id. When either screen sets its static
 * isFinishChoose flag, the next onResume here clears both flags and closes this screen as well.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.R;

public class AuthChooseActivity extends BaseFragmentActivity {

    /**
     * Forwarded unchanged to whichever authentication screen the user picks.
     */
    private String shop_id;

    private Button choose_person_bt, choose_shop_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authchoose);
        shop_id = getIntent().getStringExtra("shop_id");
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both flags are cleared before finishing, so a later instance of this screen does not
        // close itself on its first resume.
        if (ShopAuthActivity.isFinishChoose || PersonAuthActivity.isFinishChoose) {
            ShopAuthActivity.isFinishChoose = false;
            PersonAuthActivity.isFinishChoose = false;
            finish();
        }
    }

    private void initView() {
        choose_person_bt = (Button) findViewById(R.id.choose_person_bt);
        choose_shop_bt = (Button) findViewById(R.id.choose_shop_bt);
    }

    private void initData() {
        initTopBarForLeft("店铺认证");

        choose_person_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AuthChooseActivity.this, PersonAuthActivity.class);
                intent.putExtra("shop_id", shop_id);
                startActivity(intent);
            }
        });

        choose_shop_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AuthChooseActivity.this, ShopAuthActivity.class);
                intent.putExtra("shop_id", shop_id);
                startActivity(intent);
            }
        });
    }
}

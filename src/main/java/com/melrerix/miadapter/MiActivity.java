/*
 * Shows a payment-method picker, writes the chosen type to MiAdapter through SwitchPayType, and
 * then closes. The layout and view ids are looked up through ResourceUtil by name. The radio
 * buttons start out matching MiAdapter.PayType. Tapping a pay image button checks its radio
 * button, and the group's change listener then records the type and finishes.
 */
package com.melrerix.miadapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melrerix.snake.util.ResourceUtil;

public class MiActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resource names passed here must match the layout and view names, since every id in
        // this screen is looked up from them.
        setContentView(ResourceUtil.getLayoutId(this, "snake_pay"));

        final int xmCheckBtnId = ResourceUtil.getId(this, "radiobutton_xiaomi");
        final int wcCheckBtnId = ResourceUtil.getId(this, "radiobutton_weixin");
        final int xmPayBtnId = ResourceUtil.getId(this, "snake_xiaomi_payment_btn");
        final int wxPayBtnId = ResourceUtil.getId(this, "snake_weixin_payment_btn");
        final int radioGroupId = ResourceUtil.getId(this, "select_payment_type");
        final int buttonBackId = ResourceUtil.getId(this, "btn_back");

        final RadioButton xmCheckBtn = findViewById(xmCheckBtnId);
        final RadioButton wcCheckBtn = findViewById(wcCheckBtnId);
        ImageButton xmPayBtn = findViewById(xmPayBtnId);
        ImageButton wxPayBtn = findViewById(wxPayBtnId);
        RadioGroup radioGroup = findViewById(radioGroupId);
        ImageView backBtn = findViewById(buttonBackId);

        // This runs before the group listener is attached, so presetting the check neither calls
        // SwitchPayType nor closes the screen. A PayType other than 0 or 1 leaves both buttons
        // unchecked.
        if (MiAdapter.PayType == 0) {
            xmCheckBtn.setChecked(true);
        } else if (MiAdapter.PayType == 1) {
            wcCheckBtn.setChecked(true);
        }

        xmPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("XiaoMi", "小米支付");
                // Checking the button fires the group listener, which saves the choice and
                // finishes; if it is already checked, setChecked changes nothing and the screen
                // stays open.
                xmCheckBtn.setChecked(true);
            }
        });

        wxPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("XiaoMi", "微信WAP支付");
                wcCheckBtn.setChecked(true);
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 0 and 1 are the only pay types this screen can set; an id that matches neither
                // button is ignored.
                if (checkedId == xmCheckBtnId) {
                    Log.d("XiaoMi", "选择小米支付方式");
                    MiAdapter.SwitchPayType(0);
                    MiActivity.this.finish();
                } else if (checkedId == wcCheckBtnId) {
                    Log.d("XiaoMi", "选择微信WAP支付方式");
                    MiAdapter.SwitchPayType(1);
                    MiActivity.this.finish();
                }
            }
        });

        // Back closes the screen without changing the pay type.
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("XiaoMi", "返回按钮点击");
                MiActivity.this.finish();
            }
        });
    }
}

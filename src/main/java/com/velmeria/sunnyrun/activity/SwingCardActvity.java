/*
 * Shows the swing-card layout, registers itself through setImageListener, and closes itself on a
 * right gesture after the base class has handled it.
 */
package com.velmeria.sunnyrun.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.wgwe.sunnyrun.R;

public class SwingCardActvity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_swing);
        setImageListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onGestureRight() {
        super.onGestureRight();
        finish();
    }

}

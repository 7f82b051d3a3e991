/*
 * Shows the user guide text through UserAgreementActivity's layout by overriding getTextId.
 */
package com.fenneto.out.lightcontrol.activity;

import com.fenneto.out.lightcontrol.R;

/**
 * 使用指南
 */
public class UserGuideActivity extends UserAgreementActivity {

    @Override
    protected int getTextId() {
        return R.string.user_guide_text;
    }
}

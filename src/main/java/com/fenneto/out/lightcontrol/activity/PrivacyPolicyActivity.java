/*
 * Shows the privacy policy text through UserAgreementActivity's layout by overriding getTextId.
 */
package com.fenneto.out.lightcontrol.activity;

import com.fenneto.out.lightcontrol.R;

/**
 * 隐私政策
 */
public class PrivacyPolicyActivity extends UserAgreementActivity {

    @Override
    protected int getTextId() {
        return R.string.privacy_policy_text;
    }
}

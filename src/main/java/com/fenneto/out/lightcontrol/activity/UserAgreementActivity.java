/*
 * Shows one text resource, with an up arrow that closes the screen; subclasses change only the
 * text by overriding getTextId, which onCreate reads once.
 */
package com.fenneto.out.lightcontrol.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.fenneto.out.lightcontrol.R;

/**
 * 用户协议; PrivacyPolicyActivity and UserGuideActivity show their own text the same way.
 */
public class UserAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_text);
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_text)).setText(getTextId());
    }

    /**
     * Default text; subclasses return their own string resource id.
     */
    protected int getTextId() {
        return R.string.user_agreement_text;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

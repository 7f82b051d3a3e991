/*
 * Guards the main screen behind a password. The login button hashes the typed text with
 * MD5Util.dmd5 and compares the result with a fixed hex digest. On a match it stores a true flag
 * under BaseUtil.KEY_LOGINE in the private "sp" preferences, opens MainActivity and finishes
 * itself; otherwise it shows a toast. Two underlined text views open the user agreement and
 * privacy policy pages.
 */
package com.fenneto.out.lightcontrol.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.utils.BaseUtil;
import com.fenneto.out.lightcontrol.utils.ClickUtils;
import com.fenneto.out.lightcontrol.utils.MD5Util;
import com.fenneto.out.lightcontrol.utils.SoftKeyboardUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private Button loginButton;

    private EditText paswEt;

    private TextView userAgreementsTextView;

    private TextView ppTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);

        // 取消返回键
        this.actionBar.setDisplayHomeAsUpEnabled(false);

        this.paswEt = findViewById(R.id.et_psw);
        this.userAgreementsTextView = findViewById(R.id.tv_user_agreement);
        this.ppTextView = findViewById(R.id.tv_privacy_policy);
        this.loginButton = findViewById(R.id.bt_login);
        this.loginButton.setOnClickListener(this);
        this.userAgreementsTextView.setOnClickListener(this);
        this.ppTextView.setOnClickListener(this);
       // 下划线
        this.userAgreementsTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.userAgreementsTextView.getPaint().setAntiAlias(true);//抗锯齿
        this.ppTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        this.ppTextView.getPaint().setAntiAlias(true);//抗锯齿

    }

    @Override
    public void onClick(View v) {
        // Ignores taps that ClickUtils reports as too quick after the previous one.
        if (ClickUtils.isFastClick()) {
            return;
        }

        // The keyboard is hidden before any of the three actions is handled.
        SoftKeyboardUtil.hideSoftKeyboard(this);
        if(v == this.loginButton){
            // equals is called on the constant, so this comparison cannot throw even if dmd5
            // returns null.
            if("eef3870efe8b9b670a60efb2ad60edd7".equals(MD5Util.dmd5(paswEt.getText().toString()))){

                SharedPreferences sharedPreference = getSharedPreferences("sp", Context.MODE_PRIVATE);
                SharedPreferences.Editor preferenceEdit = sharedPreference.edit();
                preferenceEdit.putBoolean(BaseUtil.KEY_LOGINE, true);
                // commit() writes synchronously, so the flag is stored before MainActivity starts.
                preferenceEdit.commit();

                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the login page from the back stack, so pressing Back in
                // MainActivity does not return here.
                finish();
            }else{
                Toast.makeText(LoginActivity.this, "Error passord" , Toast.LENGTH_SHORT).show();
            }

        }else if(v == this.userAgreementsTextView){
            startActivity(new Intent(this,UserAgreementActivity.class));
        }else if(v == this.ppTextView){
            startActivity(new Intent(this,PrivacyPolicyActivity.class));
        }

    }

}

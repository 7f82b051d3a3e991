/*
 * Menu screen for one node's data: three cards open the light-data, error-check and version
 * screens. Each passes on the same "deviceAddress" extra this screen received.
 */
package com.fenneto.out.lightcontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.utils.ClickUtils;

public class LightControlDataReadActivity extends BaseActivity implements View.OnClickListener {
    private CardView lightDataView;
    private CardView errorView;
    private CardView versionView;

    private int deviceAddress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_light_control_data_read);
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // Defaults to -1 when the extra is absent and is forwarded unchanged to the next screen.
        deviceAddress = i.getIntExtra("deviceAddress", -1);

        lightDataView = findViewById(R.id.view_light_data);
        errorView = findViewById(R.id.view_error);
        versionView = findViewById(R.id.view_version);


        lightDataView.setOnClickListener(this);

        errorView.setOnClickListener(this);

        versionView.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View view) {
        // Rapid repeat taps are ignored, so one tap opens only one screen.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.view_light_data) {
            Intent i = new Intent(this, DeviceDataActivity.class);
            i.putExtra("deviceAddress", deviceAddress);
            startActivity(i);
        } else if (view.getId() == R.id.view_error) {
            Intent i = new Intent(this, DeviceErrorCheckActivity.class);
            i.putExtra("deviceAddress", deviceAddress);
            startActivity(i);
        } else if (view.getId() == R.id.view_version) {
            Intent i = new Intent(this, DeviceVersionActivity.class);
            i.putExtra("deviceAddress", deviceAddress);
            startActivity(i);
        }
    }
}

/*
 * Read-only screen that shows the current mesh's network key and first app key as hex text in two
 * fields, filled once in onCreate; the home button closes it.
 */
package com.fenneto.out.lightcontrol.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import com.fenneto.out.lightcontrol.MeshApplication;
import com.fenneto.out.lightcontrol.R;
import com.telink.ble.mesh.util.Arrays;

public class MeshInfoActivity extends BaseActivity {
    private EditText netEt, akEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mesh_info);
        super.onCreate(savedInstanceState);
        this.netEt = findViewById(R.id.et_net_key);
        this.akEt = findViewById(R.id.et_app_key);
        netEt.setText(Arrays.bytesToHexString(MeshApplication.getInstance().getMeshInfo().networkKey, ""));
        // Only the first app key is shown; a null or empty key list leaves the field blank.
        akEt.setText(MeshApplication.getInstance().getMeshInfo().appKeyList == null || MeshApplication.getInstance().getMeshInfo().appKeyList.size() <= 0
                ? "" : Arrays.bytesToHexString(MeshApplication.getInstance().getMeshInfo().appKeyList.get(0).key, ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; the item is then still passed to the superclass.
        if (item.getItemId() == android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}

/*
 * Settings screen whose cards each open another screen. The export card is the exception: it
 * writes the current mesh data to a timestamped JSON file and shows the resulting path in a toast.
 * onCreate looks up the views, resolves the export directory once, and registers the activity as
 * the one click listener for every card. onClick then tells the cards apart by comparing the
 * clicked view with each stored field. A fast-click check runs before that dispatch, so rapid
 * repeated taps are dropped.
 */
package com.fenneto.out.lightcontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.fenneto.out.lightcontrol.MeshApplication;
import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.model.v2.json.MeshStorageService;
import com.fenneto.out.lightcontrol.utils.ActivityUtil;
import com.fenneto.out.lightcontrol.utils.ClickUtils;
import com.telink.ble.mesh.util.FileSystem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String SAVED_NAME = "mesh.json";
    private CardView groudpView;
    private CardView exportView;
    private CardView importView;
    private CardView meshView;
    private CardView userGuideView;
    private CardView userAgreementView;
    private CardView privacyPolicyView;
    private TextView versionView;
    private File exportDir;
    /**
     * The pattern gives a four-digit year, then two digits each for month, day, hour (00–23),
     * minute and second, fourteen digits in all. Two exports within the same second therefore
     * produce the same file name.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    private String savedPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when
        // BaseActivity.onCreate runs.
        this.setContentView(R.layout.activity_setting);
        super.onCreate(savedInstanceState);
        groudpView = findViewById(R.id.view_group);
        exportView = findViewById(R.id.view_export);
        importView = findViewById(R.id.view_import);
        meshView = findViewById(R.id.view_mesh_info);
        versionView = findViewById(R.id.tv_version);
        userGuideView = findViewById(R.id.view_user_guide);
        userAgreementView = findViewById(R.id.view_user_agreement);
        privacyPolicyView = findViewById(R.id.view_privacy_policy);


        // The directory is resolved once here and reused by every export click while the screen is
        // alive.
        exportDir = FileSystem.getSettingPath();

        groudpView.setOnClickListener(this);
        exportView.setOnClickListener(this);
        importView.setOnClickListener(this);
        meshView.setOnClickListener(this);
        userGuideView.setOnClickListener(this);
        userAgreementView.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);

        String ver = ActivityUtil.getVerName(this);
        // The version name is shown with a "V" prefix, so "1.2.3" displays as "V1.2.3".
        versionView.setText("V" + ver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item finishes the screen, but every item, this one included, is still
        // passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as too fast return before any view comparison, so a double
        // tap does not open a screen twice or export twice.
        if (ClickUtils.isFastClick())
            return;
        if (v == groudpView) {
            startActivity(new Intent(this, GroupEditActivity.class));
        } else if (v == exportView) {
            // The file name is "mesh" plus the fourteen-digit timestamp plus ".json", written into
            // the settings directory from the application's current mesh data.
            File saveFile = MeshStorageService.getInstance().exportMeshToJson(exportDir, "mesh"+sdf.format(new Date())+ ".json", MeshApplication.getInstance().getMeshInfo());
            savedPath = saveFile.getAbsolutePath();
            // The shared-storage prefix is stripped for display only:
            // "/storage/emulated/0/Download/a.json" is shown as "/Download/a.json", while
            // savedPath keeps the full path. Paths without that prefix are shown unchanged.
            String savedPathPath = "File exported: " + saveFile.getAbsolutePath().replace("/storage/emulated/0/","/");
            Toast.makeText(this, getResources().getText(R.string.export_success) + savedPathPath, Toast.LENGTH_SHORT).show();
        } else if (v == importView) {
            startActivity(new Intent(this, ImportMeshActivity.class));
        } else if (v == meshView) {
            startActivity(new Intent(this, MeshInfoActivity.class));
        } else if (v == userGuideView) {
            startActivity(new Intent(this, UserGuideActivity.class));
        } else if (v == userAgreementView) {
            startActivity(new Intent(this, UserAgreementActivity.class));
        } else if (v == privacyPolicyView) {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
        }
    }
}

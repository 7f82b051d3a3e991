/*
 * Lets the user pick a JSON mesh file and imports it into the running mesh. The path comes back
 * from FileSelectActivity through onActivityResult, which enables the import button. onClick then
 * reads the file, asks MeshStorageService to build a MeshInfo from it and the existing mesh, saves
 * the result and reloads the mesh service with it. Each failing step stops with a toast.
 */
package com.fenneto.out.lightcontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneto.out.lightcontrol.MeshApplication;
import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.model.v2.MeshInfo;
import com.fenneto.out.lightcontrol.model.v2.json.MeshStorageService;
import com.fenneto.out.lightcontrol.utils.ClickUtils;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.util.FileSystem;

import java.io.File;

/**
 * handle the json import
 */
public class ImportMeshActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Path returned by the file selector; it is null until a result arrives, which is why the
	 * import button starts disabled.
	 */
	private String mPath;
	private Button startButton;
	private TextView fileTextView;
	private static final int REQUEST_CODE_GET_FILE = 1;

	private int from = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_import_mesh);
        super.onCreate(savedInstanceState);

		startButton = findViewById(R.id.bt_import);
		fileTextView = findViewById(R.id.tv_file_path);
		startButton.setEnabled(false);
		startButton.setOnClickListener(this);
		fileTextView.setOnClickListener(this);
		from = this.getIntent().getIntExtra("from", 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (ClickUtils.isFastClick()) {
			return;
		}
		if (v == fileTextView) {
			// The selector is asked to offer only .json files, and its result comes back under
			// REQUEST_CODE_GET_FILE.
			startActivityForResult(new Intent(this, FileSelectActivity.class)
							.putExtra("com.telink.sig.mesh.FILE_SUFFIX", ".json"),
					REQUEST_CODE_GET_FILE);
		} else if (v == startButton) {
			if (mPath == null) {
				Toast.makeText(ImportMeshActivity.this, getResources().getText(R.string.tip_select_target_file), Toast.LENGTH_SHORT).show();
				return;
			}
			File jsonFile;
			jsonFile = new File(mPath);

			if (!jsonFile.exists()) {
				Toast.makeText(ImportMeshActivity.this, "file not exist", Toast.LENGTH_LONG).show();
				return;
			}

			String destJson = FileSystem.readString(jsonFile);
			MeshInfo meshInfoExisting = MeshApplication.getInstance().getMeshInfo();
			MeshInfo meshInfo = null;
			try {
				// Any exception thrown while importing is caught and treated like a null result,
				// so both cases end in the 'import failed' toast.
				meshInfo = MeshStorageService.getInstance().importExternal(destJson, meshInfoExisting);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (meshInfo == null) {
				Toast.makeText(ImportMeshActivity.this, "import failed", Toast.LENGTH_LONG).show();
				return;
			}
			// The imported data is stored first, and then the service is reloaded from the same
			// object.
			meshInfo.saveOrUpdate(this);

			// reload the mesh network with the imported data
			MeshService.getInstance().idle(true);
			// The service stays idle while the application mesh and the network configuration are
			// replaced, and online status is requested before it is released.
			MeshApplication.getInstance().setupMesh(meshInfo);
			MeshService.getInstance().setupMeshNetwork(meshInfo.convertToConfiguration());
			MeshService.getInstance().getOnlineStatus();
			MeshService.getInstance().idle(false);
			Toast.makeText(ImportMeshActivity.this, getResources().getText(R.string.tip_import_success_remark), Toast.LENGTH_LONG).show();
		}
	}

	public void pickFile() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		this.startActivityForResult(intent, REQUEST_CODE_GET_FILE);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick returns early, keeping any earlier path and the current button state.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case REQUEST_CODE_GET_FILE:
				// The chosen path is read from the 'path' extra of the result intent.
				mPath = data.getStringExtra("path");
				fileTextView.setText(mPath);
				startButton.setEnabled(true);
				break;
		}
	}
}

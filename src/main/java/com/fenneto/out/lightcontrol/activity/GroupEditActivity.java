/*
 * Shows the current mesh's groups in a vertical list through GroupAdapter and closes when the
 * toolbar home button is pressed.
 */
package com.fenneto.out.lightcontrol.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.MeshApplication;
import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.adapter.GroupAdapter;
import com.fenneto.out.lightcontrol.model.v2.GroupInfo;
import com.fenneto.out.lightcontrol.model.v2.MeshInfo;

import java.util.List;

public class GroupEditActivity extends BaseActivity {

	private List<GroupInfo> groups;
	private MeshInfo mesh;
	private RecyclerView groupRv;
	GroupAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_edit);
        super.onCreate(savedInstanceState);
		mesh = MeshApplication.getInstance().getMeshInfo();
		// The adapter gets the mesh object's own groups list, not a copy, so it shows exactly that
		// list's contents.
		groups = mesh.groups;

		mAdapter = new GroupAdapter(this, groups);
		groupRv = findViewById(R.id.rv_group);
		groupRv.setLayoutManager(new LinearLayoutManager(this));
		groupRv.setAdapter(mAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow finishes the activity, and the default menu handling still runs
		// afterwards.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}
}

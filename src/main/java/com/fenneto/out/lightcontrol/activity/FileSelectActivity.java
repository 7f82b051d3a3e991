/*
 * File picker that lists a folder's subfolders and its files ending with the given suffix, or all
 * files when no suffix is given, starting in the folder FileSystem.getSettingPath returns. Rows
 * come from two parallel lists, files and the adapter's labels, so a tapped position indexes both.
 * Tapping a folder relists it; tapping a file returns its absolute path as the "path" result and
 * closes the screen.
 */
package com.fenneto.out.lightcontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenneto.out.lightcontrol.R;
import com.telink.ble.mesh.util.FileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件选择: folders and the files with the suffix of "com.telink.sig.mesh.FILE_SUFFIX", starting in
 * the export folder; the chosen file's absolute path is returned in "path".
 */
public class FileSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private String suffix;
    /**
     * Same order as the adapter rows, with the parent folder at position 0 whenever there is one.
     */
    private List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_file_select);
        super.onCreate(savedInstanceState);
        suffix = getIntent().getStringExtra("com.telink.sig.mesh.FILE_SUFFIX");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.lv_files);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        showDir(FileSystem.getSettingPath());
    }

    private void showDir(File d) {
        actionBar.setSubtitle(d.getAbsolutePath());
        // Both lists are cleared together so they stay parallel.
        files.clear();
        adapter.clear();
        // ".." goes up to the parent folder
        if (d.getParentFile() != null) {
            files.add(d.getParentFile());
            adapter.add("..");
        }
        // listFiles returns null for an unreadable folder, which then shows only "..".
        File[] list = d.listFiles();
        if (list != null) {
            // File sorts by path name, so folders and files are interleaved alphabetically rather
            // than listing folders first.
            Arrays.sort(list);
            for (File f : list) {
                if (f.isDirectory()) {
                    files.add(f);
                    adapter.add(f.getName() + "/");
                } else if (suffix == null || f.getName().endsWith(suffix)) {
                    files.add(f);
                    adapter.add(f.getName());
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File f = files.get(position);
        if (f.isDirectory()) {
            showDir(f);
        } else {
            // Only the path is returned; the caller reads it from the "path" extra.
            setResult(RESULT_OK, new Intent().putExtra("path", f.getAbsolutePath()));
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Stand-in for the directory picker library, which no registry here serves: a plain folder
 * browser from external storage. Choosing a folder returns its path under
 * GET_DIRECTORY_FROM_RESULTS; back cancels.
 */
package com.macao.directorypicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

public class directoryPicker extends Activity {

    private static final String CHOOSE = "[ Choose this folder ]";
    private static final String UP = "..";

    private File current;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            String entry = adapter.getItem(position);
            if (CHOOSE.equals(entry)) {
                setResult(RESULT_OK, new Intent().putExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS), current.getAbsolutePath()));
                finish();
            } else {
                open(UP.equals(entry) ? current.getParentFile() : new File(current, entry));
            }
        });
        setContentView(list);
        open(Environment.getExternalStorageDirectory());
    }

    private void open(File folder) {
        current = folder;
        setTitle(folder.getAbsolutePath());
        adapter.clear();
        adapter.add(CHOOSE);
        if (folder.getParentFile() != null) {
            adapter.add(UP);
        }
        String[] names = folder.list((dir, name) -> new File(dir, name).isDirectory());
        if (names != null) {
            Arrays.sort(names);
            adapter.addAll(names);
        }
    }
}

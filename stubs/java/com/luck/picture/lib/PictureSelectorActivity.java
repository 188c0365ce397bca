// Stand-in for PictureSelector's picker screen: lists the image files under external storage DCIM/ and Pictures/ (newest first); up to max can be ticked; "确定" answers them, leaving otherwise answers onCancel.
package com.luck.picture.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PictureSelectorActivity extends Activity {

    static final String EXTRA_MAX_SELECT_NUM = "maxSelectNum";
    static OnResultCallbackListener<LocalMedia> listener;

    private final List<File> images = new ArrayList<>();
    private ListView listView;
    private Button okBtn;
    private int max;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra(EXTRA_MAX_SELECT_NUM, 9);
        // The list comes only from the files under DCIM and Pictures, unlike PictureSelector,
        // which queries MediaStore for the device's images.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<>();
        for (File f : images) {
            names.add(f.getName());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView empty = new TextView(this);
        empty.setText("没有图片");
        empty.setPadding(40, 40, 40, 40);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.getCheckedItemCount() > max) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(PictureSelectorActivity.this, "你最多可以选择" + max + "张图片", Toast.LENGTH_SHORT).show();
                }
                updateOk();
            }
        });
        okBtn = new Button(this);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<LocalMedia> result = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < images.size(); i++) {
                    if (checked.get(i)) {
                        result.add(new LocalMedia(images.get(i).getAbsolutePath()));
                    }
                }
                OnResultCallbackListener<LocalMedia> l = listener;
                listener = null;
                finish();
                if (l != null) {
                    l.onResult(result);
                }
            }
        });
        root.addView(empty);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(okBtn);
        listView.setEmptyView(empty);
        updateOk();
        setContentView(root);
    }

    private void updateOk() {
        int count = listView.getCheckedItemCount();
        okBtn.setText("确定(" + count + "/" + max + ")");
        okBtn.setEnabled(count > 0);
    }

    private void collect(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) {
                collect(f);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp")) {
                images.add(f);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed without "确定" (Back, or the screen went away).
        if (isFinishing() && listener != null) {
            OnResultCallbackListener<LocalMedia> l = listener;
            listener = null;
            l.onCancel();
        }
    }
}

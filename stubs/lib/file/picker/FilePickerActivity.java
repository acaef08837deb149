// Stand-in for the file picker's screen: lists the real folder (sub-folders first, then the files
// that match the filter); a folder opens, ".." goes up, and a file is returned as the result.
package lib.file.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class FilePickerActivity extends Activity {
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private Pattern filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(FilePicker.EXTRA_TITLE);
        if (title != null) setTitle(title);
        String pattern = getIntent().getStringExtra(FilePicker.EXTRA_FILTER);
        filter = pattern != null ? Pattern.compile(pattern) : null;
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(entries.get(position)));
        setContentView(list);
        show(new File(getIntent().getStringExtra(FilePicker.EXTRA_PATH)));
    }

    private void open(File file) {
        if (file.isDirectory()) {
            show(file);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(FilePicker.RESULT_FILE_PATH, file.getPath()));
        finish();
    }

    private void show(File folder) {
        entries.clear();
        adapter.clear();
        if (folder.getParentFile() != null) {
            entries.add(folder.getParentFile());
            adapter.add("..");
        }
        File[] files = folder.listFiles();
        if (files == null) files = new File[0];
        Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        for (File file : files) {
            if (file.isHidden() || (!file.isDirectory() && filter != null && !filter.matcher(file.getName()).matches())) continue;
            entries.add(file);
            adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
    }
}

// Stand-in for the file picker library (lib.file.picker, served by no registry here): a builder
// that opens FilePickerActivity on a folder; the chosen file's path comes back in the result
// extra "result_file_path".
package lib.file.picker;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.regex.Pattern;

public class FilePicker {
    static final String EXTRA_PATH = "path";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_FILTER = "filter";
    public static final String RESULT_FILE_PATH = "result_file_path";

    private Activity activity;
    private Fragment fragment;
    private String title;
    private String path;
    private Pattern filter;
    private int requestCode;

    public FilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public FilePicker withFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public FilePicker withTitle(String title) {
        this.title = title;
        return this;
    }

    public FilePicker withPath(String path) {
        this.path = path;
        return this;
    }

    public FilePicker withFilter(Pattern filter) {
        this.filter = filter;
        return this;
    }

    public FilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public void start() {
        Activity from = fragment != null ? fragment.requireActivity() : activity;
        Intent intent = new Intent(from, FilePickerActivity.class)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_PATH, path != null ? path : from.getExternalFilesDir(null).getPath())
                .putExtra(EXTRA_FILTER, filter != null ? filter.pattern() : null);
        if (fragment != null) fragment.startActivityForResult(intent, requestCode);
        else activity.startActivityForResult(intent, requestCode);
    }
}

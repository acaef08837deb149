/*
 * Binds AnkiFile items to rows showing file name, deck name, a formatted notes count and a
 * formatted directory size. Rows are recycled through a view holder kept in the row's tag, so the
 * child lookups run only when a row is first inflated. Each row's delete icon carries its list
 * position as a tag. A click reads that position back and hands it to the OnFileDeleteListener
 * given to the constructor, which does the actual removal.
 */
package com.talleza.app.leitner_box.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.anki.AnkiFile;

import java.util.ArrayList;

public class AnkiFileListAdapter extends ArrayAdapter<AnkiFile> {

    private final Context context;
    /**
     * May be null; onDeleteClicked then ignores clicks on the delete icon.
     */
    private final OnFileDeleteListener deleteListener;

    public AnkiFileListAdapter(Context context, ArrayList<AnkiFile> values, OnFileDeleteListener listener) {
        super(context, R.layout.adapter_anki_file_row, values);
        this.context = context;
        this.deleteListener = listener;
    }

    /**
     * Receives the adapter position of the row whose delete icon was tapped, not an id of the
     * file.
     */
    public interface OnFileDeleteListener {
        void onDelete(int position);
    }

    /**
     * Child views of one row, cached in the row's tag so a recycled row skips the findViewById
     * calls.
     */
    private static class AnkiFileViewHolder {
        private TextView txtFileName;
        private TextView txtDeckName;
        private TextView txtNotesNumber;
        private TextView txtDirSize;
        private ImageView imgDelete;
    }

    /**
     * The tag was stored as a boxed Integer in getView, so this cast matches what was put there.
     */
    private void onDeleteClicked(View view) {
        if (deleteListener != null) {
            deleteListener.onDelete((Integer) view.getTag());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AnkiFileViewHolder viewHolder;

        // A null convertView means there is no recycled row to reuse, so a new one is inflated and
        // its holder is built once.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.adapter_anki_file_row, parent, false);
            viewHolder = new AnkiFileViewHolder();
            viewHolder.txtFileName = convertView.findViewById(R.id.txt_anki_file_name);
            viewHolder.txtDeckName = convertView.findViewById(R.id.txt_deck_name);
            viewHolder.txtNotesNumber = convertView.findViewById(R.id.txt_notes_number);
            viewHolder.txtDirSize = convertView.findViewById(R.id.txt_dir_size);
            viewHolder.imgDelete = convertView.findViewById(R.id.img_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AnkiFileViewHolder) convertView.getTag();
        }

        AnkiFile ankiFile = getItem(position);

        viewHolder.txtFileName.setText(ankiFile.getFileName());
        viewHolder.txtDeckName.setText(ankiFile.getDeckName());
        // The notes count is inserted into the notes_number format string rather than shown as a
        // bare number.
        viewHolder.txtNotesNumber.setText(context.getResources().getString(R.string.notes_number, ankiFile.getNotesNum()));
        viewHolder.txtDirSize.setText(FormatUtils.formatFileSize(ankiFile.getDirSize()));

        // Reset on every bind because a recycled icon would otherwise still report the position of
        // the item it showed before.
        viewHolder.imgDelete.setTag(position);
        viewHolder.imgDelete.setOnClickListener(view -> onDeleteClicked(view));

        return convertView;
    }

}

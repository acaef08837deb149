/*
 * Shows a list of file name strings, one row each with a delete icon. Rows reuse a holder kept in
 * the row tag. The delete icon carries the row position as its tag, and a click hands that
 * position to the OnItemDeleteListener given to the constructor, which does the removal.
 */
package com.talleza.app.leitner_box.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleza.app.leitner_box.R;

import java.util.ArrayList;

public class CsvFileListAdapter extends ArrayAdapter<String> {

    private Context context;
    ArrayList<String> fileNames;
    /**
     * May be null; clicks on the delete icon are then ignored.
     */
    private OnItemDeleteListener deleteListener = null;

    public CsvFileListAdapter(Context context, ArrayList<String> fileNames, OnItemDeleteListener listener) {
        super(context, R.layout.adapter_csvfile_row, fileNames);
        this.context = context;
        this.fileNames = fileNames;
        this.deleteListener = listener;
    }

    static class CsvFileViewHolder {
        public TextView txtFileName;
        public ImageView imgDelete;
    }

    /**
     * Receives the adapter position of the tapped row, not the file name.
     */
    public interface OnItemDeleteListener {
        void onDelete(int position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CsvFileListAdapter.CsvFileViewHolder viewHolder;

        if (convertView == null) {
            // The context must be an Activity, because the inflater is taken from it through this
            // cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.adapter_csvfile_row, parent, false);

            viewHolder = new CsvFileListAdapter.CsvFileViewHolder();
            viewHolder.txtFileName = convertView.findViewById(R.id.txt_csvfile_name);
            viewHolder.imgDelete = convertView.findViewById(R.id.img_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CsvFileListAdapter.CsvFileViewHolder) convertView.getTag();
        }

        final String fileName = getItem(position);

        viewHolder.txtFileName.setText(fileName);
        // Set on every bind so a recycled icon reports the row it now shows; the int cast below
        // unboxes the Integer stored here.
        viewHolder.imgDelete.setTag(position);
        viewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteListener != null) {
                    deleteListener.onDelete((int) view.getTag());
                }
            }
        });

        return convertView;
    }

}

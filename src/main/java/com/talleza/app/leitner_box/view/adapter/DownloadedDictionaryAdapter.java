/*
 * Shows downloaded dictionaries as rows with a title, a radio button and a delete icon, keeping a
 * single selected row index that both radio taps and setSelectedPosition update. The default
 * dictionary's id is read once from preferences when the adapter is built. The row whose stored id
 * matches it gets a greyed delete icon with no click handler, while every other row forwards
 * delete taps to the registered listener. getPosition finds a dictionary by its code rather than
 * by object identity.
 */
package com.talleza.app.leitner_box.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.dictionary.DictionaryInfo;

import java.util.List;

public class DownloadedDictionaryAdapter extends ArrayAdapter<DictionaryInfo> {
    private Context context;
    private List<DictionaryInfo> dictionaries;
    /**
     * selectedPosition starts at 0, so the first row shows as checked until a caller or a tap
     * changes it; defaultDictionaryId is -1 when no default is stored.
     */
    private int selectedPosition = 0, defaultDictionaryId;
    private DictionaryDeleteListener deleteListener;

    public DownloadedDictionaryAdapter(Context context, List<DictionaryInfo> dictionaries) {
        super(context, 0, dictionaries);
        this.context = context;
        this.dictionaries = dictionaries;

        // Read only here, so a later change to the stored default is not seen until a new adapter
        // is built.
        this.defaultDictionaryId = G.prefs.getInt("DEFAULT_DICTIONARY_ID", -1);
    }

    @Override
    public int getPosition(DictionaryInfo dictionary) {
        // Scans the whole list and keeps the last index whose code equals the given code; with
        // codes [a, b, a] and code a the result is 2, and it stays -1 when nothing matches.
        int position = -1;
        for (int i = 0; i < dictionaries.size(); i++) {
            if (dictionaries.get(i).getCode().equals(dictionary.getCode())) position = i;
        }
        return position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setDeleteListener(DictionaryDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Redraws every row, because each row's checked state is derived from selectedPosition
        // when it is bound.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final DictionaryInfo dictionary = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_downloaded_dics_row, parent, false);
        }
        // Lookup view for data population
        TextView dictionaryName = convertView.findViewById(R.id.txt_dic_name);
        RadioButton radioButton = convertView.findViewById(R.id.radioButton);
        ImageView deleteImage = convertView.findViewById(R.id.img_delete_dic);

        // Populate the data into the template view using the data object
        dictionaryName.setText(dictionary.getTitle());
        radioButton.setChecked(position == selectedPosition);
        // The row index is stored on the button so the click handler reads the index of the row
        // this recycled view now shows.
        radioButton.setTag(position);
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = (int) v.getTag();
                // Rebinding all rows is what clears the radio button on the previously selected
                // row.
                notifyDataSetChanged();
            }
        });
        if (dictionary.getStoredId() == defaultDictionaryId) {
            deleteImage.setColorFilter(ContextCompat.getColor(context, R.color.iconDisabled));
            // Clearing the listener stops a recycled view that last showed a deletable row from
            // still firing deletes.
            deleteImage.setOnClickListener(null);
        } else {
            deleteImage.setColorFilter(ContextCompat.getColor(context, R.color.iconActivated));
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener must be set through setDeleteListener before any non-default
                    // row's icon is tapped.
                    deleteListener.onDelete(dictionary);
                }
            });
        }
        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Receives the dictionary of a tapped row; it is never called for the default dictionary's
     * row.
     */
    public interface DictionaryDeleteListener {
        public void onDelete(DictionaryInfo dictionary);
    }
}

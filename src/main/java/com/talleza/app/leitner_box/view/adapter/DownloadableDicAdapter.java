/*
 * Shows each DictionaryInfo as a row with its title, word count label and file size label,
 * inflating a new row only when none is recycled.
 */
package com.talleza.app.leitner_box.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.dictionary.DictionaryInfo;

import java.util.List;

public class DownloadableDicAdapter extends ArrayAdapter<DictionaryInfo> {

    public DownloadableDicAdapter(Context context, List<DictionaryInfo> dictionaries) {
        // Resource id 0 because getView inflates adapter_downloadable_dics_row itself and never
        // uses ArrayAdapter's default row.
        super(context, 0, dictionaries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DictionaryInfo dictionary = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_downloadable_dics_row, parent, false);
        }
        // There is no view holder, so these three lookups run on every bind, whether the row is
        // new or recycled.
        TextView txtDicName = convertView.findViewById(R.id.txt_dic_name);
        TextView txtWordsCount = convertView.findViewById(R.id.txt_words_count);
        TextView txtDicSize = convertView.findViewById(R.id.txt_dic_size);

        txtDicName.setText(dictionary.getTitle());
        txtWordsCount.setText(dictionary.getWordCountLabel());
        txtDicSize.setText(dictionary.getFileSizeLabel());

        return convertView;
    }

}

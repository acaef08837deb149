/*
 * Shows OptionItem entries as selectable rows with the label and value stripped of HTML and a
 * checkbox. The checkbox writes its state into the item through setSelected, so the words list
 * holds the selection for the caller. Items whose inBox flag is set get a marker icon, disabled
 * text colour and a locked checkbox. getView reads the words list directly rather than through
 * getItem.
 */
package com.talleza.app.leitner_box.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.dictionary.OptionItem;

import java.util.List;

public class WordListAdapter extends ArrayAdapter<OptionItem> {

    private final Activity activity;
    /**
     * The same list given to ArrayAdapter; getView indexes it directly, so it must stay the same
     * object as the adapter's data.
     */
    private final List<OptionItem> words;

    public WordListAdapter(Activity activity, List<OptionItem> words) {
        super(activity, R.layout.adapter_word_row, words);
        this.activity = activity;
        this.words = words;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.adapter_word_row, null);
            final WordViewHolder holder = new WordViewHolder();
            holder.txtWord = view.findViewById(R.id.txt_word);
            holder.txtWordMeaning = view.findViewById(R.id.txt_word_meaning);
            holder.imgAdded = view.findViewById(R.id.img_is_added);
            holder.chkWordAdd = view.findViewById(R.id.chk_word_add);
            // Attached once per inflated row; the listener resolves its item through the checkbox
            // tag, so it follows the row when it is recycled.
            holder.chkWordAdd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    OptionItem element = (OptionItem) holder.chkWordAdd.getTag();
                    element.setSelected(buttonView.isChecked());
                }

            });
            view.setTag(holder);
            holder.chkWordAdd.setTag(words.get(position));
        } else {
            WordViewHolder viewHolder = (WordViewHolder) view.getTag();
            // Retagged before setChecked below, because setChecked fires the listener on a state
            // change and the write must land in the item now shown.
            viewHolder.chkWordAdd.setTag(words.get(position));
        }

        WordViewHolder holder = (WordViewHolder) view.getTag();
        holder.txtWord.setText(FormatUtils.stripHtmlTags(words.get(position).getLabel()));
        holder.txtWordMeaning.setText(FormatUtils.stripHtmlTags(words.get(position).getValue()));
        holder.chkWordAdd.setChecked(words.get(position).isSelected());
        // inBox is read as a field; such items keep their marker and cannot be toggled.
        if (words.get(position).inBox) {
            holder.imgAdded.setVisibility(View.VISIBLE);
            holder.txtWord.setTextColor(ContextCompat.getColor(activity, R.color.textColorDisabled));
            holder.chkWordAdd.setEnabled(false);
        } else {
            // Restores the visible icon space, primary colour and enabled checkbox, because the
            // row may be recycled from an in-box item.
            holder.imgAdded.setVisibility(View.INVISIBLE);
            holder.txtWord.setTextColor(ContextCompat.getColor(activity, R.color.textColorPrimary));
            holder.chkWordAdd.setEnabled(true);
        }
        return view;
    }

    static class WordViewHolder {
        protected TextView txtWord;
        protected TextView txtWordMeaning;
        protected ImageView imgAdded;
        protected CheckBox chkWordAdd;
    }
}

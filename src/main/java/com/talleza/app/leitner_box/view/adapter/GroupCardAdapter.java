/*
 * Shows ReviewState items as selectable rows. Each row has front and back text stripped of HTML,
 * image and audio icons shown only when the item has them, and a checkbox. The checkbox writes its
 * state straight into the item through setSelected, so the item list itself holds the selection
 * for the caller to read. Items already in the box get a marker icon, disabled text colour and a
 * checkbox that cannot be changed.
 */
package com.talleza.app.leitner_box.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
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
import com.talleza.app.leitner_box.dictionary.ReviewState;

import java.util.List;

public class GroupCardAdapter extends ArrayAdapter<ReviewState> {

    private final Activity activity;
    /**
     * Taken once from the activity and reused for every row.
     */
    private LayoutInflater inflater;

    public GroupCardAdapter(Activity activity, List<ReviewState> items) {
        super(activity, R.layout.adapter_card_group_row, items);
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            view = inflater.inflate(R.layout.adapter_card_group_row, parent, false);
            final GroupCardViewHolder holder = new GroupCardViewHolder();
            holder.txtCardFront = view.findViewById(R.id.txt_card_front);
            holder.txtCardBack = view.findViewById(R.id.txt_card_back);
            holder.imgImageFront = view.findViewById(R.id.img_image_front);
            holder.imgImageBack = view.findViewById(R.id.img_image_back);
            holder.imgAudioFront = view.findViewById(R.id.img_audio_front);
            holder.imgAudioBack = view.findViewById(R.id.img_audio_back);
            holder.imgIsAdded = view.findViewById(R.id.img_is_added);
            holder.chkCardAdd = view.findViewById(R.id.chk_card_add);
            // Attached once per inflated row; the listener finds its item through the checkbox
            // tag, so it keeps working after the row is recycled for another item.
            holder.chkCardAdd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ReviewState element = (ReviewState) holder.chkCardAdd.getTag();
                    element.setSelected(buttonView.isChecked());
                }

            });
            view.setTag(holder);
            holder.chkCardAdd.setTag(getItem(position));
        } else {
            GroupCardViewHolder viewHolder = (GroupCardViewHolder) view.getTag();
            // Retagging before setChecked below matters. setChecked fires the listener when the
            // state changes, and the listener must write into the item now shown, not the one the
            // row held before.
            viewHolder.chkCardAdd.setTag(getItem(position));
        }

        GroupCardViewHolder holder = (GroupCardViewHolder) view.getTag();
        ReviewState currentItem = getItem(position);
        holder.txtCardFront.setText(FormatUtils.stripHtmlTags(currentItem.getWord()));
        holder.txtCardBack.setText(FormatUtils.stripHtmlTags(currentItem.getMeaning()));
        holder.imgImageFront.setVisibility(currentItem.hasFrontImage() ? View.VISIBLE : View.GONE);
        holder.imgImageBack.setVisibility(currentItem.hasBackImage() ? View.VISIBLE : View.GONE);
        holder.imgAudioFront.setVisibility(currentItem.hasFrontAudio() ? View.VISIBLE : View.GONE);
        holder.imgAudioBack.setVisibility(currentItem.hasBackAudio() ? View.VISIBLE : View.GONE);
        // The tag already points at currentItem, so any listener call here just writes the item's
        // own value back.
        holder.chkCardAdd.setChecked(currentItem.isSelected());
        // The else branch restores the marker, colour and checkbox, because the row may be
        // recycled from an in-box item.
        if (currentItem.isInBox()) {
            holder.imgIsAdded.setVisibility(View.VISIBLE);
            holder.txtCardFront.setTextColor(ContextCompat.getColor(activity, R.color.textColorDisabled));
            holder.chkCardAdd.setEnabled(false);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so rows keep the same layout
            // either way.
            holder.imgIsAdded.setVisibility(View.INVISIBLE);
            holder.txtCardFront.setTextColor(ContextCompat.getColor(activity, R.color.textColorPrimary));
            holder.chkCardAdd.setEnabled(true);
        }
        return view;
    }

    private static class GroupCardViewHolder {
        private TextView txtCardFront;
        private TextView txtCardBack;
        private ImageView imgImageFront;
        private ImageView imgImageBack;
        private ImageView imgAudioFront;
        private ImageView imgAudioBack;
        private ImageView imgIsAdded;
        private CheckBox chkCardAdd;
    }
}

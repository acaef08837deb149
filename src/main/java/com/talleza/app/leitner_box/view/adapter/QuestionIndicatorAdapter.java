/*
 * Shows one numbered indicator per quiz question, each taking its background drawable from its
 * indicator model. selectQuestion clears the selected flag on all indicators and sets it on one,
 * and setAnswerState changes one indicator's state. Both then redraw every item so the new
 * drawables appear. Taps go to an optional listener with the tapped position.
 */
package com.talleza.app.leitner_box.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.dictionary.QuestionIndicator;

import java.util.List;

public class QuestionIndicatorAdapter extends RecyclerView.Adapter<QuestionIndicatorAdapter.IndicatorViewHolder> {
    private LayoutInflater inflater;
    private List<QuestionIndicator> indicators;
    private IndicatorClickListener listener;

    public QuestionIndicatorAdapter(Context context, List<QuestionIndicator> indicators) {
        inflater = LayoutInflater.from(context);
        this.indicators = indicators;
    }

    @Override
    public void onBindViewHolder(QuestionIndicatorAdapter.IndicatorViewHolder holder, int position) {
        // The drawable comes from the model, so changes made through selectQuestion and
        // setAnswerState appear once items are rebound.
        holder.indicatorView.setBackgroundResource(indicators.get(position).getDrawableRes());
        // Labels are 1-based: position 0 shows "1", passed through StringUtils.reshape.
        holder.indicatorView.setText(StringUtils.reshape("" + (position + 1)));
    }

    @Override
    public IndicatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_quiz_question_indicator_col, parent, false);
        return new IndicatorViewHolder(view);
    }

    /**
     * Leaves exactly one indicator selected; newPos must be a valid index, or get throws
     * IndexOutOfBoundsException after all flags were already cleared.
     */
    public void selectQuestion(int newPos) {
        for (QuestionIndicator indicator : indicators)
            indicator.setSelected(false);

        indicators.get(newPos).setSelected(true);
        notifyDataSetChanged();
    }

    /**
     * index must be in range; only that indicator's state changes, but every item is redrawn.
     */
    public void setAnswerState(int index, QuestionIndicator.AnswerState answerState) {
        indicators.get(index).setState(answerState);
        notifyDataSetChanged();
    }

    public void setOnIndicatorClickListener(IndicatorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return indicators.size();
    }

    public interface IndicatorClickListener {
        public void onIndicatorClick(View indicator, int position);
    }

    public class IndicatorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView indicatorView;

        IndicatorViewHolder(View itemView) {
            super(itemView);
            indicatorView = itemView.findViewById(R.id.txt_question_indicator);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it matches the item currently bound to this
            // holder.
            if (listener != null) listener.onIndicatorClick(v, getAdapterPosition());
        }
    }
}

// Stand-in for the pinned-header list (za.co.immedia.pinnedheaderlistview): a ListView of a
// SectionedBaseAdapter whose current section's header stays drawn at the top while its items
// scroll under it; taps report the section and the position in it.
package za.co.immedia.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {
    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
    }

    private SectionedBaseAdapter sections;
    private View pinnedHeader;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        sections = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        super.setAdapter(adapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        super.setOnItemClickListener((parent, view, flatPosition, id) -> {
            int[] at = sections.locate(flatPosition);
            if (at[1] < 0) listener.onSectionClick(parent, view, at[0], id);
            else listener.onItemClick(parent, view, at[0], at[1], id);
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (sections == null || getChildCount() == 0 || sections.getSectionCount() == 0) return;
        int section = sections.locate(getFirstVisiblePosition())[0];
        if (section < 0) return;
        pinnedHeader = sections.getSectionHeaderView(section, pinnedHeader, this);
        // The current section's header is always drawn flat at the top on every frame. Unlike the
        // library, it is not pushed up as the next section's header scrolls in beneath it.
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedHeader.layout(0, 0, getWidth(), pinnedHeader.getMeasuredHeight());
        pinnedHeader.draw(canvas);
    }
}

// Stand-in for the pinned-header list's adapter (za.co.immedia.pinnedheaderlistview, served by no
// registry here): sections, each a header row followed by its item rows, in one flat list.
package za.co.immedia.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionedBaseAdapter extends BaseAdapter {
    private static final int HEADER = 0, ITEM = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) count += getCountForSection(section) + 1;
        return count;
    }

    /** {section, position in it}; the position is -1 for the section's header. */
    public int[] locate(int flatPosition) {
        for (int section = 0; section < getSectionCount(); section++) {
            int size = getCountForSection(section) + 1;
            if (flatPosition < size) return new int[]{section, flatPosition - 1};
            flatPosition -= size;
        }
        return new int[]{-1, -1};
    }

    public boolean isSectionHeader(int flatPosition) {
        return locate(flatPosition)[1] == -1;
    }

    @Override
    public Object getItem(int flatPosition) {
        int[] at = locate(flatPosition);
        return at[1] < 0 ? null : getItem(at[0], at[1]);
    }

    @Override
    public long getItemId(int flatPosition) {
        int[] at = locate(flatPosition);
        return at[1] < 0 ? -1 : getItemId(at[0], at[1]);
    }

    @Override
    public int getViewTypeCount() {
        // This stub fixes the count at two types, one for headers and one for items. The library
        // instead adds up header and item view-type counts that subclasses can override to get
        // more types.
        return 2;
    }

    @Override
    public int getItemViewType(int flatPosition) {
        return isSectionHeader(flatPosition) ? HEADER : ITEM;
    }

    @Override
    public boolean isEnabled(int flatPosition) {
        return !isSectionHeader(flatPosition);
    }

    @Override
    public View getView(int flatPosition, View convertView, ViewGroup parent) {
        int[] at = locate(flatPosition);
        return at[1] < 0 ? getSectionHeaderView(at[0], convertView, parent) : getItemView(at[0], at[1], convertView, parent);
    }
}

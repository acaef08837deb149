/*
 * Drawer entry with badge support that reports its own type id and inflates the primary drawer row
 * layout for its row.
 */
package com.talleza.app.leitner_box.view;

import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem;

import com.talleza.app.leitner_box.R;

public class PrimaryDrawerItem extends AbstractBadgeableDrawerItem<PrimaryDrawerItem> {
    @Override
    public int getType() {
        return R.id.drawer_item_primary;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawer_item_primary;
    }
}

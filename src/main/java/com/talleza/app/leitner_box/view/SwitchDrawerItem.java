/*
 * Drawer entry with an on-off switch that reports its own type id and inflates the switch drawer
 * row layout for its row.
 */
package com.talleza.app.leitner_box.view;

import com.mikepenz.materialdrawer.model.AbstractSwitchableDrawerItem;

import com.talleza.app.leitner_box.R;

public class SwitchDrawerItem extends AbstractSwitchableDrawerItem<SwitchDrawerItem> {

    @Override
    public int getType() {
        return R.id.drawer_item_switch;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawer_item_switch;
    }
}

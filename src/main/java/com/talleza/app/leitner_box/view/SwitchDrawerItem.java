package com.talleza.app.leitner_box.view;

import b.e.c.r.c_2;

import com.talleza.app.leitner_box.R;

public class SwitchDrawerItem extends c_2<SwitchDrawerItem> {

    @Override
    public int getType() {
        // Distinct view-type id separates switch rows from primary rows in the list.
        return R.id.drawer_item_switch;
    }

    @Override
    public int d() {
        return R.layout.drawer_item_switch;
    }
}

package com.talleza.app.leitner_box.view;

import b.e.c.r.a_2;

import com.talleza.app.leitner_box.R;

public class PrimaryDrawerItem extends a_2<PrimaryDrawerItem> {
    @Override
    public int getType() {
        // Distinct view-type id lets the list tell primary items from switch items.
        return R.id.drawer_item_primary;
    }

    @Override
    public int d() {
        return R.layout.drawer_item_primary;
    }
}

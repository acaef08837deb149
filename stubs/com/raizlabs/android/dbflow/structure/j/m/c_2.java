// Stand-in for DBFlow 4's FastStoreModelTransaction (shrunk names): deletes the added models in
// one transaction.
package com.raizlabs.android.dbflow.structure.j.m;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public final class c_2<T> implements ITransaction {
    private final ModelAdapter<T> adapter;
    private final List<T> models;

    private c_2(Builder<T> builder) {
        adapter = builder.adapter;
        models = builder.models;
    }

    /** deleteBuilder */
    public static <T> Builder<T> b(ModelAdapter<T> adapter) {
        return new Builder<>(adapter);
    }

    @Override
    public void execute(DatabaseWrapper wrapper) {
        for (T model : models) adapter.delete(model);
    }

    public static final class Builder<T> {
        private final ModelAdapter<T> adapter;
        private final List<T> models = new ArrayList<>();

        Builder(ModelAdapter<T> adapter) {
            this.adapter = adapter;
        }

        /** add */
        public Builder<T> c(T model) {
            models.add(model);
            return this;
        }

        /** build */
        public c_2<T> d() {
            return new c_2<>(this);
        }
    }
}

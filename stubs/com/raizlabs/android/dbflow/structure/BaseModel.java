// Stand-in for DBFlow 4's BaseModel (shrunk member names as the app calls them): a model that
// saves, inserts, updates and deletes itself through its adapter.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public class BaseModel {

    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> adapter() {
        return (ModelAdapter<BaseModel>) FlowManager.h(getClass());
    }

    /** save: updates the row when it exists, inserts it otherwise. */
    public boolean a() {
        return adapter().save(this);
    }

    /** async */
    public AsyncModel b() {
        return new AsyncModel(this);
    }

    /** delete */
    public boolean c() {
        return adapter().delete(this);
    }

    /** insert: the new row id, or -1. */
    public long e() {
        return adapter().insert(this);
    }

    /** update */
    public boolean f() {
        return adapter().update(this);
    }

    /** The asynchronous form of a model's save, delete and update (run in turn on the caller's thread). */
    public static final class AsyncModel {
        private final BaseModel model;

        AsyncModel(BaseModel model) {
            this.model = model;
        }

        /** delete */
        public void j() {
            model.c();
        }

        /** save */
        public void l() {
            model.a();
        }

        /** update */
        public void m() {
            model.f();
        }
    }
}

// Stand-in for DBFlow 4's BaseModel: a model that
// saves, inserts, updates and deletes itself through its adapter.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public class BaseModel {

    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> adapter() {
        return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
    }

    /** Updates the row when it exists, inserts it otherwise. */
    public boolean save() {
        return adapter().save(this);
    }

    public AsyncModel async() {
        return new AsyncModel(this);
    }

    public boolean delete() {
        return adapter().delete(this);
    }

    /** The new row id, or -1. */
    public long insert() {
        return adapter().insert(this);
    }

    public boolean update() {
        return adapter().update(this);
    }

    /** The asynchronous form of a model's save, delete and update (run in turn on the caller's thread). */
    public static final class AsyncModel {
        private final BaseModel model;

        AsyncModel(BaseModel model) {
            this.model = model;
        }

        public void delete() {
            model.delete();
        }

        public void save() {
            model.save();
        }

        public void update() {
            model.update();
        }
    }
}

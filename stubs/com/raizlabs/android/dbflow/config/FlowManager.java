// Stand-in for DBFlow 4's FlowManager (DBFlow is served by no registry here): holds the registered
// database and finds each model's adapter, named <Model>Adapter beside the model, as the ORM's
// generated code would register it.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class FlowManager {
    private static Context context;
    private static DatabaseConfig config;
    private static DatabaseDefinition database;
    private static final Map<Class<?>, ModelAdapter<?>> adapters = new HashMap<>();

    private FlowManager() {
    }

    public static synchronized void init(FlowConfig flowConfig) {
        context = flowConfig.context.getApplicationContext();
        config = flowConfig.databaseConfig;
        if (database != null) database.close();
        database = null;
        adapters.clear();
    }

    /** The one registered database, opened on first use. */
    public static synchronized DatabaseDefinition getDatabase(Class<?> databaseClass) {
        // The class argument is ignored; DBFlow finds the database by it and throws when it is not
        // registered.
        if (config == null) throw new IllegalStateException("FlowManager.init was not called");
        if (database == null) database = new DatabaseDefinition(context, config);
        return database;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> ModelAdapter<T> getModelAdapter(Class<T> model) {
        ModelAdapter<T> adapter = (ModelAdapter<T>) adapters.get(model);
        if (adapter == null) {
            DatabaseDefinition definition = getDatabase(config.databaseClass);
            try {
                Class<?> type = Class.forName(model.getName() + "Adapter");
                Constructor<?> constructor = type.getConstructors()[0];
                adapter = (ModelAdapter<T>) constructor.newInstance(definition);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No model adapter for " + model.getName(), e);
            }
            adapters.put(model, adapter);
        }
        return adapter;
    }
}

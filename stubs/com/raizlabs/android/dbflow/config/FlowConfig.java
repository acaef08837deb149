// Stand-in for DBFlow 4's FlowConfig: the application context and the one database config.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

public final class FlowConfig {
    final Context context;
    final DatabaseConfig databaseConfig;

    private FlowConfig(Builder builder) {
        context = builder.context;
        databaseConfig = builder.databaseConfig;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private DatabaseConfig databaseConfig;

        Builder(Context context) {
            this.context = context;
        }

        public Builder addDatabaseConfig(DatabaseConfig config) {
            // Replaces any earlier config in this stub, unlike DBFlow's builder, which keeps one
            // config per database class.
            databaseConfig = config;
            return this;
        }

        public FlowConfig build() {
            return new FlowConfig(this);
        }
    }
}

// Stand-in for DBFlow 4's DatabaseConfig: the database class and its file extension.
package com.raizlabs.android.dbflow.config;

public final class DatabaseConfig {
    final Class<?> databaseClass;
    final String extensionName;

    private DatabaseConfig(Builder builder) {
        databaseClass = builder.databaseClass;
        extensionName = builder.extensionName;
    }

    public static Builder builder(Class<?> databaseClass) {
        return new Builder(databaseClass);
    }

    public static final class Builder {
        private final Class<?> databaseClass;
        private String extensionName = ".db";

        Builder(Class<?> databaseClass) {
            this.databaseClass = databaseClass;
        }

        public Builder extensionName(String name) {
            extensionName = name;
            return this;
        }

        public DatabaseConfig build() {
            return new DatabaseConfig(this);
        }
    }
}

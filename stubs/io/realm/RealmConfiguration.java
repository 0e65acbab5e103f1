/*
 * Stand-in for Realm (io.realm), which is served only for Android devices: where a Realm file is
 * and which schema version and migration it has.
 */
package io.realm;

import java.io.File;

/**
 * A Realm file in the app's files folder (Context.getFilesDir()), named "default.realm", with
 * the schema version it is opened at and the migration that brings older files there.
 */
public class RealmConfiguration {

    private static final String DEFAULT_REALM_NAME = "default.realm";

    private final String path;
    private final long schemaVersion;
    private final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        path = new File(builder.directory, DEFAULT_REALM_NAME).getAbsolutePath();
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
    }

    /** The absolute path of the file. */
    String getPath() {
        return path;
    }

    long getSchemaVersion() {
        return schemaVersion;
    }

    RealmMigration getMigration() {
        return migration;
    }

    /** Builds a configuration; Realm.init(Context) must have been called. */
    public static class Builder {

        private final File directory;
        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
            directory = Realm.applicationContext().getFilesDir();
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}

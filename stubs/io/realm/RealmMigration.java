/*
 * Stand-in for Realm (io.realm), which is served only for Android devices: the migration that a
 * configuration names.
 */
package io.realm;

/**
 * Moves a Realm file from an older schema version to the configured one. Run when a file is
 * opened at a version older than the configuration's; the file is then saved at the configured
 * version.
 */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}

/*
 * Stand-in for Realm (io.realm), which is served only for Android devices: the Realm that a
 * migration is given.
 */
package io.realm;

/**
 * The file being migrated, seen through its schema.
 */
public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(RealmDocument document) {
        schema = new RealmSchema(document);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}

/*
 * Upgrades a stored Realm schema step by step to the current version, working through the dynamic
 * schema by class and field name. Each step that runs raises oldVersion by one, so the next step's
 * check matches. A store at any older version therefore passes through every later step in order.
 * For example, a store at version 0 gets the class rename, the two coordinate fields, the field
 * rename and then the image field, while a store at version 2 only gets the image field.
 */
package com.bririvel.elements.android.app.gtag2.realm;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

class KeeperRealmMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        // The class rename runs first because every later step looks the class up under its new
        // name.
        if (oldVersion < KeeperRealmConfiguration.GTAG_LETTER_CASE) {
            schema.rename("StoredGTag", "StoredGtag");
        }
        if (oldVersion == 0) {
            RealmObjectSchema storedGTagSchema = schema.get("StoredGtag");
            // The hasField checks let this step run on a store that already has the coordinate
            // columns without throwing.
            if (!storedGTagSchema.hasField("latitude")) {
                storedGTagSchema.addField("latitude", double.class);
            }
            if (!storedGTagSchema.hasField("longitude")) {
                storedGTagSchema.addField("longitude", double.class);
            }
            oldVersion++;
        }
        if (oldVersion == KeeperRealmConfiguration.LAST_KNOWN_LOCATION) {
            schema.get("StoredGtag")
                    .renameField("serializedGTag", "serializedGtag");
            oldVersion++;
        }
        // The last step does not raise oldVersion because no later step reads it.
        if (oldVersion == KeeperRealmConfiguration.GTAG_LETTER_CASE) {
            RealmObjectSchema storedGTagSchema = schema.get("StoredGtag");
            if (!storedGTagSchema.hasField("image")) {
                storedGTagSchema.addField("image", String.class);
            }
        }
    }
}

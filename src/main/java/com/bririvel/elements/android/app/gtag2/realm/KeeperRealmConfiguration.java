/*
 * Builds the Realm configuration at schema version 3, the last of three numbered steps, so that
 * opening an older store runs KeeperRealmMigration up to that version.
 */
package com.bririvel.elements.android.app.gtag2.realm;

import io.realm.RealmConfiguration;

public class KeeperRealmConfiguration {
    /**
     * Each constant names the schema version a step reaches; KeeperRealmMigration compares the
     * stored version against them.
     */
    static final int LAST_KNOWN_LOCATION = 1;
    static final int GTAG_LETTER_CASE = 2;
    static final int KEEPER_PICTURES = 3;

    private KeeperRealmConfiguration() {
    }

    public static RealmConfiguration getConfiguration() {
        return new RealmConfiguration.Builder()
                .schemaVersion(KEEPER_PICTURES)
                .migration(new KeeperRealmMigration())
                .build();
    }
}

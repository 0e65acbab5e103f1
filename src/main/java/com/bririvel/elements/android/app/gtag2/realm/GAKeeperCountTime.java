/*
 * Realm-managed record holding a single long time value; Realm needs the public no-argument
 * constructor to create instances.
 */
package com.bririvel.elements.android.app.gtag2.realm;

import io.realm.RealmObject;

public class GAKeeperCountTime extends RealmObject {
    private long time;

    public GAKeeperCountTime() {
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

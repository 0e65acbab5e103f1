/*
 * Stand-in for Realm (io.realm), which is served only for Android devices: a query on the objects
 * of one class.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions on the stored objects of one class, all of which must hold.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final RealmClass realmClass;
    private final List<Object[]> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.realmClass = RealmClass.of(clazz);
    }

    /** Keeps the objects whose field has the given value. */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        if (!realmClass.hasField(fieldName)) {
            throw new IllegalArgumentException(realmClass.name + " has no field " + fieldName);
        }
        conditions.add(new Object[] {fieldName, value});
        return this;
    }

    /** The matching objects; the results run the query again each time they are read. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, realmClass, new ArrayList<>(conditions));
    }

    /** The first matching object, or null when there is none. */
    public E findFirst() {
        List<RealmDocument.Row> rows = realm.findRows(realmClass, conditions);
        return rows.isEmpty() ? null : clazz.cast(realm.objectFor(realmClass, rows.get(0)));
    }
}

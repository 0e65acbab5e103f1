/*
 * Stand-in for Realm (io.realm), which is served only for Android devices: the results of a
 * query.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * The objects matching a query. The query is run again on each read, so the results follow the
 * Realm's data as it changes (within a transaction, the transaction's data).
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final RealmClass realmClass;
    private final List<Object[]> conditions;

    RealmResults(Realm realm, Class<E> clazz, RealmClass realmClass, List<Object[]> conditions) {
        this.realm = realm;
        this.clazz = clazz;
        this.realmClass = realmClass;
        this.conditions = conditions;
    }

    @Override
    public int size() {
        return realm.findRows(realmClass, conditions).size();
    }

    @Override
    public E get(int location) {
        return clazz.cast(realm.objectFor(realmClass, realm.findRows(realmClass, conditions).get(location)));
    }

    /** The first object; throws IndexOutOfBoundsException when there is none. */
    public E first() {
        List<RealmDocument.Row> rows = realm.findRows(realmClass, conditions);
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found");
        }
        return clazz.cast(realm.objectFor(realmClass, rows.get(0)));
    }

    /** Deletes the matching objects. Only within a transaction. Tells whether any was deleted. */
    public boolean deleteAllFromRealm() {
        List<RealmDocument.Row> rows = realm.findRows(realmClass, conditions);
        realm.deleteRows(realmClass, rows);
        return !rows.isEmpty();
    }
}

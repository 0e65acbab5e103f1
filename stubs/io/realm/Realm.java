/*
 * Stand-in for Realm (io.realm), which is served only for Android devices (native library and
 * build plugin): the members the app calls, keeping the objects in a JSON file in the app's files
 * folder together with the schema version.
 */
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A view of one Realm file. Objects that it hands out within a transaction are managed: changes
 * made to their fields are written back on commit. Reads outside a transaction see the last commit
 * of any instance.
 */
public class Realm {

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmFile file;
    /** The document being written, while a transaction runs. */
    private RealmDocument transactionDocument;
    /** The objects handed out during the running transaction. */
    private final List<Managed> managed = new ArrayList<>();

    /** The work of one write transaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private static final class Managed {
        final RealmClass realmClass;
        final long rowId;
        final RealmObject object;
        /** The values the object had when handed out. */
        final LinkedHashMap<String, Object> handedOut;

        Managed(RealmClass realmClass, long rowId, RealmObject object) {
            this.realmClass = realmClass;
            this.rowId = rowId;
            this.object = object;
            this.handedOut = realmClass.read(object);
        }
    }

    private Realm(RealmFile file) {
        this.file = file;
    }

    /**
     * Remembers the application, whose files folder holds the Realm files. The app starts here, so
     * each file is read again from disk when next opened.
     */
    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
        RealmFile.reloadAll();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /** Opens the default configuration's file, migrating it first when it is at an older version. */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance()");
        }
        RealmFile realmFile = RealmFile.get(configuration);
        realmFile.current();
        return new Realm(realmFile);
    }

    static synchronized Context applicationContext() {
        if (applicationContext == null) {
            throw new IllegalStateException("Call Realm.init(Context) before using Realm");
        }
        return applicationContext;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Runs the transaction with this file locked for writing, and commits it. When the
     * transaction throws, nothing of it is kept and the exception is passed on.
     */
    public void executeTransaction(Transaction transaction) {
        if (transactionDocument != null) {
            throw new IllegalStateException("A transaction is already running on this Realm");
        }
        file.lock.lock();
        try {
            transactionDocument = file.current().copy();
            transaction.execute(this);
            writeBack();
            file.commit(transactionDocument);
        } finally {
            transactionDocument = null;
            managed.clear();
            file.lock.unlock();
        }
    }

    /** Creates an object of a class without a primary key. Only within a transaction. */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        RealmClass realmClass = RealmClass.of(clazz);
        if (realmClass.primaryKey != null) {
            throw new IllegalArgumentException(realmClass.name + " has a primary key: use createObject(Class, Object)");
        }
        return clazz.cast(insert(realmClass, realmClass.newInstance()));
    }

    /**
     * Creates an object with the given primary key value. Only within a transaction, and only when
     * no object of the class has that key yet.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        RealmClass realmClass = RealmClass.of(clazz);
        if (realmClass.primaryKey == null) {
            throw new IllegalArgumentException(realmClass.name + " has no primary key");
        }
        String keyName = realmClass.primaryKey.getName();
        Object key = RealmDocument.convert(primaryKeyValue, realmClass.primaryKey.getType().getName());
        List<Object[]> condition = new ArrayList<>();
        condition.add(new Object[] {keyName, key});
        if (!findRows(realmClass, condition).isEmpty()) {
            throw new IllegalArgumentException("A " + realmClass.name + " with " + keyName + " " + key + " exists already");
        }
        RealmObject object = realmClass.newInstance();
        try {
            realmClass.primaryKey.set(object, key);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return clazz.cast(insert(realmClass, object));
    }

    /** Ends this instance. Nothing is held open between transactions, so there is nothing to free. */
    public void close() {
    }

    private RealmObject insert(RealmClass realmClass, RealmObject object) {
        checkInTransaction();
        RealmDocument.Table table = transactionDocument.tables.get(realmClass.name);
        if (table == null) {
            table = realmClass.newTable();
            transactionDocument.tables.put(realmClass.name, table);
        } else {
            realmClass.checkTable(table);
        }
        RealmDocument.Row row = new RealmDocument.Row(file.newRowId(), realmClass.read(object));
        table.rows.add(row);
        managed.add(new Managed(realmClass, row.id, object));
        return object;
    }

    /**
     * The rows of the class whose fields equal the given values (each condition a field name and
     * a value), in the order they were stored.
     */
    List<RealmDocument.Row> findRows(RealmClass realmClass, List<Object[]> conditions) {
        RealmDocument document = transactionDocument != null ? transactionDocument : file.current();
        List<RealmDocument.Row> rows = new ArrayList<>();
        RealmDocument.Table table = document.tables.get(realmClass.name);
        if (table == null) {
            return rows;
        }
        realmClass.checkTable(table);
        for (RealmDocument.Row row : table.rows) {
            boolean matches = true;
            for (Object[] condition : conditions) {
                matches &= Objects.equals(row.values.get((String) condition[0]), condition[1]);
            }
            if (matches) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** A new object with the row's values; within a transaction, its changes are written back. */
    RealmObject objectFor(RealmClass realmClass, RealmDocument.Row row) {
        RealmObject object = realmClass.newInstance();
        realmClass.write(object, row.values);
        if (transactionDocument != null) {
            managed.add(new Managed(realmClass, row.id, object));
        }
        return object;
    }

    /** Deletes the rows. Only within a transaction. */
    void deleteRows(RealmClass realmClass, List<RealmDocument.Row> rows) {
        checkInTransaction();
        RealmDocument.Table table = transactionDocument.tables.get(realmClass.name);
        if (table == null) {
            return;
        }
        Set<Long> ids = new HashSet<>();
        for (RealmDocument.Row row : rows) {
            ids.add(row.id);
        }
        for (Iterator<RealmDocument.Row> iterator = table.rows.iterator(); iterator.hasNext(); ) {
            if (ids.contains(iterator.next().id)) {
                iterator.remove();
            }
        }
    }

    /**
     * Writes the fields changed on the handed-out objects into the transaction's rows. Only changed
     * fields are written, so that an object handed out from older results does not undo other
     * changes to its row.
     */
    private void writeBack() {
        for (Managed entry : managed) {
            RealmDocument.Table table = transactionDocument.tables.get(entry.realmClass.name);
            RealmDocument.Row row = table == null ? null : table.find(entry.rowId);
            if (row == null) {
                // Deleted in this transaction.
                continue;
            }
            for (Map.Entry<String, Object> value : entry.realmClass.read(entry.object).entrySet()) {
                if (!Objects.equals(value.getValue(), entry.handedOut.get(value.getKey()))) {
                    row.values.put(value.getKey(), value.getValue());
                }
            }
        }
    }

    private void checkInTransaction() {
        if (transactionDocument == null) {
            throw new IllegalStateException("Changing Realm data is only allowed within a transaction");
        }
    }
}

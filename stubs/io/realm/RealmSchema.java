/*
 * Stand-in for Realm (io.realm), which is served only for Android devices: the classes of a file
 * under migration.
 */
package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stored classes of the file being migrated. Changes go straight into the file's document,
 * which is saved at the new version once the migration is done.
 */
public class RealmSchema {

    private final RealmDocument document;

    RealmSchema(RealmDocument document) {
        this.document = document;
    }

    /** The stored class of that name, or null when there is none. */
    public RealmObjectSchema get(String className) {
        RealmDocument.Table table = document.tables.get(className);
        return table == null ? null : new RealmObjectSchema(className, table);
    }

    /** Gives a stored class a new name, keeping its fields and objects. */
    public RealmObjectSchema rename(String oldClassName, String newClassName) {
        if (!document.tables.containsKey(oldClassName)) {
            throw new IllegalArgumentException("There is no stored class " + oldClassName);
        }
        if (document.tables.containsKey(newClassName)) {
            throw new IllegalArgumentException("A stored class " + newClassName + " exists already");
        }
        // Rebuilt so that the class keeps its place among the others.
        LinkedHashMap<String, RealmDocument.Table> tables = new LinkedHashMap<>();
        for (Map.Entry<String, RealmDocument.Table> entry : new ArrayList<>(document.tables.entrySet())) {
            tables.put(entry.getKey().equals(oldClassName) ? newClassName : entry.getKey(), entry.getValue());
        }
        document.tables.clear();
        document.tables.putAll(tables);
        return new RealmObjectSchema(newClassName, document.tables.get(newClassName));
    }
}

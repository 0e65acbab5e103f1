/*
 * Stand-in for Realm (io.realm), which is served only for Android devices: one stored class of a
 * file under migration.
 */
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of one stored class. Adding or renaming a field changes every stored object of the
 * class.
 */
public class RealmObjectSchema {

    private final String className;
    private final RealmDocument.Table table;

    RealmObjectSchema(String className, RealmDocument.Table table) {
        this.className = className;
        this.table = table;
    }

    public boolean hasField(String fieldName) {
        return table.fields.containsKey(fieldName);
    }

    /**
     * Adds a field of the given type; each stored object gets the type's default (null, or zero /
     * false for a primitive type).
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (hasField(fieldName)) {
            throw new IllegalArgumentException(className + " has a field " + fieldName + " already");
        }
        String type = fieldType.getName();
        Object value = RealmDocument.convert(null, type);
        table.fields.put(fieldName, type);
        for (RealmDocument.Row row : table.rows) {
            row.values.put(fieldName, value);
        }
        return this;
    }

    /** Gives a field a new name, keeping its type, its place and the stored values. */
    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        if (!hasField(currentFieldName)) {
            throw new IllegalArgumentException(className + " has no field " + currentFieldName);
        }
        if (hasField(newFieldName)) {
            throw new IllegalArgumentException(className + " has a field " + newFieldName + " already");
        }
        LinkedHashMap<String, String> fields = renamed(table.fields, currentFieldName, newFieldName);
        table.fields.clear();
        table.fields.putAll(fields);
        for (RealmDocument.Row row : table.rows) {
            row.values = renamed(row.values, currentFieldName, newFieldName);
        }
        return this;
    }

    private static <V> LinkedHashMap<String, V> renamed(Map<String, V> map, String from, String to) {
        LinkedHashMap<String, V> result = new LinkedHashMap<>();
        for (Map.Entry<String, V> entry : map.entrySet()) {
            result.put(entry.getKey().equals(from) ? to : entry.getKey(), entry.getValue());
        }
        return result;
    }
}

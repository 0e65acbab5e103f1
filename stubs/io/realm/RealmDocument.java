/*
 * Stand-in for Realm (io.realm), which is served only for Android devices: the contents of one
 * Realm file, kept as a JSON document in the app's files folder.
 */
package io.realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The schema version and, per class, its fields (name and Java type name) and its objects. The
 * file looks like
 * <pre>
 * {"schemaVersion": 3,
 *  "schema": {"StoredGtag": {"address": "java.lang.String", "latitude": "double", ...}},
 *  "classes": {"StoredGtag": [{"address": "...", "latitude": 0, ...}]}}
 * </pre>
 */
final class RealmDocument {

    /** Hands out row ids, which tell rows apart in memory and are not written to the file. */
    interface RowIds {
        long next();
    }

    long schemaVersion;
    final LinkedHashMap<String, Table> tables = new LinkedHashMap<>();

    RealmDocument(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    /** The stored objects of one class and the fields they have. */
    static final class Table {
        /** Field name to Java type name ("double", "java.lang.String", ...). */
        final LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        final List<Row> rows = new ArrayList<>();

        Row find(long id) {
            for (Row row : rows) {
                if (row.id == id) {
                    return row;
                }
            }
            return null;
        }
    }

    /** One stored object: its values by field name. */
    static final class Row {
        final long id;
        LinkedHashMap<String, Object> values;

        Row(long id, LinkedHashMap<String, Object> values) {
            this.id = id;
            this.values = values;
        }
    }

    /** A copy whose tables and rows can be changed without touching this one. */
    RealmDocument copy() {
        RealmDocument copy = new RealmDocument(schemaVersion);
        for (Map.Entry<String, Table> entry : tables.entrySet()) {
            Table table = new Table();
            table.fields.putAll(entry.getValue().fields);
            for (Row row : entry.getValue().rows) {
                table.rows.add(new Row(row.id, new LinkedHashMap<>(row.values)));
            }
            copy.tables.put(entry.getKey(), table);
        }
        return copy;
    }

    static RealmDocument fromJson(String json, RowIds ids) throws JSONException {
        JSONObject root = new JSONObject(json);
        RealmDocument document = new RealmDocument(root.getLong("schemaVersion"));
        JSONObject schema = root.getJSONObject("schema");
        JSONObject classes = root.getJSONObject("classes");
        for (Iterator<String> names = schema.keys(); names.hasNext(); ) {
            String name = names.next();
            Table table = new Table();
            JSONObject fields = schema.getJSONObject(name);
            for (Iterator<String> fieldNames = fields.keys(); fieldNames.hasNext(); ) {
                String fieldName = fieldNames.next();
                table.fields.put(fieldName, fields.getString(fieldName));
            }
            JSONArray objects = classes.getJSONArray(name);
            for (int i = 0; i < objects.length(); i++) {
                JSONObject object = objects.getJSONObject(i);
                LinkedHashMap<String, Object> values = new LinkedHashMap<>();
                for (Map.Entry<String, String> field : table.fields.entrySet()) {
                    Object value = object.opt(field.getKey());
                    values.put(field.getKey(), convert(value == JSONObject.NULL ? null : value, field.getValue()));
                }
                table.rows.add(new Row(ids.next(), values));
            }
            document.tables.put(name, table);
        }
        return document;
    }

    String toJson() throws JSONException {
        JSONObject schema = new JSONObject();
        JSONObject classes = new JSONObject();
        for (Map.Entry<String, Table> entry : tables.entrySet()) {
            Table table = entry.getValue();
            JSONObject fields = new JSONObject();
            for (Map.Entry<String, String> field : table.fields.entrySet()) {
                fields.put(field.getKey(), field.getValue());
            }
            schema.put(entry.getKey(), fields);
            JSONArray objects = new JSONArray();
            for (Row row : table.rows) {
                JSONObject object = new JSONObject();
                for (Map.Entry<String, Object> value : row.values.entrySet()) {
                    object.put(value.getKey(), value.getValue() == null ? JSONObject.NULL : value.getValue());
                }
                objects.put(object);
            }
            classes.put(entry.getKey(), objects);
        }
        JSONObject root = new JSONObject();
        root.put("schemaVersion", schemaVersion);
        root.put("schema", schema);
        root.put("classes", classes);
        return root.toString(2);
    }

    /**
     * The value as the boxed form of the given field type; a missing value becomes the type's
     * default (null, or zero / false for a primitive).
     */
    static Object convert(Object value, String type) {
        switch (type) {
            case "java.lang.String":
                return value == null ? null : value.toString();
            case "java.lang.Boolean":
                return value == null ? null : Boolean.valueOf(value.toString());
            case "boolean":
                return value != null && Boolean.parseBoolean(value.toString());
            case "java.lang.Byte":
            case "java.lang.Short":
            case "java.lang.Integer":
            case "java.lang.Long":
            case "java.lang.Float":
            case "java.lang.Double":
                if (value == null) {
                    return null;
                }
                break;
            case "byte":
            case "short":
            case "int":
            case "long":
            case "float":
            case "double":
                break;
            default:
                throw new IllegalArgumentException("Field type " + type + " is not kept by this Realm stand-in");
        }
        Number number = value == null ? Integer.valueOf(0)
                : value instanceof Number ? (Number) value : Double.valueOf(value.toString());
        switch (type) {
            case "byte":
            case "java.lang.Byte":
                return number.byteValue();
            case "short":
            case "java.lang.Short":
                return number.shortValue();
            case "int":
            case "java.lang.Integer":
                return number.intValue();
            case "long":
            case "java.lang.Long":
                return number.longValue();
            case "float":
            case "java.lang.Float":
                return number.floatValue();
            default:
                return number.doubleValue();
        }
    }
}

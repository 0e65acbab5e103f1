/*
 * Stand-in for Realm (io.realm), which is served only for Android devices: how the fields of a
 * RealmObject subclass are read and written by reflection.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A RealmObject subclass as stored: its simple name is the class name in the file, and each of
 * its instance fields (named as written in the class) is a stored field.
 */
final class RealmClass {

    private static final Map<Class<?>, RealmClass> CLASSES = new ConcurrentHashMap<>();

    final String name;
    final Field primaryKey;
    private final Constructor<?> constructor;
    private final List<Field> fields = new ArrayList<>();
    /** Field name to Java type name, as a table of this class has them. */
    private final LinkedHashMap<String, String> types = new LinkedHashMap<>();

    private RealmClass(Class<?> type) {
        name = type.getSimpleName();
        try {
            constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type + " needs a constructor without arguments", e);
        }
        Field key = null;
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = type; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                // Checks that the type is one that can be kept.
                RealmDocument.convert(null, field.getType().getName());
                fields.add(field);
                types.put(field.getName(), field.getType().getName());
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    key = field;
                }
            }
        }
        primaryKey = key;
    }

    static RealmClass of(Class<?> type) {
        RealmClass realmClass = CLASSES.get(type);
        if (realmClass == null) {
            realmClass = new RealmClass(type);
            CLASSES.put(type, realmClass);
        }
        return realmClass;
    }

    RealmObject newInstance() {
        try {
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create a " + name, e);
        }
    }

    /** The object's field values by field name. */
    LinkedHashMap<String, Object> read(RealmObject object) {
        LinkedHashMap<String, Object> values = new LinkedHashMap<>();
        try {
            for (Field field : fields) {
                values.put(field.getName(), field.get(object));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Sets the object's fields from stored values. */
    void write(RealmObject object, Map<String, Object> values) {
        try {
            for (Field field : fields) {
                field.set(object, RealmDocument.convert(values.get(field.getName()), field.getType().getName()));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean hasField(String fieldName) {
        return types.containsKey(fieldName);
    }

    /** A new table with this class's fields. */
    RealmDocument.Table newTable() {
        RealmDocument.Table table = new RealmDocument.Table();
        table.fields.putAll(types);
        return table;
    }

    /**
     * Fails when the stored class has other fields than this class, which means that the stored
     * data was not migrated to the class as it is now.
     */
    void checkTable(RealmDocument.Table table) {
        if (!table.fields.keySet().equals(types.keySet())) {
            throw new IllegalStateException("The stored class " + name + " has the fields "
                    + table.fields.keySet() + ", but the class has " + types.keySet()
                    + ": a migration is needed");
        }
    }
}

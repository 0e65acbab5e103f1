/*
 * Stand-in for Realm (io.realm), which is served only for Android devices: the primary key
 * annotation.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field whose value tells the objects of a class apart: Realm.createObject(Class,
 * Object) sets it and refuses a value that is already stored.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}

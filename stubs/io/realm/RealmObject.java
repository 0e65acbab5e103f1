/*
 * Stand-in for Realm (io.realm), which is served only for Android devices: the base class of the
 * stored classes.
 */
package io.realm;

/**
 * Base of the classes whose objects Realm keeps. Their instance fields are the stored fields; a
 * constructor without arguments is needed.
 */
public abstract class RealmObject {
}

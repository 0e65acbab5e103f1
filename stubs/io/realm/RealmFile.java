/*
 * Stand-in for Realm (io.realm), which is served only for Android devices: one Realm file, read
 * on open (running the configured migration when it is at an older schema version) and written
 * on each commit.
 */
package io.realm;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Shared by all Realm instances of one path since the app started. The lock is held for a whole write transaction, so
 * one thread writes at a time, and readers wait for the commit. A committed document is never
 * changed afterwards: a transaction works on a copy, which the commit puts in its place.
 */
final class RealmFile {

    private static final Map<String, RealmFile> FILES = new HashMap<>();

    final ReentrantLock lock = new ReentrantLock();

    private final File file;
    private volatile RealmConfiguration configuration;
    private RealmDocument document;
    private long nextRowId;

    private RealmFile(File file) {
        this.file = file;
    }

    static RealmFile get(RealmConfiguration configuration) {
        synchronized (FILES) {
            String path = configuration.getPath();
            RealmFile realmFile = FILES.get(path);
            if (realmFile == null) {
                realmFile = new RealmFile(new File(path));
                FILES.put(path, realmFile);
            }
            realmFile.configuration = configuration;
            return realmFile;
        }
    }

    /** Forgets the files opened so far (the app starts): each is read from disk when next opened. */
    static void reloadAll() {
        synchronized (FILES) {
            FILES.clear();
        }
    }

    /** The committed document, read from the file (or created when it is missing) the first time. */
    RealmDocument current() {
        lock.lock();
        try {
            if (document == null) {
                load();
            }
            return document;
        } finally {
            lock.unlock();
        }
    }

    /** Writes the document and makes it the committed one. The caller holds the lock. */
    void commit(RealmDocument committed) {
        write(committed);
        document = committed;
    }

    /** A row id not used before in this file. The caller holds the lock. */
    long newRowId() {
        return nextRowId++;
    }

    private void load() {
        long version = configuration.getSchemaVersion();
        if (!file.exists()) {
            commit(new RealmDocument(version));
            return;
        }
        RealmDocument read;
        try {
            read = RealmDocument.fromJson(
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), this::newRowId);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Could not read the Realm file " + file, e);
        }
        if (read.schemaVersion > version) {
            throw new IllegalArgumentException("The Realm file " + file + " is at schema version "
                    + read.schemaVersion + ", newer than the configured version " + version);
        }
        if (read.schemaVersion < version) {
            RealmMigration migration = configuration.getMigration();
            if (migration == null) {
                throw new IllegalStateException("The Realm file " + file + " is at schema version "
                        + read.schemaVersion + " and needs a migration to version " + version);
            }
            migration.migrate(new DynamicRealm(read), read.schemaVersion, version);
            read.schemaVersion = version;
            commit(read);
            return;
        }
        document = read;
    }

    private void write(RealmDocument written) {
        File directory = file.getParentFile();
        directory.mkdirs();
        File temporary = new File(directory, file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(temporary)) {
            out.write(written.toJson().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Could not write the Realm file " + file, e);
        }
        if (!temporary.renameTo(file)) {
            throw new IllegalStateException("Could not write the Realm file " + file);
        }
    }
}

package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Realm database (its library needs Android native code): an in-process object
 * store with one table per model class, whose rows are keyed by the field marked @PrimaryKey.
 * The stored objects are the callers' own instances, so a change made to a stored object (as
 * between beginTransaction and commitTransaction) is kept. Nothing is written to disk.
 */
public class Realm {
    private static final Map<Class<?>, Map<Object, RealmObject>> TABLES = new HashMap<>();
    private static Realm defaultInstance;

    private Realm() {
    }

    public static synchronized void init(Context context) {
        if (defaultInstance == null) {
            defaultInstance = new Realm();
        }
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultInstance == null) {
            throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance()");
        }
        return defaultInstance;
    }

    /** Gives back an instance from getDefaultInstance; the in-process store holds nothing to release. */
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, table(clazz));
    }

    /** Changes reach the stored instances at once; a transaction only marks where they are made. */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    /** Stores the object under its primary key, replacing any object stored under the same key. */
    public void copyToRealmOrUpdate(RealmObject object) {
        // Stores the caller's own instance and needs no open transaction in this stub, unlike
        // Realm, which copies the object into a managed one and throws outside a transaction.
        Map<Object, RealmObject> table = table(object.getClass());
        try {
            Object key = field(object.getClass(), null).get(object);
            synchronized (table) {
                table.put(key, object);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void copyToRealmOrUpdate(Iterable<? extends RealmObject> objects) {
        for (RealmObject object : objects) {
            copyToRealmOrUpdate(object);
        }
    }

    private static synchronized Map<Object, RealmObject> table(Class<?> clazz) {
        Map<Object, RealmObject> table = TABLES.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            TABLES.put(clazz, table);
        }
        return table;
    }

    /** The field of that name, or the @PrimaryKey field when name is null, in clazz or a superclass. */
    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (name == null ? f.isAnnotationPresent(PrimaryKey.class) : f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName()
                + (name == null ? " has no @PrimaryKey field" : " has no field " + name));
    }
}

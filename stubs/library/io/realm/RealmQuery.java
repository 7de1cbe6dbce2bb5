package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for Realm's RealmQuery: the stored objects of one class, narrowed by equalTo conditions.
 * Like Realm's, equalTo narrows this same query object and returns it.
 */
public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final Map<Object, RealmObject> table;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Class<E> clazz, Map<Object, RealmObject> table) {
        this.clazz = clazz;
        this.table = table;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        fields.add(Realm.field(clazz, fieldName));
        values.add(value);
        return this;
    }

    /**
     * Returns a fixed snapshot here, unlike Realm, whose RealmResults update themselves as stored
     * data changes.
     */
    public RealmResults<E> findAll() {
        List<E> matches = new ArrayList<>();
        synchronized (table) {
            for (RealmObject row : table.values()) {
                if (matches(row)) {
                    matches.add(clazz.cast(row));
                }
            }
        }
        return new RealmResults<>(matches);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private boolean matches(RealmObject row) {
        try {
            for (int i = 0; i < fields.size(); i++) {
                if (!Objects.equals(fields.get(i).get(row), values.get(i))) {
                    return false;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

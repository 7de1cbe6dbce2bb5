package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for Realm's RealmResults: the objects a RealmQuery matched, in the order they were first
 * stored. The elements are the stored instances themselves.
 */
public class RealmResults<E> extends ArrayList<E> {
    /**
     * A modifiable ArrayList here, unlike Realm's RealmResults, which reject add and remove.
     */
    RealmResults(Collection<E> matches) {
        super(matches);
    }
}

package io.realm;

/**
 * Stand-in for Realm's RealmObject: the base class of the model classes that io.realm.Realm stores.
 */
public abstract class RealmObject {
}

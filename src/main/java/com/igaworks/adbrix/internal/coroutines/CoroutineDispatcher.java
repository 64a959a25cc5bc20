/*
 * Provides the shared base for dispatcher implementations: it answers context lookups (o) and
 * removals (C) keyed on the value handed to the superclass constructor, and adds a default
 * dispatch test and an identity-based toString. Subclasses supply dispatch, which receives a
 * context and a Runnable. C and o use one matching rule: a base key matches when it is this
 * dispatcher's own key or when its b field equals that key, while any other key matches only when
 * it is S3.f.a itself.
 */
package com.igaworks.adbrix.internal.coroutines;

public abstract class CoroutineDispatcher extends com.igaworks.adbrix.internal.S3.a implements com.igaworks.adbrix.internal.S3.g {
    public static final t Key = new t(0);

    public CoroutineDispatcher() {
        super(com.igaworks.adbrix.internal.S3.f.a);
    }

    @Override
    public final com.igaworks.adbrix.internal.S3.j C(com.igaworks.adbrix.internal.S3.i key) {
        com.igaworks.adbrix.internal.P3.d.y(key, "key");
        if (key instanceof com.igaworks.adbrix.internal.S3.b) {
            com.igaworks.adbrix.internal.S3.b baseKey = (com.igaworks.adbrix.internal.S3.b) key;
            com.igaworks.adbrix.internal.S3.i ownKey = this.a;
            com.igaworks.adbrix.internal.P3.d.y(ownKey, "key");
            // Both conditions must hold: if the key matches but a(this) returns null, C leaves
            // this dispatcher in place and returns this.
            if ((ownKey == baseKey || baseKey.b == ownKey) && baseKey.a(this) != null) {
                return com.igaworks.adbrix.internal.S3.k.a;
            }
        } else if (com.igaworks.adbrix.internal.S3.f.a == key) {
            return com.igaworks.adbrix.internal.S3.k.a;
        }
        return this;
    }

    /**
     * Returns true for every dispatcher except instances of n0.
     */
    public boolean isDispatchNeeded() {
        return !(this instanceof n0);
    }

    public abstract void dispatch(com.igaworks.adbrix.internal.S3.j context, Runnable runnable);

    @Override
    public final com.igaworks.adbrix.internal.S3.h o(com.igaworks.adbrix.internal.S3.i key) {
        com.igaworks.adbrix.internal.P3.d.y(key, "key");
        if (key instanceof com.igaworks.adbrix.internal.S3.b) {
            com.igaworks.adbrix.internal.S3.b baseKey = (com.igaworks.adbrix.internal.S3.b) key;
            com.igaworks.adbrix.internal.S3.i ownKey = this.a;
            com.igaworks.adbrix.internal.P3.d.y(ownKey, "key");
            if (ownKey == baseKey || baseKey.b == ownKey) {
                com.igaworks.adbrix.internal.S3.h element = baseKey.a(this);
                if (element instanceof com.igaworks.adbrix.internal.S3.h) {
                    return element;
                }
            }
        } else if (com.igaworks.adbrix.internal.S3.f.a == key) {
            return this;
        }
        return null;
    }

    @Override
    public String toString() {
        // Uses the identity hash rather than hashCode, so two dispatchers of one class still print
        // distinct suffixes; for example, a class named Main with identity hash 255 prints
        // Main@ff.
        return getClass().getSimpleName() + '@' + CoroutineHelpers.hexAddress(this);
    }
}

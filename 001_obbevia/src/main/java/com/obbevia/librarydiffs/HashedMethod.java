/*
 * Pairs a method description with a hash string and a public-access flag, read and written through
 * Jackson. Equality, hashCode and compareTo use only the method and the hash, so the flag never
 * affects set membership or sorting. compareTo orders by module, class, method name and
 * descriptor, with nulls first, then by hash. combine merges two hashes of the same method into
 * one hash that does not depend on argument order.
 */
package com.obbevia.librarydiffs;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.obbevia.analysis.utils.Utils;
import com.obbevia.methods.MethodInfo;

import java.io.IOException;
import java.util.Arrays;

public class HashedMethod implements Comparable<HashedMethod> {
    @JsonProperty
    private MethodInfo method;
    @JsonProperty
    private String hash;
    /**
     * WRITE_ONLY lets Jackson read the flag from input but keeps it out of serialized output.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private boolean publicAccess;

    /**
     * Used by Jackson; publicAccess stays false unless the input sets public_access.
     */
    public HashedMethod() {
    }

    /**
     * Methods built without an explicit flag count as public.
     */
    public HashedMethod(MethodInfo method, String hash) {
        this.method = method;
        this.hash = hash;
        this.publicAccess = true;
    }

    public HashedMethod(MethodInfo method, String hash, boolean publicAccess) {
        this.method = method;
        this.hash = hash;
        this.publicAccess = publicAccess;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        HashedMethod that = (HashedMethod) o;

        if (!method.equals(that.method)) {
            return false;
        }
        return hash.equals(that.hash);

    }

    @Override
    public int hashCode() {
        int result = method.hashCode();
        result = 31 * result + hash.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return this.method.toString() + " " + this.hash;
    }

    @Override
    public int compareTo(HashedMethod other) {
        return ComparisonChain.start()
                .compare(this.method.getModuleName(), other.method.getModuleName(), Ordering.natural().nullsFirst())
                .compare(this.method.getClassName(), other.method.getClassName(), Ordering.natural().nullsFirst())
                .compare(this.method.getMethodName(), other.method.getMethodName(), Ordering.natural().nullsFirst())
                .compare(this.method.getDesc(), other.method.getDesc(), Ordering.natural().nullsFirst())
                .compare(this.hash, other.hash)
                .result();
    }

    @JsonSetter("public_access")
    public void setPublicAccess(boolean access) {
        this.publicAccess = access;
    }

    public MethodInfo getMethod() {
        return this.method;
    }

    /**
     * Passing a different method throws IllegalArgumentException, and an identical hash returns
     * this object unchanged.
     */
    public HashedMethod combine(HashedMethod hm) {
        if (!hm.method.equals(method)) {
            throw new IllegalArgumentException("may only be used on hashed methods with the same method");
        }
        if (hm.hash.equals(hash)) {
            return this;
        }

        try {
            // Sorting first means a.combine(b) and b.combine(a) hash the same array: hashes "b"
            // and "a" both become ["a", "b"].
            String[] objects = new String[] { hm.hash, this.hash };
            Arrays.sort(objects);
            String h = Utils.hashObjects(objects);
            // The result keeps this object's publicAccess, not the flag of hm.
            return new HashedMethod(method, h, this.publicAccess);
        } catch (IOException e) {
            // Any IOException from Utils.hashObjects is rethrown unchecked.
            throw new IllegalStateException("hashing strings shouldn't involve any I/O");
        }
    }

    public boolean isPublic() {
        return this.publicAccess;
    }

    @VisibleForTesting
    public String getHash() {
        return hash;
    }
}

package com.obbevia.librarydiffs.delta;

import com.obbevia.librarydiffs.HashedMethod;
import com.obbevia.methods.MethodInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

// LibSignature collects the hashed methods of a library version, indexed by MethodInfo. Methods can either be
// added strictly (duplicates are an error) or combined (hashes of the same method are merged).
public class LibSignature {
    private final Map<MethodInfo, HashedMethod> indexed;

    /**
     * Throws IllegalStateException if two HashedMethods in the set share a MethodInfo.
     */
    public LibSignature(Set<HashedMethod> set) {
        this();
        addAll(set);
    }

    /**
     * The map is used directly, not copied.
     */
    public LibSignature(Map<MethodInfo, HashedMethod> indexed) {
        this.indexed = indexed;
    }

    public LibSignature() {
        this.indexed = new HashMap<>();
    }

    public Set<HashedMethod> hashedMethods() {
        return new HashSet<>(indexed.values());
    }

    /**
     * This is a view of the keys, so removing from it removes entries.
     */
    public Set<MethodInfo> methods() {
        return indexed.keySet();
    }

    public boolean contains(MethodInfo m) {
        return this.indexed.containsKey(m);
    }

    public HashedMethod get(MethodInfo m) {
        return this.indexed.get(m);
    }

    public void overwrite(HashedMethod hm) {
        this.indexed.put(hm.getMethod(), hm);
    }

    public void overwriteAll(Collection<HashedMethod> hm) {
        hm.forEach(this::overwrite);
    }

    /**
     * Rejects a method already present even when its hash is identical.
     */
    private void add(HashedMethod hm) {
        // Any existing entry for the method is a conflict, whatever its hash.
        if (this.indexed.containsKey(hm.getMethod())) {
            die();
        }
        overwrite(hm);
    }

    /**
     * Stops at the first duplicate. Elements before it stay added.
     */
    public void addAll(Collection<HashedMethod> hm) {
        hm.forEach(this::add);
    }

    public void addAll(LibSignature sig) {
        addAll(sig.indexed.values());
    }

    /**
     * Merges hashes when the method is already present. The existing entry's publicAccess is kept.
     */
    private void combine(HashedMethod hm) {
        MethodInfo m = hm.getMethod();
        if (this.indexed.containsKey(m)) {
            this.indexed.put(m, this.indexed.get(m).combine(hm));
        } else {
            // Add the HashedMethod, unchanged.
            this.indexed.put(m, hm);
        }
    }

    public void combineAll(Collection<HashedMethod> hm) {
        hm.forEach(this::combine);
    }

    private static void die() {
        throw new IllegalStateException("indexing methods revealed duplicates");
    }
}

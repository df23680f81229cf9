package com.obbevia.librarydiffs.delta;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.annotations.VisibleForTesting;
import com.obbevia.librarydiffs.DeltaComposition;
import com.obbevia.methods.MethodInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Maps each method to its op between two versions. A method absent from the map is treated as
 * UNKNOWN.
 */
@JsonSerialize(using = Serializer.class)
@JsonDeserialize(using = Deserializer.class)
public class LibDelta<M> {
    public static final TypeReference<LibDelta<TaggedMethod>> TYPEREF
            = new TypeReference<LibDelta<TaggedMethod>>() {};

    private final Map<M, Op> methods;

    /**
     * The map is held, not copied, so later changes to it show through.
     */
    public LibDelta(Map<M, Op> methods) {
        this.methods = methods;
    }

    public LibDelta() {
        this(new HashMap<>());
    }

    /**
     * Composes this earlier delta with a later one over the union of their methods. A missing side
     * counts as UNKNOWN. Failed methods go into the errors instead of the result, so this does not
     * throw. Example: {a: INSERT, b: DELETE} then {a: DELETE, c: CHANGE} gives {b: DELETE, c:
     * CHANGE}, with a dropped as UNKNOWN.
     */
    public DeltaComposition<M> compose(LibDelta<M> later) {
        Set<DeltaComposition.Error> errors = new HashSet<>();
        Map<M, Op> rawResult = new HashMap<>();
        for (Map.Entry<M, Op> md : this.methods.entrySet()) {
            if (!later.methods.containsKey(md.getKey())) {
                compose(md.getValue(), Op.UNKNOWN, md.getKey(), rawResult, errors);
            } else {
                Op laterOp = later.methods.get(md.getKey());
                compose(md.getValue(), laterOp, md.getKey(), rawResult, errors);
            }
        }
        // Methods present in both were handled above, so only later-only methods are taken here.
        for (Map.Entry<M, Op> md : later.methods.entrySet()) {
            if (!this.methods.containsKey(md.getKey())) {
                compose(Op.UNKNOWN, md.getValue(), md.getKey(), rawResult, errors);
            }
        }

        return new DeltaComposition<>(new LibDelta<>(rawResult), errors);
    }

    private static <M> void compose(
            Op a,
            Op b,
            M key,
            Map<M, Op> rawResult,
            Set<DeltaComposition.Error> errors) {
        try {
            Op o = compose(a, b);
            // UNKNOWN results are left out, so a delta never stores UNKNOWN. DeltaMethod would
            // refuse to serialize it.
            if (o != Op.UNKNOWN) {
                rawResult.put(key, o);
            }
        } catch (Exception e) {
            // Any exception becomes an error for this method. Its message is the text.
            errors.add(new DeltaComposition.Error<>(key, e.getMessage()));
        }
    }

    /**
     * Computes the transitive composition of two diff ops.
     *
     * <pre>
     * earlier \ later   I     D     C     U
     * I                 err   U     I     I
     * D                 C     err   err   D
     * C                 err   D     C     C
     * U                 I     D     C     U
     * </pre>
     */
    public static Op compose(Op earlier, Op later) throws IllegalStateException {
        switch (earlier) {
            case INSERT:
                // First, inserted Methods
                switch (later) {
                    case INSERT:
                        // Diffing should never produce two consecutive insert ops.
                        throw fail(earlier, later);
                    case DELETE:
                        // The method didn't exist before the first version, and doesn't exist after the second
                        // version, so it can no longer matter transitively.
                        return Op.UNKNOWN;
                    case CHANGE:
                        // Changes to something added after the first version are transitively just an insert at
                        // the final version.
                        // fall-through
                    case UNKNOWN:
                        // If the later diff has no opinion on an inserted method, the final instantiation must
                        // have been an inserted method.
                        return Op.INSERT;
                }
                break;
            case DELETE:
                // Then, deleted methods
                switch (later) {
                    case INSERT:
                        // A deleted method that comes back counts as changed overall.
                        return Op.CHANGE;
                    case DELETE:
                    case CHANGE:
                        // A deleted method can be neither deleted nor changed again.
                        throw fail(earlier, later);
                    case UNKNOWN:
                        return Op.DELETE;
                }
                break;
            case CHANGE:
                // Then, changed methods
                switch (later) {
                    case INSERT:
                        // Diffing should never produce two consecutive insert ops.
                        throw fail(earlier, later);
                    case DELETE:
                        // If a changed method is deleted at the end, it was deleted, transitively.
                        return Op.DELETE;
                    case CHANGE:
                        // If a method is changed in two subsequent versions, it is christened to have changed
                        // overall in the transitive diff.
                        // fall-through
                    case UNKNOWN:
                        // If the later diff has no opinion on a changed version, it just is the same method
                        // both times, and it was changed transitively.
                        return Op.CHANGE;
                }
                break;
            case UNKNOWN:
                // Finally, the transitive diff only has opinions on what the later version does.
                return later;
        }
        // Reached only for an Op constant that the cases above do not handle.
        throw fail(earlier, later);
    }

    /**
     * The union of all the DELETE'd and CHANGE'd methods.
     */
    public Set<M> getAffectedMethods() {
        Set<M> result = new HashSet<>();

        for (Map.Entry<M, Op> methodEntry : this.methods.entrySet()) {
            switch (methodEntry.getValue()) {
                case DELETE:
                case CHANGE:
                    result.add(methodEntry.getKey());
                    break;
            }
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LibDelta libDelta = (LibDelta) o;
        return Objects.equals(this.methods, libDelta.methods);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.methods);
    }

    @Override
    public String toString() {
        return "LibDelta{"
                + "methods=" + this.methods
                + '}';
    }

    /**
     * Removes the tags from the stated methods.
     */
    public static Set<MethodInfo> forgetTags(LibDelta<TaggedMethod> tagged) {
        return tagged.getAffectedMethods().stream().map(TaggedMethod::getMethod).collect(Collectors.toSet());
    }

    private static IllegalStateException fail(Op earlier, Op later) {
        return new IllegalStateException(String.format("%s . %s is invalid", earlier, later));
    }

    @VisibleForTesting
    public Map<M, Op> getExplicitChanges() {
        return methods;
    }
}

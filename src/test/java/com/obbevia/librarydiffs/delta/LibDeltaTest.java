/*
 * Checks three parts of the library-diff model. DeltaComposition composes two LibDelta maps of
 * per-method operations and collects invalid pairs as errors. A delta keyed by TaggedMethod makes
 * a Jackson round trip. LibSignature merges several hashes for one method. Each test builds its
 * inputs only from the three fixed MethodInfo constants.
 */
package com.obbevia.librarydiffs.delta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obbevia.librarydiffs.DeltaComposition;
import com.obbevia.librarydiffs.HashedMethod;
import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.MethodInfoImpl;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class LibDeltaTest {

    /**
     * A uses the four-argument MethodInfoImpl constructor with a leading module name, while B and
     * C use the three-argument one; the tests need only three distinct keys.
     */
    private static final MethodInfo A = new MethodInfoImpl("mod", "p/A", "a", "()");
    private static final MethodInfo B = new MethodInfoImpl("p/B", "b", "(I)");
    private static final MethodInfo C = new MethodInfoImpl("p/C", "c", "()");

    @Test
    void composingTwoDeltas() {
        // Per method the pairs are A: INSERT then CHANGE, B: DELETE then INSERT and C: DELETE then
        // CHANGE, which the assertions below expect to give INSERT, CHANGE and one error.
        LibDelta<MethodInfo> first = new LibDelta<>(Map.of(A, Op.INSERT, B, Op.DELETE, C, Op.DELETE));
        LibDelta<MethodInfo> second = new LibDelta<>(Map.of(A, Op.CHANGE, B, Op.INSERT, C, Op.CHANGE));

        DeltaComposition<MethodInfo> composition = new DeltaComposition<>();
        composition.compose(first);
        composition.compose(second);

        // C was deleted, then changed: that is an error, and C is left out
        assertEquals(Map.of(A, Op.INSERT, B, Op.CHANGE), composition.getDelta().getExplicitChanges());
        assertEquals(1, composition.getErrors().size());
        assertTrue(composition.summarizeErrors().contains("DELETE . CHANGE is invalid"));
        // Only B counts as affected in the composed delta, even though A also stays among its
        // explicit changes.
        assertEquals(Set.of(B), composition.getDelta().getAffectedMethods());
    }

    @Test
    void taggedDeltaSurvivesJson() throws Exception {
        LibDelta<TaggedMethod> delta = new LibDelta<>(Map.of(
                new TaggedMethod(A, "v1"), Op.CHANGE,
                new TaggedMethod(B), Op.DELETE));
        ObjectMapper mapper = new ObjectMapper();
        String json = mapper.writeValueAsString(delta);
        // LibDelta.TYPEREF carries the generic type to Jackson, so the map keys are read back as
        // TaggedMethod and the result can equal the original delta.
        LibDelta<TaggedMethod> back = mapper.readValue(json, LibDelta.TYPEREF);
        assertEquals(delta, back);
        // forgetTags drops the tag of each key, so the tagged A and the untagged B both come back
        // as bare methods.
        assertEquals(Set.of(A, B), LibDelta.forgetTags(back));
    }

    @Test
    void signatureCombinesHashesOfOneMethod() {
        LibSignature signature = new LibSignature(Set.of(new HashedMethod(A, "h1")));
        // combineAll merges the second hash into the existing entry for A and adds B as a new
        // entry; the merged hash is expected to differ from h1.
        signature.combineAll(List.of(new HashedMethod(A, "h2"), new HashedMethod(B, "h3")));
        String combined = signature.get(A).getHash();
        assertNotEquals("h1", combined);

        // the order of the hashes does not matter
        LibSignature other = new LibSignature(Set.of(new HashedMethod(A, "h2")));
        other.combineAll(List.of(new HashedMethod(A, "h1")));
        assertEquals(combined, other.get(A).getHash());
        assertEquals(Set.of(A, B), signature.methods());

        // Unlike combineAll, addAll is expected to throw IllegalStateException when a method such
        // as B is already in the signature.
        assertThrows(IllegalStateException.class, () -> signature.addAll(List.of(new HashedMethod(B, "h3"))));
    }
}

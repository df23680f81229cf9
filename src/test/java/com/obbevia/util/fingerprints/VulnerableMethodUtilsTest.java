/*
 * Checks that the method fingerprint is the SHA-1 hex of the module, class, method and descriptor
 * joined by colons. A null module is left out, and a null descriptor is written as the text
 * "null".
 */
package com.obbevia.util.fingerprints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.obbevia.api.data.methods.MethodModel;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;

class VulnerableMethodUtilsTest {

    /**
     * Builds a MethodModel whose four getters return the given values, so each test case can
     * change one part of the key at a time.
     */
    private static MethodModel model(String module, String cls, String method, String desc) {
        return new MethodModel() {
            public String getModuleName() {
                return module;
            }

            public String getClassName() {
                return cls;
            }

            public String getMethodName() {
                return method;
            }

            public String getDescriptor() {
                return desc;
            }
        };
    }

    @Test
    void hashIsStableAndTellsDescriptorsApart() {
        String hash = VulnerableMethodUtils.sha1Hash(model(null, "p/C", "f", "(I)V"));
        assertEquals(DigestUtils.sha1Hex("p/C:f:(I)V"), hash);
        // Only the descriptor differs, (I)V against (J)V, so two overloads of one method must get
        // different hashes.
        assertNotEquals(hash, VulnerableMethodUtils.sha1Hash(model(null, "p/C", "f", "(J)V")));
        assertEquals(DigestUtils.sha1Hex("m:p/C:f:null"), VulnerableMethodUtils.sha1Hash("m", "p/C", "f", null));
    }
}

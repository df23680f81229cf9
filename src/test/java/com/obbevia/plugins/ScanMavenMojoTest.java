/*
 * Tests how ScanMavenMojo picks an artifact scope from its environment lookup, its scope parameter
 * or a directives YAML file. mojo sets the environmentProvider and scopeParameter fields directly,
 * so the test needs no Maven injection.
 */
package com.obbevia.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScanMavenMojoTest {

    private static ScanMavenMojo mojo(Map<String, String> env, String scopeParameter) {
        ScanMavenMojo mojo = new ScanMavenMojo();
        mojo.environmentProvider = env::get;
        mojo.scopeParameter = scopeParameter;
        return mojo;
    }

    @Test
    void scopeComesFromEnvThenDeprecatedEnvThenParameterElseCompile() throws Exception {
        Map<String, String> env = new HashMap<>();
        // With nothing set the result is compile, and the runtime parameter counts only while
        // neither variable is set.
        assertEquals("compile", mojo(env, null).getScope());
        assertEquals("runtime", mojo(env, "runtime").getScope());
        env.put(ScanMavenMojo.DEPRECATED_SCOPE_ENV_VAR, "provided");
        assertEquals("provided", mojo(env, "runtime").getScope());
        env.put(ScanMavenMojo.SCOPE_ENV_VAR, "test");
        // SCOPE_ENV_VAR now beats the deprecated variable, which still holds provided.
        assertEquals("test", mojo(env, "runtime").getScope());
        // a value that is no artifact scope falls back to compile, even from the first source
        env.put(ScanMavenMojo.SCOPE_ENV_VAR, "Test");
        // Test with a capital letter is rejected, so scope names must match in lower case.
        assertEquals("compile", mojo(env, "runtime").getScope());
    }

    @Test
    void directivesFileGivesItsScopeKeyElseCompile(@TempDir Path dir) throws Exception {
        // Only the top-level scope key is read; other keys such as other are ignored.
        Path withScope = Files.write(dir.resolve("a.yml"), "scope: test\nother: 1\n".getBytes());
        Path withoutScope = Files.write(dir.resolve("b.yml"), "other: 1\n".getBytes());
        assertEquals("test", ScanMavenMojo.getScopeFromDirectivesFile(withScope));
        assertEquals("compile", ScanMavenMojo.getScopeFromDirectivesFile(withoutScope));
    }
}

package com.obbevia.analysis.dotnet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.obbevia.librarydiffs.HashedMethod;
import com.obbevia.methods.CHACallSite;
import com.obbevia.methods.ClassInfo;
import com.obbevia.methods.MethodDefinition;
import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.MethodInfoImpl;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExecutableTest {

    /**
     * Fixed bytes written as the sample file. The expected hash is their SHA-1, and
     * countInstructions is expected to return their length, 8.
     */
    private static final byte[] DLL_BYTES = {'M', 'Z', (byte) 0x90, 0, 3, 0, 0, 0};
    private static final MethodInfo CTOR = new MethodInfoImpl("Sample", ".ctor", "()");

    @TempDir
    static Path dir;

    private static SrcDotStandIn standIn;
    private static Path dll;

    @BeforeAll
    static void install() throws Exception {
        standIn = new SrcDotStandIn(dir.resolve("home"));
        dll = Files.write(dir.resolve("Sample.dll"), DLL_BYTES);
    }

    @AfterAll
    static void uninstall() {
        standIn.close();
    }

    /**
     * Each call opens a fresh stream on the sample file, so every command that takes a stream
     * reads it from the start.
     */
    private static InputStream stream() throws Exception {
        return Files.newInputStream(dll);
    }

    @Test
    void executableParsesEveryCommand() throws Exception {
        Executable exe = new Executable();
        String sha1 = DigestUtils.sha1Hex(DLL_BYTES);

        // Each command is called first with the path and then with a stream, and both must give
        // the same answer.
        assertEquals(sha1, exe.hash(dll));
        assertEquals(sha1, exe.hash(stream()));
        assertEquals(DLL_BYTES.length, exe.countInstructions(dll));
        assertEquals(DLL_BYTES.length, exe.countInstructions(stream()));

        ClassInfo cls = exe.getClasses(dll).iterator().next();
        assertEquals("Sample", cls.getClassName());
        assertEquals(Optional.of("System.Object"), cls.getSuperName());
        // The class must contain exactly one method, and that method must be CTOR.
        assertEquals(Set.of(CTOR), Set.of(cls.getMethods().iterator().next().getMethod()));
        assertEquals(1, exe.getClasses(stream()).size());

        CHACallSite callSite = exe.getCallSites(dll).iterator().next();
        assertEquals(CTOR, callSite.getCaller());
        assertEquals(new MethodInfoImpl("System.Object", ".ctor", "()"), callSite.getCallee());
        assertEquals(CHACallSite.CallType.STATIC, callSite.getCallType());
        assertEquals(1, exe.getCallSites(stream()).size());

        assertEquals(Set.of(CTOR), exe.getPublicMethods(dll));
        assertEquals(1, exe.getPublicMethods(stream()).size());

        HashedMethod hashed = exe.computeSignature(dll).iterator().next();
        assertEquals(CTOR, hashed.getMethod());
        // The signature hash is expected to equal the SHA-1 of the whole file.
        assertEquals(sha1, hashed.getHash());
        assertTrue(hashed.isPublic());
        assertEquals(1, exe.computeSignature(stream()).size());
    }

    @Test
    void executableV2UsesItsPinnedTool() throws Exception {
        ExecutableV2 exe = new ExecutableV2();
        // The expected path is built from the real path of home, so that it still matches when the
        // temporary directory is reached through a symbolic link.
        assertEquals(dir.resolve("home").toRealPath().resolve(".srcclr/srcdotv2/srcdotv2-0.0.8"),
                exe.srcdot.executable());
        assertEquals(DigestUtils.sha1Hex(DLL_BYTES), exe.hash(dll));
        assertEquals(DLL_BYTES.length, exe.countInstructions(stream()));
        assertEquals("Sample", exe.getClasses(dll).iterator().next().getClassName());
        assertEquals(CTOR, exe.getCallSites(dll).iterator().next().getCaller());
        assertEquals(Set.of(CTOR), exe.getPublicMethods(dll));
        assertEquals(CTOR, exe.computeSignature(dll).iterator().next().getMethod());
        assertEquals(DigestUtils.sha1Hex(DLL_BYTES), exe.hash(stream()));
        assertEquals(DLL_BYTES.length, exe.countInstructions(dll));
        assertEquals(1, exe.getClasses(stream()).size());
        assertEquals(1, exe.getCallSites(stream()).size());
        assertEquals(1, exe.getPublicMethods(stream()).size());
        assertEquals(1, exe.computeSignature(stream()).size());
    }

    @Test
    void failingToolGivesTheCodesErrors() {
        // No file was ever written at this path, so the tool fails to read it.
        Path missing = dir.resolve("Missing.dll");
        Exception e = assertThrows(Exception.class, () -> new Executable().hash(missing));
        // The error must start with the exit-code text for the hash command and must include the
        // tool's own "cannot read" message.
        assertTrue(e.getMessage().startsWith("Nonzero exit code 1 when computing hash"), e.getMessage());
        assertTrue(e.getMessage().contains("cannot read"), e.getMessage());
        // JSON commands fail parsing the empty output before the exit code is looked at
        assertThrows(JsonProcessingException.class, () -> new ExecutableV2().getClasses(missing));
    }

    @Test
    void failingToolsStderrIsTheErrorNotTheOutput() {
        Path missing = dir.resolve("Missing.dll");
        // ExecutableV2 must put the tool's stderr after a line reading "Error:", rather than the
        // tool's output.
        Exception e = assertThrows(Exception.class, () -> new ExecutableV2().hash(missing));
        assertTrue(e.getMessage().contains("\nError:\ncannot read"), e.getMessage());
    }

    @Test
    void srcDotFacadesAskTheTool() throws Exception {
        assertEquals("Sample", SrcDot.getClasses(dll).iterator().next().getClassName());
        assertEquals(CTOR, SrcDot.getCallSites(dll).iterator().next().getCaller());
        assertEquals(Set.of(CTOR), SrcDot.getPublicMethods(dll));
        // ExecutableV2 reports method attributes, and the constructor is expected to have none of
        // them.
        assertEquals(EnumSetHolder.NONE, SrcDotV2.getClasses(dll).iterator().next().getMethods().iterator().next().getAttributes());
        assertEquals(CTOR, SrcDotV2.getCallSites(dll).iterator().next().getCaller());
        assertEquals(Set.of(CTOR), SrcDotV2.getPublicMethods(dll));
    }

    /**
     * Holds the empty attribute set that the facade test compares against.
     */
    private static final class EnumSetHolder {
        static final java.util.EnumSet<MethodDefinition.Attribute> NONE =
                java.util.EnumSet.noneOf(MethodDefinition.Attribute.class);
    }
}

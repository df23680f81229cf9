package com.obbevia.analysis.dotnet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.obbevia.analysis.utils.TempFile;
import com.obbevia.analysis.utils.Utils;
import com.obbevia.api.client.Client;
import com.obbevia.api.client.ObbeViaClient;
import com.obbevia.api.data.generation.BuildSystemClientType;
import com.obbevia.engine.common.Plugin;
import com.obbevia.librarydiffs.HashedMethod;
import com.obbevia.methods.CHACallSite;
import com.obbevia.methods.ClassInfo;
import com.obbevia.methods.MethodInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * Runs the pinned "srcdotv2" analyzer CLI as a child process, one subcommand per call, and parses
 * its standard output. Each query has a Path overload and an InputStream overload, and the
 * InputStream overload first writes the stream to a temporary .dll.
 */
public class ExecutableV2 {

    /**
     * One mapper and one set of type tokens are shared by every call. The TypeReferences keep the
     * element type of the Set, which would be lost to erasure with a plain Set.class.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final TypeReference<Set<HashedMethod>> SET_HASHED_METHOD =
            new TypeReference<Set<HashedMethod>>() {};
    private static final TypeReference<Set<MethodInfo>> SET_METHOD_INFO =
            new TypeReference<Set<MethodInfo>>() {};
    private static final TypeReference<Set<ClassInfo>> SET_CLASS_INFO =
            new TypeReference<Set<ClassInfo>>() {};
    private static final TypeReference<Set<CHACallSite>> SET_CHA_CALL_SITE =
            new TypeReference<Set<CHACallSite>>() {};

    /**
     * {@link Plugin} for downloading the .NET analyzer.
     */
    static class SrcdotPlugin extends Plugin {
        /**
         * The fixed analyzer version that determineVersion always returns.
         */
        private static final String SRCDOT2_VERSION = "0.0.8";
        /**
         * Differs from the "srcdot" name used by Executable, so the two plugins are registered
         * under separate names.
         */
        private static final String SRCDOT2_NAME = "srcdotv2";


        SrcdotPlugin(final Client client) {
            super(SRCDOT2_NAME, client);
        }


        @Override
        public BuildSystemClientType clientType() {
            return BuildSystemClientType.DOTNET;
        }


        @Override
        public String downloadFilename(final String requestedVersion) {
            // For example, 64-bit Linux with version "0.0.8" gives "linux-x64/0.0.8".
            return String.format("%s/%s",
                    exeSuffix(),
                    requestedVersion
            );
        }


        @Override
        public Path destinationFilename(
                final String describe,
                final String requestedVersion
        ) {
            // For example, describe "srcdotv2" and version "0.0.8" give "srcdotv2-0.0.8.exe" on
            // Windows and "srcdotv2-0.0.8" elsewhere.
            return Paths.get(
                    String.format("%s-%s%s",
                            describe,
                            requestedVersion,
                            SystemUtils.IS_OS_WINDOWS ? ".exe" : ""
                    )
            );
        }


        @Override
        public String determineVersion() {
            // Always the constant, so the version does not depend on anything the base class would
            // decide.
            return SRCDOT2_VERSION;
        }


        private String exeSuffix() {
            return String.format("%s-%s", exePlatform(), exeArch());
        }


        private String exeArch() {
            // Always x64, whatever the host architecture.
            return "x64";
        }


        private String exePlatform() {
            // Any OS that is neither Windows nor macOS is treated as Linux.
            return SystemUtils.IS_OS_WINDOWS
                    ? "windows"
                    : SystemUtils.IS_OS_MAC
                    ? "macosx"
                    : "linux";
        }
    }

    /**
     * The srcdot plugin, used to download the CLI analyzer executable.
     */
    public final SrcdotPlugin srcdot;

    /**
     * execute reaches the plugin only through this method, so a test can override it to supply
     * another plugin.
     */
    @VisibleForTesting
    SrcdotPlugin getSrcdot() {
        return srcdot;
    }


    public ExecutableV2() {
        // Default client against the public API, with an initial back-off of 0.
        this(new ObbeViaClient.Builder()
                .withExpBackOffInitial(0)
                .withBaseURI(URI.create("https://api.obbevia.com"))
                .build());
    }


    public ExecutableV2(final Client client) {
        srcdot = new SrcdotPlugin(client);
    }

    /**
     * calls cli with CHA algorithm returns all call sites an assembly
     *
     * @param dll path to the dotnet binary to analyze
     * @return set of call sites in the assembly
     */
    public Set<CHACallSite> getCallSites(final Path dll) throws Exception {
        return execute("callsites", dll, this::readCallSites);
    }

    public Set<CHACallSite> getCallSites(final InputStream inputStream) throws Exception {
        return execute("callsites", inputStream, this::readCallSites);
    }

    /**
     * calls cli returns all classes is an assembly
     *
     * @param dll path to the dotnet binary to analyze
     * @return list of ClassInfo's for each class in the assembly
     */
    public Set<ClassInfo> getClasses(final Path dll) throws Exception  {
        return execute("classes", dll, this::readClasses);
    }

    public Set<ClassInfo> getClasses(final InputStream inputStream) throws Exception {
        return execute("classes", inputStream, this::readClasses);
    }

    /**
     * calls cli, returns piece-wise hashes of the given binary
     *
     * @param dll path to the dotnet binary to analyze
     * @return list of hashes, one for each method
     */
    public Set<HashedMethod> computeSignature(final Path dll) throws Exception {
        return execute("delta", dll, this::readSignature);
    }

    public Set<HashedMethod> computeSignature(final InputStream i) throws Exception {
        return execute("delta", i, this::readSignature);
    }

    public Set<MethodInfo> getPublicMethods(final Path dll) throws Exception {
        return execute("public-methods", dll, this::readMethods);
    }

    public Set<MethodInfo> getPublicMethods(final InputStream i) throws Exception {
        return execute("public-methods", i, this::readMethods);
    }

    /**
     * calls cli, returns hash of given binary
     *
     * @param dll path to the dotnet binary to analyze
     * @return hash as printed by the cli
     */
    public String hash(final Path dll) throws Exception {
        return execute("hash", dll, this::readHash);
    }

    public String hash(final InputStream i) throws Exception {
        return execute("hash", i, this::readHash);
    }


    /**
     * calls cli, returns the instruction count of given binary
     *
     * @param dll path to the dotnet binary to analyze
     * @return number of instructions
     */
    public long countInstructions(final Path dll) throws Exception {
        return execute("loc", dll, this::readLoc);
    }

    public long countInstructions(final InputStream i) throws Exception {
        return execute("loc", i, this::readLoc);
    }

    private Set<CHACallSite> readCallSites(final InputStream i) throws IOException {
        return MAPPER.readValue(i, SET_CHA_CALL_SITE);
    }

    private Set<ClassInfo> readClasses(final InputStream i) throws IOException {
        return MAPPER.readValue(i, SET_CLASS_INFO);
    }


    private Set<MethodInfo> readMethods(final InputStream i) throws IOException {
        return MAPPER.readValue(i, SET_METHOD_INFO);
    }

    private Set<HashedMethod> readSignature(final InputStream i) throws IOException {
        return MAPPER.readValue(i, SET_HASHED_METHOD);
    }

    private String readHash(final InputStream i) throws IOException {
        // trim drops the trailing newline and any surrounding whitespace the CLI prints.
        return IOUtils.toString(i, StandardCharsets.UTF_8).trim();
    }


    private long readLoc(final InputStream i) throws IOException {
        // For example, "1234\n" gives 1234. Empty or non-numeric output throws
        // NumberFormatException.
        return Long.parseLong(IOUtils.toString(i, StandardCharsets.UTF_8).trim());
    }

    private <T> T execute(
            final String subcommand,
            final InputStream dll,
            final Utils.CheckedFunction<InputStream, T, IOException> transformResult
    ) throws Exception {
        // The whole stream is copied before the CLI starts. Both resources stay open until the
        // nested call returns or throws, so the file exists for the entire run.
        try (
                final TempFile json = new TempFile("srcdot", ".dll");
                final OutputStream o = new FileOutputStream(json.path.toFile())
        ) {
            IOUtils.copy(dll, o);
            return execute(subcommand, json.path, transformResult);
        }
    }


    private <T> T execute(
            final String subcommand,
            final Path dll,
            final Utils.CheckedFunction<InputStream, T, IOException> transformResult
    ) throws Exception {
        // Make sure the plugin is installed:
        getSrcdot().ensurePresent();
        final ProcessBuilder processBuilder = new ProcessBuilder();
        final List<String> commandPieces = new ArrayList<>();
        commandPieces.add(getSrcdot().executable().toString());
        commandPieces.add(subcommand);
        // The path is passed as its own argument, so spaces in it need no quoting.
        commandPieces.add(dll.toAbsolutePath().toString());
        processBuilder.command(commandPieces);
        // Stderr is kept apart from stdout and read on its own, so anything the CLI prints there
        // reaches the error message rather than transformResult.
        processBuilder.redirectErrorStream(false);
        final Process process = processBuilder.start();
        final T res;
        final int rc;
        final String errorMsg;
        try (
                InputStream inputStream = process.getInputStream();
                InputStream errorStream = process.getErrorStream();
        ) {
            // Close output stream (unused):
            final OutputStream ignored = process.getOutputStream();
            // Closing stdin gives the CLI end-of-input at once, so it cannot block waiting for
            // input.
            if (ignored != null) {
                ignored.close();
            }
            // Output is consumed before waitFor, because waiting first could stall once the CLI
            // fills the pipe buffer. A parse failure throws here, so the exit code is never
            // checked in that case.
            final Future<String> error = Processes.readAsync(errorStream);
            res = transformResult.apply(inputStream);
            rc = process.waitFor();
            errorMsg = error.get();
        } catch (final InterruptedException e) {
            // Interruption of waitFor or of the error reader surfaces as IOException.
            throw new IOException(e);
        } finally {
            process.destroy();
        }
        // Reaching this check means parsing succeeded, so res is non-null and can be included in
        // the message.
        if (rc != 0) {
            throw new Exception("Nonzero exit code " + rc + " when computing " + subcommand +
                    "\nError:\n" + errorMsg +
                    "\nOutput:\n" + res.toString());
        }
        return res;
    }
}

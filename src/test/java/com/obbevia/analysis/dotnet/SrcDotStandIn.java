package com.obbevia.analysis.dotnet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Installs the stubs/srcdot stand-in where the engine's Plugin looks for srcdot and srcdotv2
 * (under user.home, which is pointed at a temporary directory until {@link #close()}).
 */
public final class SrcDotStandIn implements AutoCloseable {

    /** The version the build's surefire settings give in SRCCLR_SRCDOT_VERSION. */
    public static final String VERSION = System.getenv("SRCCLR_SRCDOT_VERSION");

    private final String oldHome;

    public SrcDotStandIn(Path home) throws IOException {
        Path script = Paths.get("stubs", "srcdot", "srcdot").toAbsolutePath();
        install(script, home.resolve(".srcclr/srcdot/srcdot-" + VERSION));
        install(script, home.resolve(".srcclr/srcdotv2/srcdotv2-0.0.8"));
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    private static void install(Path script, Path target) throws IOException {
        Files.createDirectories(target.getParent());
        Files.copy(script, target, StandardCopyOption.REPLACE_EXISTING);
        target.toFile().setExecutable(true);
    }

    @Override
    public void close() {
        System.setProperty("user.home", oldHome);
    }
}

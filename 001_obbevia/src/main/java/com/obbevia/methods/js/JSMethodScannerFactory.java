/*
 * Creates method scanners for JavaScript packages. forArchiveStream unpacks a possibly compressed
 * npm archive into a temporary directory, chooses the folder to analyze and hands a
 * JSCallGraphBuilder on it to a VulnerablePartsDetector. That detector receives a cleaner that
 * deletes the temporary directory, while any failure during setup deletes the directory at once.
 * forDirectory analyzes an existing directory and leaves it in place, and scanning a list of files
 * is not supported.
 */
package com.obbevia.methods.js;

import com.obbevia.analysis.utils.Utils;
import com.obbevia.methods.Cleaner;
import com.obbevia.methods.EntryPointResolver;
import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.MethodScanner;
import com.obbevia.methods.MethodScannerFactory;
import com.obbevia.methods.VulnMethodsConfig;
import com.obbevia.methods.VulnerablePartsDetector;
import com.veracode.security.logging.SecureLogger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.io.FileUtils;

public class JSMethodScannerFactory extends MethodScannerFactory {

    private static final SecureLogger LOGGER = SecureLogger.getLogger(JSMethodScannerFactory.class);

    @Override
    public VulnMethodsConfig.Builder defaultVulnMethodsConfig() {
        return VulnMethodsConfig.Builder.js();
    }

    @Override
    public MethodScanner forArchiveStream(InputStream archiveStream, Collection<MethodInfo> vulnerableMethods,
                                          EntryPointResolver entryPointResolver) throws IOException {
        // The directory outlives this method on success and is deleted by the detector's cleaner,
        // so it must not be removed here in that case.
        Path tempDir = Files.createTempDirectory("js-package");

        // Compression detection reads ahead and resets too, so it also needs a stream with mark.
        InputStream stream = archiveStream.markSupported() ? archiveStream : new BufferedInputStream(archiveStream);
        try {
            // If no known compression is detected, the exception is only logged and the raw stream
            // is used, which lets a plain tar or zip pass through.
            stream = new CompressorStreamFactory().createCompressorInputStream(stream);
        } catch (CompressorException e) {
            LOGGER.debug("Unable to decompress using autodetector: " + e.getMessage());
        }

        // Archive-format detection also reads ahead and resets, and a decompressing stream may not
        // support mark.
        if (!stream.markSupported()) {
            stream = new BufferedInputStream(stream);
        }

        try (ArchiveInputStream archiveInputStream = new ArchiveStreamFactory().createArchiveInputStream(stream)) {
            // Extraction must finish before the scan root is chosen, because the choice looks at
            // the extracted entries.
            Utils.unarchiveIntoDirectory(archiveInputStream, tempDir);

            // The 'package' directory is expected to be the root of the extracted npm package.
            // If it's missing, fall back to the only top-level entry, or else to the archive root.
            final Path scanRoot;
            final Path packageDir = tempDir.resolve("package");

            if (!Files.exists(packageDir)) {
                LOGGER.error("Unable to find the `package` directory for npm package");

                final List<Path> firstEntries;
                try (Stream<Path> entries = Files.list(tempDir)) {
                    // Two entries are enough to tell a single top-level entry from several; for
                    // example, an archive with only "lib/" scans "lib", while one with "lib/" and
                    // "README" scans the temporary root.
                    firstEntries = entries.limit(2).collect(Collectors.toList());
                }
                if (firstEntries.size() == 1) {
                    // Fall back to the inner entry, if that's the only one
                    scanRoot = firstEntries.get(0);
                    LOGGER.debug("Falling back to an inner directory: {}", scanRoot);
                } else {
                    // Fall back to a root.
                    scanRoot = tempDir;
                    LOGGER.debug("Falling back to the root of the archive: {}", scanRoot);
                }
            } else {
                scanRoot = packageDir;
            }

            // The builder only stores the root here; the walk and analysis happen later, when
            // build is called.
            JSCallGraphBuilder callGraphBuilder = new JSCallGraphBuilder(scanRoot, config);
            // The detector owns the temporary directory from here on, and this cleaner deletes it
            // once the detector cleans up.
            return new VulnerablePartsDetector(vulnerableMethods, entryPointResolver, callGraphBuilder, input, () -> {
                FileUtils.deleteQuietly(tempDir.toFile());
            });
        } catch (ArchiveException e) {
            // Format-detection failures are rethrown as IOException to fit the method's signature,
            // after the partial extraction is removed.
            FileUtils.deleteQuietly(tempDir.toFile());
            throw new IOException(e);
        } catch (IOException | RuntimeException e) {
            FileUtils.deleteQuietly(tempDir.toFile());
            throw e;
        } finally {
            // The caller's stream is closed in every case, whether the scanner was created or not.
            IOUtils.closeQuietly(archiveStream);
        }
    }

    @Override
    public MethodScanner forFiles(final Collection<Path> files,
                                  final Collection<MethodInfo> vulnerableMethods,
                                  final EntryPointResolver entryPointResolver) {
        // Only archives and directories can be scanned by this factory.
        throw new UnsupportedOperationException("File scanning is unsupported");
    }

    @Override
    public MethodScanner forDirectory(Path directory,
                                      Collection<MethodInfo> vulnerableMethods,
                                      EntryPointResolver entryPointResolver) throws IOException {
        // The given directory belongs to the caller, so Cleaner.DO_NOTHING leaves it on disk after
        // the scan.
        if (Files.isDirectory(directory)) {
            JSCallGraphBuilder callGraphBuilder = new JSCallGraphBuilder(directory, config);
            return new VulnerablePartsDetector(
                vulnerableMethods,
                entryPointResolver,
                callGraphBuilder,
                input,
                Cleaner.DO_NOTHING
            );
        } else {
            throw new IOException(String.format("Not a directory: %s", directory));
        }
    }
}

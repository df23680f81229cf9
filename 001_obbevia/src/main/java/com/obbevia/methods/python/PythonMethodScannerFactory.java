/*
 * Creates method scanners for Python projects. forArchiveStream decompresses the stream when a
 * known compression is detected, extracts the archive into a temporary directory, picks the
 * project root and wraps a PythonCallGraphBuilder in a VulnerablePartsDetector. The builder is
 * given the input's public methods as stubs. On success the detector takes ownership of the
 * temporary directory, while failures delete it before rethrowing. forDirectory scans a
 * caller-owned directory without cleanup.
 */
package com.obbevia.methods.python;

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
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.io.FileUtils;

public class PythonMethodScannerFactory extends MethodScannerFactory {
    private static SecureLogger LOGGER = SecureLogger.getLogger(PythonMethodScannerFactory.class);

    @Override
    public VulnMethodsConfig.Builder defaultVulnMethodsConfig() {
        return VulnMethodsConfig.Builder.python();
    }

    @Override
    public MethodScanner forArchiveStream(InputStream archiveStream, Collection<MethodInfo> vulnerableMethods,
                                          EntryPointResolver entryPointResolver) throws IOException {
        Path tempDirectory = Files.createTempDirectory("python-archive");
        // Created before extraction and handed to the detector on success. The detector deletes the
        // directory when it cleans up; on failure it is deleted here.
        Cleaner cleanTempDirectory = () -> FileUtils.deleteQuietly(tempDirectory.toFile());

        // Compression detection reads ahead and resets, so the stream must support mark.
        InputStream stream = archiveStream.markSupported() ? archiveStream : new BufferedInputStream(archiveStream);
        try {
            // When no known compression is found, only a debug message is logged and the unwrapped
            // stream is used.
            stream = new CompressorStreamFactory().createCompressorInputStream(stream);
        } catch (CompressorException e) {
            LOGGER.debug("Unable to decompress using autodetector: " + e.getMessage());
        }

        // Archive-format detection needs mark as well, and a decompressing stream may not provide
        // it.
        if (!stream.markSupported()) {
            stream = new BufferedInputStream(stream);
        }

        try (ArchiveInputStream archiveInputStream = new ArchiveStreamFactory().createArchiveInputStream(stream)) {
            Utils.unarchiveIntoDirectory(archiveInputStream, tempDirectory);

            Path projectRoot = tempDirectory;
            // For a tarball, the first entry in its root folder is taken as the project root
            // rather than the actual tempDirectory.
            if (archiveInputStream instanceof TarArchiveInputStream) {
                // The order of a directory stream is not specified, so with several top-level
                // entries any one of them may become the root; an empty directory keeps
                // tempDirectory, and zip archives always do.
                try (DirectoryStream<Path> paths = Files.newDirectoryStream(tempDirectory)) {

                    Iterator<Path> iterator = paths.iterator();
                    if (iterator.hasNext())
                        projectRoot = iterator.next();
                }
            }

            // The Analyzer is created here and stubs are registered against this root, so an
            // IOException from that step is handled by the catch below.
            PythonCallGraphBuilder pythonCallGraphBuilder = new PythonCallGraphBuilder(projectRoot, input.publicMethods(), config);
            return new VulnerablePartsDetector(vulnerableMethods, entryPointResolver, pythonCallGraphBuilder, input,
                    cleanTempDirectory);
        } catch (ArchiveException e) {
            LOGGER.error("Unable to unarchive using autodetector", e);
            // The partial extraction is removed before rethrowing, because no detector exists yet
            // to clean it up.
            FileUtils.deleteQuietly(tempDirectory.toFile());
            throw new IOException(e);
        } catch (IOException e) {
            FileUtils.deleteQuietly(tempDirectory.toFile());
            throw e;
        } finally {
            // Closes the outermost wrapper around archiveStream in every case, success or failure.
            IOUtils.closeQuietly(stream);
        }
    }

    @Override
    public MethodScanner forFiles(final Collection<Path> files,
                                  final Collection<MethodInfo> vulnerableMethods,
                                  final EntryPointResolver entryPointResolver) throws IOException {
        // Only archives and directories can be scanned by this factory.
        throw new UnsupportedOperationException("File scanning is unsupported");
    }

    @Override
    public MethodScanner forDirectory(Path directory,
                                      Collection<MethodInfo> vulnerableMethods,
                                      EntryPointResolver entryPointResolver) throws IOException {
        // Unlike forArchiveStream, this path uses the directory as given, without a tarball-style
        // root lookup, and it deletes nothing afterwards.
        PythonCallGraphBuilder pythonCallGraphBuilder = new PythonCallGraphBuilder(directory, input.publicMethods(), config);
        return new VulnerablePartsDetector(vulnerableMethods, entryPointResolver, pythonCallGraphBuilder, input,
                Cleaner.DO_NOTHING);
    }
}

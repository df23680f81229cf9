/*
 * Hashes a shared-object file with SHA-256, derives its library name and version from the file
 * name, and returns a LibraryGraph carrying those SO coordinates, the relative file name and the
 * hash. A read failure becomes a CollectionException of type IO with the IOException as cause.
 */
package com.obbevia.engine.component.linuxso;

import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.component.CollectionException;
import com.srcclr.sdk.CoordinateType;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns one shared-object file into a graph with SO coordinates and the file's sha2. The name and
 * version come from the file name: "libz.so.1.2.11" gives "libz" and "1.2.11", "libfoo.so" gives
 * "libfoo" and no version.
 */
public class SOFileAnalyzer {

    private static final Logger LOGGER = LoggerFactory.getLogger(SOFileAnalyzer.class);

    private static final String SO_EXT = ".so";

    public static LibraryGraph analyze(Path soFile, String relativeFileName) throws CollectionException {
        String sha2;
        try (InputStream inputStream = Files.newInputStream(soFile)) {
            sha2 = DigestUtils.sha256Hex(inputStream);
        } catch (IOException ex) {
            throw new CollectionException(CollectionErrorType.IO,
                    "Could not read the shared library " + relativeFileName + ": " + ex.getMessage()).initCause(ex);
        }

        String fileName = soFile.getFileName().toString();
        // indexOf finds the first .so, so libfoo.so.1 splits there; a name that starts with .so or
        // lacks it keeps the whole file name as its name.
        int extIndex = fileName.indexOf(SO_EXT);
        String name = extIndex > 0 ? fileName.substring(0, extIndex) : fileName;
        String version = null;
        // The +1 skips the dot after .so, and the length check needs at least one character beyond
        // it: libz.so.1.2.11 has extIndex 4, 14 > 8, giving 1.2.11, while libz.so. has length 8
        // and gets no version.
        if (extIndex > 0 && fileName.length() > extIndex + SO_EXT.length() + 1) {
            version = fileName.substring(extIndex + SO_EXT.length() + 1);
        }

        LOGGER.debug("Analyzed {} (name={}, version={}, sha2={})", relativeFileName, name, version, sha2);
        return new LibraryGraph.Builder()
                .withCoords(new Coords.Builder()
                        .withCoordinateType(CoordinateType.SO)
                        .withCoordinate1(name)
                        .withVersion(version)
                        .build())
                .withFilename(relativeFileName)
                .withSha2(sha2)
                .build();
    }

    private SOFileAnalyzer() {
    }
}

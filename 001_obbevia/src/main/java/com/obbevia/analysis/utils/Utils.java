/*
 * Static helpers for bytecode analysis and package archives. They read ASM ClassReaders from jar
 * files or jar streams, skipping non-class entries, module-info, unreadable classes and repeated
 * class names. They also convert access flags and names, take bit-set differences and hash
 * serializable objects with SHA-256. The Python, RubyGems and NuGet archive methods all extract
 * through unarchiveIntoDirectory into a TempDirectory. Each then hands the extracted path to a
 * caller-supplied CheckedFunction, which runs before the try-with-resources closes that
 * TempDirectory.
 */
package com.obbevia.analysis.utils;

import com.google.common.io.ByteStreams;
import com.obbevia.methods.MethodDefinition;
import com.veracode.security.logging.SecureLogger;
import com.zaxxer.sparsebits.SparseBitSet;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorInputStream;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.apache.commons.compress.utils.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.objectweb.asm.ClassReader;

import static java.util.Optional.empty;
import static java.util.Optional.ofNullable;
import static org.objectweb.asm.Opcodes.ACC_ABSTRACT;
import static org.objectweb.asm.Opcodes.ACC_SYNTHETIC;

public class Utils {
    private static final SecureLogger LOGGER = SecureLogger.getLogger(Utils.class);
    /**
     * Relative name that lookForDataTarAndUnarchive resolves against the unpacked gem directory to
     * find the inner archive.
     */
    private static final Path DATA_ARCHIVE = Paths.get("data.tar.gz");
    private static final CompressorStreamFactory COMP_STREAM_FACTORY = new CompressorStreamFactory();
    private static final ArchiveStreamFactory ARCHIVE_STREAM_FACTORY = new ArchiveStreamFactory();
    /**
     * Matched against a bare file name in containsDistInfo, so it must hold no directory part.
     */
    private static final PathMatcher DIST_INFO_MATCHER = FileSystems.getDefault().getPathMatcher("glob:*.dist-info");;
    static final PathMatcher DLL_MATCHER = FileSystems.getDefault().getPathMatcher("glob:**/*.{dll}");;

    /**
     * Keeps the text before the first ")" and adds ")" back, so "(ILjava/lang/String;)V" becomes
     * "(ILjava/lang/String;)".
     */
    public static String stripReturnType(String descriptor){
        return descriptor.split("\\)")[0] + ")";
    }

    /**
     * The else-if gives SYNTHETIC precedence: a method flagged both synthetic and abstract gets
     * only SYNTHETIC, and one with neither flag gets an empty set.
     */
    public static EnumSet<MethodDefinition.Attribute> attributesFromAccess(int access){
        EnumSet<MethodDefinition.Attribute> attributes = EnumSet.noneOf(MethodDefinition.Attribute.class);
        if ((access & ACC_SYNTHETIC) == ACC_SYNTHETIC) attributes.add(MethodDefinition.Attribute.SYNTHETIC);
        else if ((access & ACC_ABSTRACT) == ACC_ABSTRACT) attributes.add(MethodDefinition.Attribute.ABSTRACT);
        return attributes;
    }

    /**
     * Returns a new set holding the bits of a that are not in b, leaving both inputs untouched
     * because only the fresh result is modified; for a={1,3,5} and b={3} the result is {1,5}.
     */
    public static SparseBitSet setDifference(@NotNull SparseBitSet a, @NotNull SparseBitSet b) {
        Objects.requireNonNull(a,"BitSet[a] must not be null");
        Objects.requireNonNull(b,"BitSet[b] must not be null");
        int nbits = Math.max(a.length(),b.length());
        // When both sets are empty, an unsized empty set is returned rather than one sized to
        // zero.
        if( nbits == 0){
            return new SparseBitSet();
        } else {
            SparseBitSet result = new SparseBitSet(nbits);
            result.or(a);
            result.andNot(b);
            return result;
        }
    }

    public static String classNameToInternalName(String className) {
        // Pattern.quote makes each dot literal, so "java.lang.String" becomes "java/lang/String".
        return className.replaceAll(Pattern.quote("."), "/");
    }

  /**
   * True when any bit of flag is set in value, not all of them; is(0x0009, 0x0011) is true because
   * bit 0x0001 is shared.
   */
  public static boolean is(int value, int flag) {
    return (value & flag) != 0;
  }

  /**
   * Entries whose stream cannot be opened or read become empty Optionals and drop out, and each
   * stream is closed once the ClassReader has consumed it. No set of seen class names is kept,
   * unlike readEntries.
   */
  public static List<ClassReader> classReaders(JarFile jar) {
    Function<JarEntry, Optional<InputStream>> getIS =
        jarEntry -> {
          try {
            return ofNullable(jar.getInputStream(jarEntry));
          } catch (IOException e) {
            return empty();
          }
        };
    Function<Optional<InputStream>, Optional<ClassReader>> newOptionalCR =
        is ->
            is.map(
                inputStream -> {
                  try (InputStream in = inputStream) {
                    return new ClassReader(in);
                  } catch (IOException e) {
                    return null;
                  }
                });
    return jar.stream()
        .filter(jarEntry -> !isInvalidEntry(jarEntry))
        .map(getIS)
        .map(newOptionalCR)
        .filter(Optional::isPresent)
        .map(Optional::get)
        .distinct()
        .filter(classReader -> getOptionalClassName(classReader).isPresent())
        .collect(Collectors.toList());
  }

    /**
     * Streams entries one at a time, so the consumer must finish with each ClassReader before the
     * next entry is read. The jar stream is closed on every exit path.
     */
    public static void readEntries(JarInputStream jar, JarStreamConsumer consumer) throws IOException {
        // Names of classes already passed to the consumer; a later entry with the same class name
        // is skipped, so the first occurrence wins.
        Set<String> classes = new HashSet<>();

        JarEntry jarEntry;
        try (JarInputStream jis = jar) {
            while ((jarEntry = jis.getNextJarEntry()) != null) {
                if (isInvalidEntry(jarEntry)) {
                    jis.closeEntry();
                    continue;
                }
                ClassReader classReader = null;

                try {
                    // The constructor reads the current entry to its end; any parse failure leaves
                    // classReader null and the entry is skipped.
                    classReader = new ClassReader(jis);
                } catch (Exception ignored) {
                }
                if (classReader != null && !isInvalidClass(classReader, classes)) {
                    classes.add(classReader.getClassName());

                    try {
                        // The consumer reports failure by returning an IOException rather than
                        // throwing it. The exception is rethrown here, ending the loop, while the
                        // finally still closes the entry.
                        Optional<IOException> maybeThrow = consumer.apply(classReader);
                        if (maybeThrow.isPresent()) {
                            throw maybeThrow.get();
                        }
                    } finally {
                        jis.closeEntry();
                    }
                } else {
                    jis.closeEntry();
                    continue;
                }
            }
        }
    }

    /**
     * Only the exact name "module-info.class" is excluded, so a nested
     * "META-INF/versions/9/module-info.class" still counts as a class entry.
     */
    private static boolean isInvalidEntry(JarEntry jarEntry) {
        String entryName = jarEntry.getName();
        boolean notClass = jarEntry.isDirectory() || !entryName.endsWith(".class");
        boolean ignored = entryName.equals("module-info.class");
        return notClass || ignored;
    }

    /**
     * getClassName reads the constant pool, so a malformed class can throw here; any exception or
     * a null name becomes an empty Optional.
     */
    private static Optional<String> getOptionalClassName(@Nonnull ClassReader classReader) {
        String className;
        try {
            className = classReader.getClassName();
        } catch (Exception ex) {
            return Optional.empty();
        }
        return ofNullable(className);
    }

    /**
     * True when the class name cannot be read or was already recorded in classes.
     */
    private static boolean isInvalidClass(@NotNull ClassReader classReader, Set<String> classes) {
        Optional<String> optionalClassName = getOptionalClassName(classReader);
        return !optionalClassName.isPresent() || classes.contains(optionalClassName.get());
    }

    public static <T> T processPythonArchive(InputStream archiveStream, CheckedFunction<Path,T,IOException> action) throws IOException {
        // The input stream may actually be a tar.gz file or some other compressed archive format.
        // We must detect this and decompress.
        InputStream stream = archiveStream;
        // Both factories detect the format by peeking at the header and resetting, which needs
        // mark support.
        if (!stream.markSupported())
            stream = new BufferedInputStream(stream);
        try {
            stream = COMP_STREAM_FACTORY.createCompressorInputStream(stream);
        } catch (CompressorException e) {
            // May not actually be a compressed archive file
            LOGGER.debug("Could not create compressor input stream: {}", e.getMessage());
        } finally {
            // If we don't put it in a bufferedinputstream, archive filetype auto-detection breaks b/c of a
            // design flaw
            if (!stream.markSupported())
                stream = new BufferedInputStream(stream);
        }

        // The stream may be an archive (e.g. zip wheel archive) and we have to auto-detect that as well.

        try (   TempDirectory tempDirectory = new TempDirectory("utils-python-archive");
                ArchiveInputStream archiveInputStream = ARCHIVE_STREAM_FACTORY.createArchiveInputStream(stream)){

            unarchiveIntoDirectory(archiveInputStream, tempDirectory.path);
            Path projectRoot = tempDirectory.path;
            // An archive whose top level holds a *.dist-info directory is treated as a wheel and
            // keeps the extraction directory as its root.
            boolean isWheel = containsDistInfo(tempDirectory.path);
            // For other tar archives, the first child that the directory stream yields becomes the
            // root; an empty extraction leaves the root at the temporary directory itself.
            if(!isWheel && archiveInputStream instanceof TarArchiveInputStream) {
                // Nav down through the tarball root directory
                try ( DirectoryStream<Path> paths = Files.newDirectoryStream(tempDirectory.path)){
                    Iterator<Path> iterator = paths.iterator();
                    if(iterator.hasNext()){
                        projectRoot = iterator.next();
                    }
                }
            }
            // The callback receives a path inside the temporary directory, so it must finish
            // reading the files before returning.
            return action.apply(projectRoot);
        } catch (ArchiveException e){
            throw new IOException(e);
        } finally {
            // Closing the outermost wrapper also closes the caller's archiveStream underneath it.
            IOUtils.closeQuietly(stream);
        }
    }

    /**
     * Unpacks the outer tar, extracts data.tar.gz into a "data" subdirectory, and passes that
     * directory to the action. The caller's stream is closed in every case.
     */
    public static <T> T processRubyGemsArchive(InputStream archiveStream, CheckedFunction<Path,T,IOException> action) throws IOException {
        // A gem is an uncompressed tar archive; its contents are wrapped inside
        // a data.tar.gz archive.
        try (   TempDirectory tempDirectory = new TempDirectory("utils-gem-archive");
                ArchiveInputStream archiveInputStream = ARCHIVE_STREAM_FACTORY.createArchiveInputStream(ArchiveStreamFactory.TAR, archiveStream)){
            unarchiveIntoDirectory(archiveInputStream, tempDirectory.path);
            Path dataDir = lookForDataTarAndUnarchive(tempDirectory.path);
            return action.apply(dataDir);
        } catch (ArchiveException e){
            throw new IOException(e);
        } finally {
            IOUtils.closeQuietly(archiveStream);
        }
    }

    public interface CheckedFunction<A,B,E extends Throwable>{
        B apply(A a) throws E;
    }

    /**
     * The data directory is created before the search, so it is returned even when no data.tar.gz
     * exists, and it is then empty. Only top-level entries of gemDir are examined.
     */
    @NotNull
    public static Path lookForDataTarAndUnarchive(Path gemDir) throws IOException {
        Path dataDir = Files.createDirectories(gemDir.resolve("data"));
        try (DirectoryStream<Path> paths = Files.newDirectoryStream(gemDir)){
            for(Path path : paths){
                // Directory-stream entries are resolved against gemDir, so comparing with the
                // resolved DATA_ARCHIVE path matches the top-level file only.
                if( path.equals(gemDir.resolve(DATA_ARCHIVE))){
                    // After the file is unpacked the dataDir will contain all the gem's files.
                    try (   InputStream dataStream = Files.newInputStream(path);
                            CompressorInputStream compressorInputStream = COMP_STREAM_FACTORY.createCompressorInputStream(CompressorStreamFactory.GZIP, dataStream);
                            ArchiveInputStream dataArchive = ARCHIVE_STREAM_FACTORY.createArchiveInputStream(ArchiveStreamFactory.TAR, compressorInputStream)) {
                        unarchiveIntoDirectory(dataArchive, dataDir);
                    } catch (CompressorException | ArchiveException e){
                        throw new IOException("Unable to uncompress gem's data.tar.gz",e);
                    }
                }
            }
        }
        return dataDir;
    }

  /**
   * Treats the package as a zip and walks the whole extracted tree. The callback gets the set of
   * .dll files that PE detection reports as managed, and the walk stream stays open until the
   * callback returns.
   */
  public static <T> T readDlls(
      InputStream nupkgStream, CheckedFunction<Collection<Path>, T, IOException> f)
      throws IOException {
    try (TempDirectory tempDirectory = new TempDirectory("process-nupkg");
        ZipArchiveInputStream zipInputStream = new ZipArchiveInputStream(nupkgStream)) {
      unarchiveIntoDirectory(zipInputStream, tempDirectory.path);
      try (Stream<Path> walk = Files.walk(tempDirectory.path)) {
        return f.apply(
            walk
                .filter(DLL_MATCHER::matches)
                .filter(Utils::isManagedDll)
                .collect(Collectors.toSet()));
      }
    }
  }

    /**
     * The whole collection is serialized as a single object, so the hash depends on element order
     * and on the collection's concrete class as well as its elements. The result is 64 lowercase
     * hex characters.
     */
    public static String hashObjects(Collection<? extends Serializable> objects) throws IOException {
        Collection<byte[]> result = new ArrayList<>();
        try (
                final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                final ObjectOutput out = new ObjectOutputStream(bos)) {
            out.writeObject(objects);
            result.add(bos.toByteArray());
        }
        return hashBytes(result);
    }

    /**
     * Arrays.asList yields a different concrete List class than java.util.ArrayList, so the same
     * elements passed this way and as an ArrayList can hash differently.
     */
    @SafeVarargs
    public static <T extends Serializable>
    String hashObjects(T... os) throws IOException {
        return hashObjects(Arrays.asList(os));
    }

    /**
     * Feeding the arrays in iteration order gives the same digest as hashing their concatenation.
     */
    private static String hashBytes(Collection<byte[]> collection) {
        MessageDigest digest = DigestUtils.getSha256Digest();
        for (byte[] b : collection) {
            digest.update(b);
        }

        return Hex.encodeHexString(digest.digest());
    }

    /**
     * Reads the stream to its end and then closes it, so the caller must not reuse it.
     */
    public static byte[] toByteArray(InputStream in) throws IOException {
        try(InputStream input = in) {
            return ByteStreams.toByteArray(input);
        }
    }

    public static InputStream fromByteArray(byte[] bytes){
        return new ByteArrayInputStream(bytes);
    }

    /**
     * Frames for Thread.getStackTrace and this method appear at the top; an absent file name
     * prints as "null".
     */
    public static String getStackTrace() {
        StringBuilder sb = new StringBuilder();

        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (StackTraceElement e : elements) {
            sb.append(String.format("at %s.%s(%s:%d)\n", e.getClassName(), e.getMethodName(), e.getFileName(), e.getLineNumber()));
        }

        return sb.toString();
    }

    /**
     * Every entry name is resolved under directory. An entry whose normalized path escapes it,
     * such as "../x", throws IllegalArgumentException and stops the extraction, leaving earlier
     * files in place.
     */
    public static void unarchiveIntoDirectory(ArchiveInputStream archiveInputStream, Path directory) throws IOException {
        ArchiveEntry entry;
        while ((entry = archiveInputStream.getNextEntry()) != null) {
            final Path entryPath;
            try {
                entryPath = directory.resolve(entry.getName());
            } catch (InvalidPathException e){
                // Names the platform cannot turn into a path are logged and skipped rather than
                // failing the whole archive.
                LOGGER.info("Skipping unarchiving of archive entry {} due to an error resolving its path.",entry.getName(),e);
                continue;
            }
            if (!entryPath.normalize().startsWith(directory)) {
                throw new IllegalArgumentException(String.format("Bad zip entry: %s", entry.getName()));
            }

            if(!Files.exists(entryPath.getParent())){
                Files.createDirectories(entryPath.getParent());
            }

            if (entry.getName().endsWith("/")) {
                // Directory entries need no action; directories are created above
                // as parents of the files they contain.
            } else {
                // An existing file is never overwritten, so for entries with a repeated name the
                // first one wins and later ones are left unread.
                if( !Files.exists(entryPath)) {
                    // The archive stream signals end of input at the end of the current entry, so
                    // the copy takes exactly that entry's bytes.
                    Files.copy(archiveInputStream, entryPath);
                }
            }
        }
    }

    /**
     * Checks only the immediate children of directory and returns at the first name ending in
     * ".dist-info".
     */
    static boolean containsDistInfo(Path directory) throws IOException {
        try ( DirectoryStream<Path> paths = Files.newDirectoryStream(directory)){
            Iterator<Path> iterator = paths.iterator();
            while(iterator.hasNext() ){
                Path path = iterator.next();
                if(DIST_INFO_MATCHER.matches(path.getFileName())) {
                    return true;
                }
            }
        }
        return false;
    }

  /**
   * False both when detection finds no PE type or a non-managed one and when reading the file
   * fails.
   */
  static boolean isManagedDll(Path path) {
    try {
      return PeFileTypeDetector.detectFileType(path)
          .filter(t -> t == PeFileType.ManagedPe)
          .isPresent();
    } catch (IOException e) {
      return false;
    }
  }

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private Utils(){}
}

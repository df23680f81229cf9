package com.obbevia.engine.component;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.common.io.ByteStreams;
import com.google.common.io.PatternFilenameFilter;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.bytecode.CompFingerprint;
import com.obbevia.bytecode.HashedCompFingerprint;
import com.obbevia.engine.common.FileTypeVisitor;
import com.obbevia.engine.common.logging.LogStream;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystemLoopException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.input.CloseShieldInputStream;
import org.apache.commons.io.output.NullOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Utility class for collecting hash information from jar files.
 * </p>
 * 
 */
final public class JarUtils {

	private final static Logger LOGGER = LoggerFactory
			.getLogger(JarUtils.class);

	/**
	 * <p>
	 * A set containing folder names we should ignore when scanning for jars
	 * </p>
	 */
	public final static ImmutableSet<String> IGNORED_FOLDERS = ImmutableSet
			.of("target", "build", "bin");

	public static final Set<String> JAR_EXTENSIONS = Sets
			.newHashSet(".jar");

	public static class JarVisitor extends SimpleFileVisitor<Path> {
		private final Set<LibraryGraph> graphs = new HashSet<>();
		private final Set<String> ignoredFolders;
		private final Path projectRoot;

		public JarVisitor(Path projectRoot) {
			this(projectRoot, IGNORED_FOLDERS);
		}

		public JarVisitor(Path projectRoot, Set<String> localIgnoredFolders) {
			this.projectRoot = projectRoot;
			this.ignoredFolders = localIgnoredFolders;
		}

		/**
		 * Returning CONTINUE keeps one unreadable entry or symlink loop from aborting the whole
		 * walk. Loops can only surface here because collect() follows links.
		 */
		public FileVisitResult visitFileFailed(Path file, IOException ex) {
			if (ex instanceof FileSystemLoopException) {
				LOGGER.debug("File system loop detected at {}, ignoring branch.", file, ex);
			} else {
				LOGGER.debug("Failed to search {}, ignoring branch.", file, ex);
			}

			return FileVisitResult.CONTINUE;
		}

		@Override
		public FileVisitResult preVisitDirectory(Path dir,
				BasicFileAttributes attrs) {

			/**
			 * Skip ignored folders, hidden directories and test sources.
			 */
			String dirName = dir.getFileName().toString();
			// Matching is by bare directory name at any depth. preVisitDirectory also runs for the
			// start directory, so a root named "build" or a hidden root yields nothing.
			if (ignoredFolders.contains(dirName)) {
				return FileVisitResult.SKIP_SUBTREE;
			}

			if (dir.toFile().isHidden()) {
				return FileVisitResult.SKIP_SUBTREE;
			}
			
			// Path.endsWith compares trailing name elements, so any .../src/test directory is
			// skipped, not only the one under the root.
			if (dir.endsWith(TEST_RESOURCES)) {
			    return FileVisitResult.SKIP_SUBTREE;
			}

			return FileVisitResult.CONTINUE;
		}

		public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
				throws IOException {

			File f = file.toFile();
			// This suffix check is case-sensitive, so "LIB.JAR" is not analyzed.
			if (f.getName().endsWith(".jar")) {
				graphs.addAll(collectGraphs(f));
			}
			return FileVisitResult.CONTINUE;
		}

		private Set<LibraryGraph> collectGraphs(File f) {

			// Walked paths start with projectRoot, so this gives a root-relative name, e.g.
			// "libs/a.jar".
			String relativeFileName = projectRoot.relativize(f.toPath())
					.toString();
			return JarAnalyzer.analyze(f, relativeFileName);
		}

		/**
		 * This returns the live set the visitor keeps filling, not a snapshot.
		 */
		public Set<LibraryGraph> getGraphs() {
			return graphs;
		}
	}

	/**
	 * <p>
	 * This inner class is responsible for analyzing a jar archive and gathering
	 * its file and bytecode hashes.
	 * </p>
	 *
	 */
	public static class JarAnalyzer {

		/**
		 * <p>
		 * Generate a set of library graphs from a jar file.
		 * </p>
		 *
		 * @param jarFile
		 *            jar file to analyze.
		 * @param relativeFileName
		 * @return the graph built for the archive, or an empty set if it
		 *         could not be scanned.
		 */
		public static Set<LibraryGraph> analyze(File jarFile,
				String relativeFileName) {

			Set<LibraryGraph> graphs = new HashSet<>();
			// Reads through sha2is pass first to SHA-256 and then down to SHA-1. Both digests
			// therefore cover the same bytes only while every read goes through sha2is.
			try (InputStream is = new FileInputStream(jarFile);
					DigestInputStream sha1is = new DigestInputStream(is,
							MessageDigest.getInstance("SHA-1"));
					DigestInputStream sha2is = new DigestInputStream(sha1is,
							MessageDigest.getInstance("SHA-256"))) {

				// Produce a partial graph so we can have hashes support
				LibraryGraph.Builder builder = new LibraryGraph.Builder();
				
				// A bytecode fingerprint failure is not fatal. The graph is still built with file
				// hashes, just without a bytecode hash. The fingerprint read may leave the stream
				// partly consumed either way. The shield keeps it from closing sha2is, which the
				// copy below still reads.
				try {
					CompFingerprint cf = new CompFingerprint();
					cf.read(CloseShieldInputStream.wrap(sha2is));
					HashedCompFingerprint hcf = new HashedCompFingerprint(cf);

					builder.withBytecodeHash(hcf.hash());
				} catch (Exception bcEx) {
					LOGGER.info("Could not compute bytecode hash for {}: {}, ignoring.", relativeFileName, bcEx.getMessage());
				}
				
				// We have to read the rest of the stream for our hashes to be complete
				ByteStreams.copy(sha2is, new NullOutputStream());

				// digest() completes and resets each MessageDigest, so it is read exactly once per
				// hash. The result is lowercase hex.
				LibraryGraph graph = builder.withFilename(relativeFileName).withSha1(Hex.encodeHexString(sha1is.getMessageDigest().digest()))
						.withSha2(Hex.encodeHexString(sha2is.getMessageDigest().digest())).build();
				
				graphs.add(graph);

				LOGGER.debug("Analyzed {} (sha2={}, bytecode={})", relativeFileName, graph.getSha2(), graph.getBytecodeHash());
			} catch (Exception ex) {
				// Any failure, such as an unreadable file or a missing digest algorithm, yields an
				// empty set instead of an exception, so one bad jar does not stop the walk.
				LOGGER.info("Could not scan {}", jarFile, ex);
			}

			return graphs;
		}
	}

	public static boolean containsJarFile(File projectPath,
			Set<String> ignoredFolders) throws CollectionException {
		FileTypeVisitor fileTypeVisitor = new FileTypeVisitor(JAR_EXTENSIONS,
				ignoredFolders, LOGGER);
		try {
			Files.walkFileTree(projectPath.toPath(), fileTypeVisitor);
			// Unlike collect(), this walk does not follow symbolic links, so jars reachable only
			// through links are not seen here.
			return !fileTypeVisitor.getFiles().isEmpty();
		} catch (IOException e) {
			throw new CollectionException(CollectionErrorType.IO,
					"Error searching project folder for jar files: "
							+ e.getMessage()).initCause(e);
		}
	}

	public static boolean containsJarFile(File projectPath)
			throws CollectionException {
		return containsJarFile(projectPath, IGNORED_FOLDERS);
	}

	private static final Path TEST_RESOURCES = Paths.get("src", "test");
	
	public static LibraryGraphContainer collect(File projectRoot,
			Set<String> ignoredFolders, LogStream logStream)
			throws CollectionException {

		Path projectNIOPath = projectRoot.toPath();

		JarVisitor jarVisitor = new JarVisitor(projectNIOPath, ignoredFolders);
		LibraryGraphContainer.Builder graphsBuilder = new LibraryGraphContainer.Builder();

		try {
			// FOLLOW_LINKS with unlimited depth reaches linked trees. Cycles are reported to
			// visitFileFailed instead of being walked forever.
			Files.walkFileTree(projectNIOPath,
					EnumSet.of(FileVisitOption.FOLLOW_LINKS),
					Integer.MAX_VALUE, jarVisitor);

			// Graphs are added only after a complete walk. If the walk throws, graphs already
			// gathered are dropped.
			graphsBuilder.withGraphs(jarVisitor.getGraphs());

		} catch (final IOException ex) {
			// A failed walk is logged rather than thrown, so the caller gets an empty container.
			LOGGER.error(
					"Couldn't walk the file tree for {}, jar graphs was not collected",
					projectRoot, ex);
		}

		LibraryGraphContainer graphs = graphsBuilder.build();
		if (graphs.getGraphs().size() > 0) {
			LOGGER.debug("Discovered and analyzed {} jar files",
					graphs.getGraphs().size());
		}
		return graphs;
	}

	public static LibraryGraphContainer collect(File projectRoot,
			LogStream logStream) throws CollectionException {
		return collect(projectRoot, IGNORED_FOLDERS, logStream);
	}

	public static LibraryGraphContainer collectSingleFolder(
			File projectRoot, LogStream logstream) {
		LibraryGraphContainer.Builder builder = new LibraryGraphContainer.Builder();

		// This search is non-recursive. The pattern must match the whole name, so a file named
		// just ".jar" is excluded.
		File[] files = projectRoot
				.listFiles(new PatternFilenameFilter(".+\\.jar"));
		for (File f : files) {
			// The filename recorded here is absolute, whereas collect() records root-relative
			// names.
			builder.withGraphs(JarAnalyzer.analyze(f, f.getAbsolutePath()
					.toString()));
		}
		return builder.build();
	}

	private JarUtils() {
	}

}

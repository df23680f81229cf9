/*
 * Finds shared-object files under a project and turns each one into a library graph. supports and
 * systemIsReady both walk the project tree and cache what they find in soFilesInProject. collect
 * reads that cache instead of walking again, so one of those two must run before collect. When the
 * ENABLE_CPP feature flag is off, supports caches an empty set and reports no support.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.obbevia.api.data.analytics.BuildCommandType;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.engine.common.FeatureFlag;
import com.obbevia.engine.common.SOFileVisitor;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.linuxso.SOFileAnalyzer;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SOFileNativeCollector implements NativeCollector {

	private static final Logger LOGGER = LoggerFactory.getLogger(SOFileNativeCollector.class);

	private final LogStream logStream;
	private final ImmutableMap<String, Object> attributes;
	/**
	 * Null until the first search. It is set by supports or systemIsReady and read by collect.
	 */
	private ImmutableSet<Path> soFilesInProject;

	public SOFileNativeCollector(LogStream logStream, ImmutableMap<String, Object> attributes) {
		this.logStream = logStream;
		this.attributes = attributes;
	}

	@Override
	public String getName() {
		return "SOFile";
	}

	@Override
	public boolean supports(File projectPath) {
		if (!FeatureFlag.featureIsOn(FeatureFlag.Flag.ENABLE_CPP, attributes)) {
			// Storing an empty set here also stops systemIsReady from walking the tree later,
			// because it searches only while the field is null.
			soFilesInProject = ImmutableSet.of();
			return false;
		}
		try {
			searchSOFilesInProject(projectPath);
			return !soFilesInProject.isEmpty();
		} catch (IOException ex) {
			logStream.log("com.srcclr.engineconfig.issue",
				Stage.ENGINE_CONFIGURATION,
				"Error while checking whether SOFileNativeCollector supports project: "
					+ ex.getMessage());
			return false;
		}
	}

	@Override
	public Set<Pattern> patternsOfInterest() {
		// The first pattern matches names ending in .so, such as libfoo.so. The second matches
		// versioned names with more text after .so, such as libfoo.so.1.2.
		return Sets.newHashSet(Pattern.compile(".+\\.so"), Pattern.compile(".+\\.so\\..+"));
	}

	@Override
	public boolean systemIsReady(File projectDir) {
		// Searches only when supports has not already filled the cache. A failed walk makes the
		// system report not ready.
		if (soFilesInProject == null) {
			try {
				searchSOFilesInProject(projectDir);
			} catch (IOException ex) {
				logStream.log("com.srcclr.engineconfig.issue",
					Stage.ENGINE_CONFIGURATION,
					"Unable to check whether system is ready in SOFileNativeCollector: "
						+ ex.getMessage());
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isMethodsSupported(File projectRoot) {
		return false;
	}

	@Nonnull
	@Override
	public LibraryGraphContainer collect(File projectRoot) throws CollectionException {
		LibraryGraphContainer.Builder graphsBuilder = new LibraryGraphContainer.Builder();
		Set<LibraryGraph> libraryGraphs = new HashSet<>();
		for (Path soFilePath : soFilesInProject) {
			// Each graph is labeled with its path relative to the project root: root /p and file
			// /p/lib/a.so give lib/a.so.
			String relativeFileName = projectRoot.toPath().relativize(soFilePath).toString();
			libraryGraphs.add(SOFileAnalyzer.analyze(soFilePath, relativeFileName));
		}
		graphsBuilder.withGraphs(libraryGraphs);
		return graphsBuilder.build();
	}

	@Nonnull
	@Override
	public CollectorData getCollectorData() {
		// No build tool is run for this collector, so the build command type is NOT_NEEDED.
		return new CollectorData.Builder().setCollectorName(getName())
			.setBuildCommandType(BuildCommandType.NOT_NEEDED).build();
	}

	private void searchSOFilesInProject(File projectPath) throws IOException {
		SOFileVisitor soFileVisitor = new SOFileVisitor(new HashSet<>(), LOGGER);
		Files.walkFileTree(projectPath.toPath(), soFileVisitor);
		// Replaces any earlier result, so repeated calls reflect the tree as it was last walked.
		soFilesInProject = soFileVisitor.getFiles();
	}
}

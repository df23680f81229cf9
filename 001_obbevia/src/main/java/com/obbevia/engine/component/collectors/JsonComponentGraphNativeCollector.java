/*
 * Runs an external build process that writes a JSON dependency graph into a temporary file, then
 * reads that file into a LibraryGraphContainer. Subclasses supply the process through
 * makeGraphBuildingProcess, and they may offer a fallback process, react to a non-zero exit, or
 * post-process the graph file. collect drives the sequence: create the temp file, run the process
 * while draining its output, retry once with the fallback on failure, read and validate the graph,
 * and delete all temporary files. The collectorDataBuilder field records the collector name and
 * build success during collect and is read later by getCollectorData.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevia.api.client.Client;
import com.obbevia.api.client.ObbeViaClient;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.common.ClassFileVisitor;
import com.obbevia.engine.common.StoredFileVisitor;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.CollectionException;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;
import com.srcclr.sdk.LibraryGraphSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class JsonComponentGraphNativeCollector implements NativeCollector
{
	private static final Logger LOGGER = LoggerFactory.getLogger(JsonComponentGraphNativeCollector.class);

	private static final String UNDEFINED_VALUE = "<undefined>";

	protected final LogStream logStream;
	private final String builderName;
	protected final ImmutableMap<String,Object> attributes;
	protected final Client client;
	/**
	 * Subclasses add paths here for collect's finally block to delete, whether collection
	 * succeeded or failed.
	 */
	final List<Path> filesToDelete = new ArrayList<>();
	/**
	 * Mutable state filled in during collect, so getCollectorData reflects the most recent run.
	 */
	CollectorData.Builder collectorDataBuilder = new CollectorData.Builder();

	JsonComponentGraphNativeCollector(final LogStream logStream, final String builderName, ImmutableMap<String,Object> attributes)
	{
		this.logStream = logStream;
		this.builderName = builderName;
		this.attributes = attributes;

		//Build our client
		ObbeViaClient.Builder builder =
			new ObbeViaClient.Builder().withExpBackOffInitial(0);
		// The cast throws ClassCastException if the attribute is present but not a URI; when it is
		// absent the builder keeps its default base URI.
		URI apiBase = (URI)attributes.get("API_BASE_URI");
		if(apiBase != null) {
			builder.withBaseURI(apiBase);
		}
		client = builder.build();
	}

	@Override
	public @Nonnull LibraryGraphContainer collect(final File projectRoot) throws CollectionException
	{
		collectorDataBuilder.setCollectorName(getName());

		File graphFile = createTmpGraphFile();
		// The process receives graphFile's path and is expected to write the graph there; the pair
		// holds captured stdout and the exit code.
		Pair<String, Integer> outputAndRc = getGraphBuildingProcessOutputAndRc(projectRoot, graphFile, false);
		String output = outputAndRc.getLeft();
		int rc = outputAndRc.getRight();

		// If the first attempt failed, retry with the fallback build process when the collector has one.
		if(rc != 0 && hasFallbackBuildProcess())
		{
			LOGGER.debug("Build process non-zero rc: {}. Output:\n{}", rc, output);
			LOGGER.debug("Collector has fallback build process. Trying fallback process.");
			// Discards the first attempt's possibly partial output so the fallback writes into a
			// fresh file.
			FileUtils.deleteQuietly(graphFile);
			graphFile = createTmpGraphFile();
			outputAndRc = getGraphBuildingProcessOutputAndRc(projectRoot, graphFile, true);
			output = outputAndRc.getLeft();
			rc = outputAndRc.getRight();
		}

		Set<LibraryGraph> graphs;
		try
		{
			if(rc != 0)
			{
				LOGGER.error("Encountered errors while collecting component information.");

				collectorDataBuilder.setBuildCommandSuccessful(false);
				// The default implementation always throws, so collection continues past a
				// non-zero exit only when an override returns normally.
				handleNonZeroProcessExit(rc, projectRoot.getAbsolutePath(), output);
			}

			collectorDataBuilder.setBuildCommandSuccessful(true);

			// Runs before the file is read, so subclasses can rewrite or replace the graph file's
			// contents.
			afterGraphBuildingProcess(projectRoot, graphFile);

			try(InputStream is = new FileInputStream(graphFile))
			{
				graphs = LibraryGraphSerializer.read(is).getGraphs();
			}
			catch(IOException ex)
			{
				throw new CollectionException(CollectionErrorType.IO, "Couldn't read generated graph file: " + ex.getMessage()).initCause(ex);
			}

			// Graphs pass through validateRoot so that a lone root with blank coordinates still
			// yields a usable graph.
			return new LibraryGraphContainer.Builder().withGraphs(validateRoot(graphs)).build();
		}
		catch(CollectionException ex)
		{
			// Rethrown unchanged so its specific error type is not lost to the UNKNOWN wrapper
			// below.
			throw ex;
		}
		catch(Exception ex)
		{
			// Any other failure, including runtime errors from subclass hooks, is reported as
			// UNKNOWN carrying only the message.
			throw new CollectionException(CollectionErrorType.UNKNOWN, ex.getMessage());
		}
		finally
		{
			FileUtils.deleteQuietly(graphFile);

			for(Path temporaryFile : filesToDelete) {
				FileUtils.deleteQuietly(temporaryFile.toFile());
			}
		}
	}

	protected void afterGraphBuildingProcess(final File projectRoot, final File graphFile) throws IOException {}

	protected void handleNonZeroProcessExit(final int exitCode, final String projectRoot, final String output) throws CollectionException
	{
		throw new CollectionException(
			CollectionErrorType.PACKAGE_MANAGER,
			"This project does not seem to build.\n" +
			"Because of this, ObbeVia cannot scan it. Please ensure " +
			"that the project compiles prior to scanning.", output
		);
	}

	@Override
	public boolean isMethodsSupported(final File projectRoot)
	{
		try
		{
			final StoredFileVisitor visitor = ClassFileVisitor.getVisitor();
			Files.walkFileTree(Paths.get(projectRoot.getCanonicalPath()), visitor);
			// Returns true when the visitor stored at least one file; any failure during the walk
			// yields false rather than failing collection.
			return !visitor.getFiles().isEmpty();
		}
		catch(Exception ex)
		{
			logStream.log("com.srcclr.evidence.info", Stage.EVIDENCE_COLLECTION, "Unable to determine vulnerable methods support, skipping.");
			LOGGER.error("Couldn't scan for class files.", ex);
			return false;
		}
	}

	
	@Override
	public @Nonnull CollectorData getCollectorData()
	{
		return collectorDataBuilder.build();
	}

	private Set<LibraryGraph> validateRoot(final Set<LibraryGraph> graphs)
	{
		// Only a single-graph result is checked; empty or multi-graph sets are returned unchanged.
		if(graphs.size() == 1)
		{
			final LibraryGraph root = graphs.toArray(new LibraryGraph[1])[0];
			final Coords coords = root.getCoords();
			final String coord1 = coords.getCoordinate1();
			final String coord2 = coords.getCoordinate2();
			final String version = coords.getVersion();

			final boolean isCoord1Missing = Strings.isNullOrEmpty(coord1);
			// The second coordinate counts as missing only for coordinate types with two
			// coordinates, so an empty coord2 on a one-coordinate type is kept.
			final boolean isCoord2Missing = coords.getCoordinateType().getCoordinateCount() == 2
			    && Strings.isNullOrEmpty(coord2);
			final boolean isVersionMissing = Strings.isNullOrEmpty(version);

			// For example, coord1 "g", an empty coord2 on a two-coordinate type and version "1.0"
			// produce a root with coord2 "<undefined>" and the other values copied.
			if(isCoord1Missing || isCoord2Missing || isVersionMissing)
			{
				final LibraryGraph newRoot = new LibraryGraph.Builder()
					.withBytecodeHash(root.getBytecodeHash())
					.withSha1(root.getSha1())
					.withSha2(root.getSha2())
					.withFilename(root.getFilename())
					.withLineNumber(root.getLineNumber())
					.withCoords(
						new Coords.Builder()
							.withCoordinate1(isCoord1Missing ? UNDEFINED_VALUE : coord1)
							.withCoordinate2(isCoord2Missing ? UNDEFINED_VALUE : coord2)
							.withVersion(isVersionMissing ? UNDEFINED_VALUE : version)
							.withCoordinateType(coords.getCoordinateType())
							.withScope(coords.getScope())
							.withPlatform(coords.getPlatform())
							.build()
					)
					.withDirects(root.getDirects())
					.build();

				return new LinkedHashSet<>(Arrays.asList(newRoot));
			}
		}

		return graphs;
	}

	private File createTmpGraphFile() throws CollectionException
	{
		try
		{
			// Created in the default temp directory; collect deletes it in its finally block.
			return File.createTempFile("graph-", ".json");
		}
		catch(IOException ex)
		{
			throw new CollectionException(CollectionErrorType.IO, "Couldn't create a temporary graph file: " + ex.getMessage()).initCause(ex);
		}
	}

	private Pair<String, Integer> getGraphBuildingProcessOutputAndRc(final File projectRoot, final File graphFile, final boolean useFallback) throws CollectionException
	{
		int result;
		String output = null;
		Process process;

		try
		{
			// Build the command with arguments
			process = makeGraphBuildingProcess(projectRoot, graphFile, useFallback);
		}
		catch(IOException ex)
		{
			throw new CollectionException(CollectionErrorType.IO, "Couldn't execute " + builderName + ": " + ex.getMessage()).initCause(ex);
		}

		try
		{
			// Closing the child's standard input immediately means a build tool that reads input
			// gets end-of-input instead of waiting forever.
			try(OutputStream outputStream = process.getOutputStream()) {}
			catch(IOException ex)
			{
				throw new CollectionException(CollectionErrorType.IO, "An error occurred while waiting for the build to finish: " + ex.getMessage());
			}

			// Stdout and stderr are drained concurrently before waitFor, so the child cannot stall
			// on a full pipe buffer; only stdout is kept as the returned output.
			final Future<String> outputFuture = CollectorUtils.readAsync(
					process.getInputStream(),
					logStream,
					LOGGER,
					"com.srcclr.evidence.compilation",
					Stage.EVIDENCE_COLLECTION
			);
			CollectorUtils.readAsync(
					process.getErrorStream(),
					logStream,
					LOGGER,
					"com.srcclr.evidence.info",
					Stage.EVIDENCE_COLLECTION
			);
			result = process.waitFor();
			// Blocks until stdout has been fully read, which can be after the process exits.
			output = outputFuture.get();
		}
		catch(InterruptedException ex)
		{
			throw new CollectionException(CollectionErrorType.IO, "An error occurred while waiting for the build to finish: " + ex.getMessage(), output);
		}
		catch(Exception ex)
		{
			throw new CollectionException(CollectionErrorType.UNKNOWN, ex.getMessage());
		}

		return Pair.of(output, result);
	}

	protected abstract Process makeGraphBuildingProcess(final File projectRoot, final File graphFile, final boolean useFallback) throws CollectionException, IOException;

	/**
	 * Subclasses return true to have collect retry once with useFallback set after a non-zero
	 * exit.
	 */
	protected boolean hasFallbackBuildProcess()
	{
		return false;
	}
}

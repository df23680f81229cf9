/*
 * Writes the dependency graph to a file instead of scanning it. `configure` does nothing here, so
 * `execute` only needs the output file given at construction.
 */
package com.obbevia.plugins;

import com.obbevia.util.config.EnvironmentProvider;
import com.srcclr.sdk.LibraryGraphContainer;
import com.srcclr.sdk.LibraryGraphSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.maven.plugin.MojoExecutionException;

public class HeadlessLifecycle implements Lifecycle {
    private final File headlessOutputFile;

    public HeadlessLifecycle(File headlessOutputFile) {
        this.headlessOutputFile = headlessOutputFile;
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public void configure(EnvironmentProvider environmentProvider) {}

    /*
     * {@inheritDoc}
     */
    @Override
    public void execute(LibraryGraphContainer dependencyTree) throws MojoExecutionException {

        // The stream creates or truncates the file and is closed on every path. A write failure is
        // rethrown with the file path in its message.
        try (FileOutputStream fileOut = new FileOutputStream(headlessOutputFile)) {
            LibraryGraphSerializer.write(dependencyTree, fileOut);
        } catch (IOException e) {
            throw new MojoExecutionException("Problem writing to headless output file " + headlessOutputFile.toString(),
                                             e);
        }
    }
}

/*
 * Two-step contract for the plugin's scan: configure with access to the environment, then execute
 * once on a dependency graph.
 */
package com.obbevia.plugins;

import com.obbevia.util.config.EnvironmentProvider;
import com.srcclr.sdk.LibraryGraphContainer;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

public interface Lifecycle {
    void configure(EnvironmentProvider environmentProvider) throws MojoFailureException;

    void execute(LibraryGraphContainer dependencyTree) throws MojoExecutionException, MojoFailureException;
}

package com.obbevia.analysis.latte.staticCG

import com.obbevia.analysis.latte.parser.JavaScriptParser
import com.obbevia.analysis.latte.parser.parse

import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes

import org.jgrapht.graph.DefaultEdge
import org.jgrapht.graph.DefaultDirectedGraph

/**
 * Helper class for creating [RequiresGraph]s for ```.js``` files
 * residing in a project's root folder.
 */
class RequiresGraphs {
    companion object {
        /**
         * Builds a [RequiresGraph] based on modules in the project rooted at ```directory```
         * @param directory Root directory.
         * @return [RequiresGraph]
         */
        fun of(directory: Path): RequiresGraph {
            // Only files with at least one require, and their targets, become vertices; a file
            // with none is absent from the graph.
            val dag: DefaultDirectedGraph<ModuleSource, DefaultEdge> = DefaultDirectedGraph(DefaultEdge::class.java)
            walkDirectory(directory) {
                // Every walked file is parsed, whatever its extension.
                visitSingleFile(directory, it).forEach { require ->
                    val filename = when {
                        // The vertex name is the path relative to the root minus .js or .mjs, e.g.
                        // root /p and /p/lib/app.js give "lib/app", matching require targets.
                        it.toString().endsWith(".js") || it.toString().endsWith(".mjs") ->
                            ModuleSource.File(
                                directory.toAbsolutePath().normalize().relativize(it.toAbsolutePath().normalize()).toString().let { p ->
                                    p.substring(0, p.lastIndexOf('.'))
                                }
                            )
                        else -> ModuleSource.File(directory.toAbsolutePath().normalize().relativize(it.toAbsolutePath().normalize()).toString())
                    }
                    // Both kinds add the same edge; imported names and aliases are not kept.
                    // Modules that require each other give a cycle, which the graph keeps.
                    when (require) {
                        is Require.RequireOne -> {
                            dag.addVertex(filename)
                            dag.addVertex(require.source)
                            dag.addEdge(filename, require.source)
                        }
                        is Require.RequireAll -> {
                            dag.addVertex(filename)
                            dag.addVertex(require.source)
                            dag.addEdge(filename, require.source)
                        }
                    }
                }
            }
            return RequiresGraph(dag)
        }

        /**
         * Visits a single file and returns a set of [Require]s within it.
         * @param file [Path] to file.
         * @return [Set]<[Require]> within the JavaScript file.
         */
        internal fun visitSingleFile(root: Path, file: Path): Set<Require> {
            val ast = file.parse()
            val visitor = RequiresVisitor()
            visitor.visit(ast)
            return visitor.requires.map { require ->
                when (require) {
                    is Require.RequireAll -> {
                        // Path relative to root: root /p, file /p/lib/a.js and path ./b give
                        // "lib/b". Package modules pass through unchanged.
                        when (val src = require.source) {
                            is ModuleSource.File ->
                                Require.RequireAll(
                                    require.alias,
                                    ModuleSource.File(
                                        root.toAbsolutePath().normalize().relativize(file.parent.resolve(src.path).normalize().toAbsolutePath()).toString()
                                    )
                                )
                            is ModuleSource.Module -> require
                        }
                    }
                    is Require.RequireOne -> {
                        // Path relative to root, the same as for the plain require form, e.g. "lib/b".
                        when (val src = require.source) {
                            is ModuleSource.File ->
                                Require.RequireOne(
                                    require.importedFunc, require.alias,
                                    ModuleSource.File(
                                        root.toAbsolutePath().normalize().relativize(file.parent.resolve(src.path).normalize().toAbsolutePath()).toString()
                                    )
                                )
                            is ModuleSource.Module -> require
                        }
                    }
                }

            }.toSet()
        }

        private fun walkDirectory(directory: Path, f: (file: Path) -> Unit) {
            Files.walkFileTree(directory, object : SimpleFileVisitor<Path>() {
                override fun visitFile(file: Path?, attrs: BasicFileAttributes?): FileVisitResult {
                    file?.also {
                        f(it)
                    }
                    return FileVisitResult.CONTINUE
                }

                // Files that cannot be visited are skipped and the walk goes on.
                override fun visitFileFailed(file: Path?, exc: IOException?): FileVisitResult {
                    return FileVisitResult.CONTINUE
                }
            })
        }
    }
}

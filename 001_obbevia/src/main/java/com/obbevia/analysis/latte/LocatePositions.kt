/*
 * Turns dynamic-analysis coverage records into a set of call sites by parsing each JavaScript file
 * the records name, locating callee and caller positions in each AST, and pairing them.
 * coverageToCallSites collects the files, gets their ASTs, runs locateInFile on each, then joins
 * the per-file results back to the records. A file that fails to parse or visit is dropped, and so
 * is every record that touches it. Callee positions are shifted by one in both line and column,
 * while caller positions are used as recorded, and both functions apply the same rule.
 */
package com.obbevia.analysis.latte

import com.google.common.annotations.VisibleForTesting
import com.obbevia.analysis.latte.dynamic.Coverage
import com.obbevia.analysis.latte.genids.Id
import com.obbevia.analysis.latte.genids.IdComponent
import com.obbevia.analysis.latte.genids.VisitorUtils
import com.obbevia.analysis.latte.parser.AstCache
import com.obbevia.analysis.latte.parser.JavaScriptParser
import com.obbevia.analysis.latte.parser.parse
import com.obbevia.methods.CallSite
import com.obbevia.methods.JSMethodInfo
import com.veracode.security.logging.SecureLogger
import java.nio.file.Path
import java.nio.file.Paths

private val LOGGER: SecureLogger = SecureLogger.getLogger(Coverage::class.java)

/** Extracts the set of call sites recorded in dynamic-analysis coverage info. */
fun coverageToCallSites(coverage: Path, cache: AstCache? = null): Set<CallSite> {
    // The directory holding the coverage file serves as the project root that ids are made
    // module-relative to.
    val projectRoot = coverage.parent
    return coverageToCallSites(projectRoot, Coverage.deserialize(coverage), cache)
}

@VisibleForTesting
fun coverageToCallSites(
    projectRoot: Path,
    sites: List<Coverage>,
    cache: AstCache? = null
): Set<CallSite> {
    // Each record adds its own resource and every caller's resource, and the set keeps each file
    // to one parse.
    val files = sites.asSequence()
        .flatMap { sequenceOf(it.resource) + it.callers.asSequence().map { it.resource } }
        .toSet()

    LOGGER.debug("{} dynamic call sites across {} unique files", sites.size, files.size)

    val trees = files.asSequence()
        .flatMap {
            try {
                val path = Paths.get(it)
                // A cached AST is used when present; a null cache or a cache miss falls back to
                // parsing the file from disk.
                val ast = cache?.get(path) ?: parse(path)
                sequenceOf(it to ast)
            } catch (ex: Exception) {
                LOGGER.debug("unable to parse AST of {}; skipping that portion of call graph", it, ex)
                emptySequence<Pair<String, JavaScriptParser.ProgramContext>>()
            }
        }
        .toMap()

    LOGGER.debug("got ASTs for {} files", trees.keys.size)

    // Files whose visit throws are left out of results, because maybeMapValues drops null entries.
    val results = trees.maybeMapValues { (path, tree) ->
        try {
            locateInFile(sites, path, tree)
        } catch (ex: Exception) {
            LOGGER.debug("unable to visit AST of {}; skipping that portion of call graph", path, ex)
            null
        }
    }

    LOGGER.debug("located ASTs for {} files", results.keys.size)

    val callSites = sites.asSequence()
        .flatMap {
            // A record is kept only if its file and all its callers' files were located, so a
            // single failed caller file discards the whole record.
            if (it.resource in results && it.callers.none { it.resource !in results }) {
                try {
                    val callee = results.getValue(it.resource).callees.getValue(Position(it.line + 1, it.column + 1))
                    it.callers
                        .asSequence()
                        .flatMap stream@ {
                            // Caller keys are not shifted. A caller with no match, even after the
                            // nearestId fallback, yields no call site and leaves the other callers
                            // intact.
                            val caller = results.getValue(it.resource).callers[Position(it.line, it.column)]
                                ?: return@stream emptySequence<CallSite>()
                            val (callerFile, callerId) = VisitorUtils.toModuleRelative(projectRoot, caller)
                            val (calleeFile, calleeId) = VisitorUtils.toModuleRelative(projectRoot, callee)
                            sequenceOf(
                                CallSite(
                                    JSMethodInfo(callerFile, callerId),
                                    JSMethodInfo(calleeFile, calleeId),
                                    VisitorUtils.toModuleRelative(projectRoot, it.resource).second,
                                    it.line
                                )
                            )
                        }
                } catch (e: Exception) {
                    LOGGER.debug("unable to put together call site", e)
                    emptySequence<CallSite>()
                }
            } else {
                emptySequence<CallSite>()
            }
        }
        .toSet()

    LOGGER.debug("found {} call sites", callSites.size)

    return callSites
}

fun locateInFile(
    sites: List<Coverage>,
    file: String,
    ast: JavaScriptParser.ProgramContext
): Result {
    // Only records for this file give callee positions, shifted to match the lookup in
    // coverageToCallSites.
    val calleePositions = sites
        .filter { it.resource == file }
        .map { Position(it.line + 1, it.column + 1) }
        .toSet()
    val callerPositions = sites.asSequence()
        .flatMap { it.callers.asSequence().filter { it.resource == file }.map { Position(it.line, it.column) } }
        .toSet()

    val calleeLocator = CalleeLocatingGenIdListener(calleePositions)
    // The caller visitor is handed the callee listener, so one visit of the AST fills both result
    // maps.
    val callerVisitor = CallerLocatingVisitor(callerPositions, file, calleeLocator)
    callerVisitor.visit(ast)

    for (position in calleePositions) {
        if (position !in calleeLocator.result) {
            // Every callee position left unmatched gets a global id, so the callee lookup in
            // coverageToCallSites has an entry for each one.
            calleeLocator.result[position] = Id(file, listOf(IdComponent.Identifier("global")))
            // positions 1:1 and 1:11 fall back to global without being logged
            if ((position.line != 1 || position.column != 1) && (position.line != 1 || position.column != 11)) {
                LOGGER.debug("matched callee {} to global in {}", position, file)
            }
        }
    }

    for (position in callerPositions) {
        if (position !in callerVisitor.result) {
            // A caller the visit missed takes nearestId when that returns non-null; otherwise it
            // stays unmatched and is logged below.
            val nearestId = callerVisitor.nearestId(position)
            if (nearestId != null) {
                callerVisitor.result[position] = nearestId
                LOGGER.debug("matched caller {} to {}", position, nearestId)
            }
        }
    }

    for (position in callerPositions) {
        if (position !in callerVisitor.result) {
            LOGGER.debug("unmatched caller {} in {}", position, file)
        }
    }

    return Result(callerVisitor.result, calleeLocator.result)
}

/**
 * Keeps each key whose transformed value is non-null, so the resulting map can be smaller than the
 * input.
 */
inline fun <K, V, R> Map<out K, V>.maybeMapValues(transform: (Map.Entry<K, V>) -> R?): Map<K, R> {
    return entries.mapNotNull { entry ->
        transform(entry)?.let { entry.key to it }
    }.toMap()
}

package com.obbevia.analysis.latte.staticCG

import com.fasterxml.jackson.databind.ObjectMapper
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

/**
 * Resolves `require` calls per (https://nodejs.org/api/modules.html)
 */
class RequiresResolver(private val projectRoot: Path) {

  /**
   * This is a list of known core modules & internal modules included by some community packages
   */
  companion object {
    private val CORE_MODULES = setOf(
      "async_hooks",
      "assert",
      "buffer",
      "child_process",
      "console",
      "constants",
      "crypto",
      "cluster",
      "dgram",
      "dns",
      "domain",
      "events",
      "fs",
      "http",
      "http2",
      "_http_agent",
      "_http_client",
      "_http_common",
      "_http_incoming",
      "_http_outgoing",
      "_http_server",
      "https",
      "inspector",
      "module",
      "net",
      "os",
      "path",
      "perf_hooks",
      "process",
      "punycode",
      "querystring",
      "readline",
      "repl",
      "stream",
      "_stream_readable",
      "_stream_writable",
      "_stream_duplex",
      "_stream_transform",
      "_stream_passthrough",
      "_stream_wrap",
      "string_decoder",
      "sys",
      "timers",
      "tls",
      "_tls_common",
      "_tls_legacy",
      "_tls_wrap",
      "tty",
      "url",
      "util",
      "v8",
      "vm",
      "zlib",
      "v8/tools/splaytree",
      "v8/tools/codemap",
      "v8/tools/consarray",
      "v8/tools/csvparser",
      "v8/tools/profile",
      "v8/tools/profile_view",
      "v8/tools/logreader",
      "v8/tools/tickprocessor",
      "v8/tools/SourceMap",
      "v8/tools/tickprocessor-driver",
      "node-inspect/lib/_inspect",
      "node-inspect/lib/internal/inspect_client",
      "node-inspect/lib/internal/inspect_repl"
    )
  }

  /**
   * Resolves require string to a path.
   *
   * If the string given in the require is an absolute or relative path, it checks the following in order.
   * 1. Check if it is an exact file with the give file name
   * 2. Checks if it is a file with the given name with .js extension
   * 3. If absolute path is a directory, check the package.json "main" key for the correct path.
   * 4. Check index.js at the directory given
   *
   * If the string given is not an absolute or relative path, we assume it is a core module or node module.
   *
   * @param name string between the parentheses for the require call (string must and only be the text content of the
   *             string primitive)
   * @param sourceFile Path to source file
   *
   * @return the name itself if it is a core module or an unresolved node module, the path to the resolved file
   *         otherwise, or null if a relative or absolute path could not be resolved
   */
  fun resolveRequire(name: String, sourceFile: Path): String? {
    // Core names are checked before anything on disk, so a local "node_modules/fs" is never chosen
    // over the built-in "fs".
    if (CORE_MODULES.contains(name)) {
      return name
    }

    // Relative names resolve against the source file's directory, not the working directory.
    val asbStart = sourceFile.toAbsolutePath()

    if (!(name.startsWith("./") || name.startsWith("/") || name.startsWith("../"))) {
      // A bare name that cannot be found is returned unchanged, like a core module, rather than as
      // null.
      return loadNodeModules(name, asbStart.parent)?.toString() ?: name // falls back to the name if the node module is not found in the project
    }

    // Check first if it is an exact file.
    // If it is not an exact file, try to load as a directory.
    return (
      loadAsFile(asbStart.parent.resolve(name))
        ?: loadAsDirectory(asbStart.parent.resolve(name))
        )?.toString()
  }

  /**
   * Checks for node_module in file structure (https://nodejs.org/api/modules.html#all-together)
   *
   * @param name file string
   * @param start Path indicating location of file
   */
  private fun loadNodeModules(name: String, start: Path): Path? {
    val dirs = nodeModulePaths(start)
    // Directories are tried nearest first, and the first match wins.
    for (dir in dirs) {
      val found = try {
        loadAsFile(dir.resolve(name)) ?: loadAsDirectory(dir.resolve(name))
      } catch (e: IllegalAccessException) {
        null
      }
      if (found != null) {
        return found
      }
    }
    return null
  }

  /**
   * @param start Path indicating location of file
   *
   * @return List of possible locations of node module
   */
  private fun nodeModulePaths(start: Path): List<Path> {
    val dirs = mutableListOf<Path>()

    var cursor: Path? = start

    while (cursor != null) {
      // A directory already named node_modules gets no nested node_modules. Starting at
      // /p/node_modules/x, this yields /p/node_modules/x/node_modules, /p/node_modules and
      // /node_modules.
      if (cursor.fileName?.toString() != "node_modules") {
        dirs.add(cursor.resolve("node_modules"))
      }
      cursor = cursor.parent
    }

    return dirs
  }

  /**
   * @param name String of folder name
   *
   * @return path to directory involved with require call. null if none are found.
   */
  private fun loadAsDirectory(name: Path): Path? {
    if (Files.exists(name.resolve("package.json"))) {
      val mapper = ObjectMapper()
      val json = mapper.readValue(name.resolve("package.json").toFile(), Map::class.java)

      // Surrounding whitespace is trimmed from "main". A missing or blank "main", or one naming a
      // path that does not exist, falls back to the index files.
      val mainFile = json["main"]?.toString()?.trim()

      if (
        mainFile != null &&
        mainFile.isNotBlank() &&
        Files.exists(name.resolve(mainFile))
      ) {
        loadAsFile(name.resolve(mainFile))?.let { return it }
      }
    }

    return loadIndex(name)?.also { assertPathInProject(it) }
  }

  /**
   * @param dir file name
   *
   * @return Path to index if it exist anywhere in the given file directory
   */
  private fun loadIndex(dir: Path): Path? {
    return when {
      // Candidates are tried in order: index.js, then index.json, then index.node.
      Files.exists(dir.resolve("index.js")) -> dir.resolve("index.js").toAbsolutePath().normalize()
      Files.exists(dir.resolve("index.json")) -> dir.resolve("index.json").toAbsolutePath().normalize()
      Files.exists(dir.resolve("index.node")) -> dir.resolve("index.node").toAbsolutePath().normalize()
      else -> null
    }
  }

  /**
   * @param name File String
   *
   * @return Path to file. null if nothing was found
   */
  private fun loadAsFile(name: Path): Path? {
    val file = when {
      Files.exists(name) && Files.isRegularFile(name) -> name.toAbsolutePath().normalize()
      // The suffix is appended to the whole path string, not swapped for an existing extension:
      // "lib/util" becomes "lib/util.js" and "a.min" becomes "a.min.js".
      Files.exists(Paths.get("$name.js")) && Files.isRegularFile(Paths.get("$name.js")) -> Paths.get("$name.js").normalize()
      !Files.exists(name.resolve("package.json")) -> loadIndex(name)
      else -> null
    } ?: return null

    assertPathInProject(file)

    return file
  }

  private fun assertPathInProject(path: Path) {
    // toRealPath follows symlinks on both sides, so a symlinked project root still matches. It
    // also throws if the path does not exist. Any file outside the root aborts resolution with
    // IllegalAccessException instead of returning null.
    if (!path.toRealPath().startsWith(projectRoot.toRealPath())) {
      throw IllegalAccessException("Potential directory traversal attempt detected.${path} is a path outside of the project root.")
    }
  }
}

import com.obbevia.analysis.latte.genids.Id;
import com.obbevia.analysis.latte.staticCG.JavaScriptCallGraphs;
import com.obbevia.methods.JSMethodInfo;
import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.js.JSMethodScannerFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * JavaScript analysis: the call sites of a project's .js and .mjs files, and the call chains from
 * the files' top-level code ({@code file:global*}) to a target function. Arguments:
 * {@code <project dir> <target id>}, the id as {@code file:name()} with the file relative to the
 * project, e.g. {@code lib/util.js:format()} ({@code #} ends a class, {@code *} a variable, as in
 * {@code lib/util.js:module.exports.shout*}).
 */
public class JavaScript {

  public static void main(String[] args) throws Exception {
    Path root = Path.of(args[0]).toAbsolutePath();
    Set<Path> files;
    try (Stream<Path> walk = Files.walk(root)) {
      files = walk.filter(p -> p.toString().endsWith(".js") || p.toString().endsWith(".mjs"))
          .collect(Collectors.toSet());
    }
    JavaScriptCallGraphs.Companion.of(root, files, Set.of()).forEach(site -> System.out.println("call site: " + site));

    MethodInfo target = new JSMethodInfo(Id.Companion.parse(args[1]).orElseThrow());
    new JSMethodScannerFactory()
        .forDirectory(root, List.of(target), (builder, graph) -> graph.vertices()
            .filter(m -> m.getMethodName().equals("global*")).collect(Collectors.toSet()))
        .scan()
        .forEach(chain -> System.out.println("chain: " + chain));
  }
}

import com.obbevia.sgl.SGL;
import com.obbevia.sgl.TinkerGraphLoader;
import com.obbevia.sgl.TinkerPop;
import com.obbevia.sgl.lang.printer.ASTPrinter;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tinkerpop.gremlin.tinkergraph.structure.TinkerGraph;

/**
 * The SGL language: loads the {@code add} actions of an SGL file into an in-memory TinkerGraph,
 * parses a query and prints its syntax tree, then compiles it on the graph and prints the answers.
 * Arguments: {@code <sgl file> <query>}.
 */
public class Sgl {

  public static void main(String[] args) throws Exception {
    TinkerGraph graph = TinkerGraph.open();
    int edges = new TinkerGraphLoader(graph).load(SGL.parse(Files.readString(Path.of(args[0]))));
    System.out.println("edges loaded: " + edges);
    System.out.println("query: " + ASTPrinter.print(SGL.parse(args[1])));
    TinkerPop.toResults(SGL.compile(graph.traversal(), args[1]).toList())
        .forEach(result -> System.out.println("answer: " + result));
  }
}

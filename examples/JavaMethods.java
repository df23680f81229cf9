import com.obbevia.methods.CallChainsInspector;
import com.obbevia.methods.CallGraph;
import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.MethodInfoImpl;
import com.obbevia.methods.java.JavaCallGraphBuilder;
import com.obbevia.util.fingerprints.VulnerableMethodUtils;

import java.util.Set;
import java.util.jar.JarFile;

/**
 * Java method analysis: the call graph of a jar, the shortest call chain from an entry point to a
 * target method, and the target's hash. Arguments: {@code <jar> <entry point> <target>}, each method
 * as {@code pkg/Class:name:(descriptor)}, with slashes in class names and the descriptor's argument
 * types only (no return type), e.g. {@code demo/App:main:([Ljava/lang/String;)}.
 */
public class JavaMethods {

  public static void main(String[] args) throws Exception {
    JavaCallGraphBuilder builder = new JavaCallGraphBuilder(new JarFile(args[0]), false);
    builder.build();
    CallGraph graph = builder.getCallGraph();
    System.out.println("edges: " + graph.edges().count());

    MethodInfo entry = method(args[1]);
    MethodInfo target = method(args[2]);
    System.out.println("chain: " + new CallChainsInspector(graph, Set.of(entry)).shortestChainTo(target)
        .map(Object::toString).orElse("none"));
    System.out.println("sha1: " + VulnerableMethodUtils.sha1Hash(
        null, target.getClassName(), target.getMethodName(), target.getDesc()));
  }

  private static MethodInfo method(String name) {
    String[] parts = name.split(":");
    return new MethodInfoImpl(parts[0], parts[1], parts[2]);
  }
}

import com.obbevia.analysis.dotnet.SrcDot;
import com.obbevia.methods.dotnet.DotNetCallGraphBuilder;

import java.nio.file.Path;

/**
 * .NET analysis through the srcdot analyzer (installed by stubs/install-helpers.sh, its version
 * given in SRCCLR_SRCDOT_VERSION): the classes, call sites and public methods of an assembly, and
 * the edges of its call graph. Argument: {@code <dll>}.
 */
public class DotNet {

  public static void main(String[] args) throws Exception {
    Path dll = Path.of(args[0]);
    System.out.println("classes: " + SrcDot.getClasses(dll));
    System.out.println("call sites: " + SrcDot.getCallSites(dll));
    System.out.println("public methods: " + SrcDot.getPublicMethods(dll));

    DotNetCallGraphBuilder builder = new DotNetCallGraphBuilder(dll, false);
    builder.build();
    builder.getCallGraph().edges().forEach(edge -> System.out.println("edge: " + edge));
  }
}

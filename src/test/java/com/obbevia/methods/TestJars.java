/*
 * Builds real bytecode from Java sources held in memory, so the call-graph tests have class files
 * and a jar to read. compile writes each source under dir/src, runs the system Java compiler into
 * dir/classes and returns every .class file found there. jar calls compile and packs those same
 * files into dir/sample.jar, so both share the dir/classes layout, and class files left by an
 * earlier call on the same dir are returned and packed too. m is a shortcut for a three-part
 * MethodInfo.
 */
package com.obbevia.methods;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Compiles small Java sources into class files and a jar, for the call-graph tests.
 */
public final class TestJars {

  private TestJars() {
  }

  /**
   * The sample: an interface with two implementations, a virtual, a static and a reflective
   * call, and a test class.
   */
  public static final Map<String, String> SAMPLE = Map.of(
      "p/Shape.java", "package p; public interface Shape { double area(); }",
      "p/Circle.java", "package p; public class Circle implements Shape { public double area() { return 3; } }",
      "p/Square.java", "package p; public class Square implements Shape { public double area() { return 4; }"
          + " public void unused() { } }",
      "p/Target.java", "package p; public class Target { public static void hidden() { } }",
      "p/App.java", "package p; public class App {\n"
          + "  static void helper() { }\n"
          + "  public double run(Shape s) throws Exception {\n"
          + "    helper();\n"
          + "    Shape other = new Square();\n"
          + "    Class.forName(\"p.Target\").getMethod(\"hidden\").invoke(null);\n"
          + "    return s.area() + other.hashCode();\n"
          + "  }\n"
          + "}",
      "p/AppTest.java", "package p; public class AppTest {"
          + " public void testRun() throws Exception { new App().run(new Circle()); } }");

  /**
   * Compiles the sources under dir/src into dir/classes and returns the class files.
   */
  public static List<Path> compile(Path dir, Map<String, String> sources) throws IOException {
    Path src = dir.resolve("src");
    Path classes = dir.resolve("classes");
    Files.createDirectories(classes);
    // -g asks javac for all debugging information, line numbers included, in the class files.
    List<String> args = new ArrayList<>(List.of("-d", classes.toString(), "-g"));
    for (Map.Entry<String, String> e : sources.entrySet()) {
      // Map keys are paths relative to src, so the key p/App.java is written to
      // dir/src/p/App.java.
      Path file = src.resolve(e.getKey());
      Files.createDirectories(file.getParent());
      Files.writeString(file, e.getValue());
      args.add(file.toString());
    }
    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
    // Null streams leave the compiler on the standard input, output and error streams; a non-zero
    // result means at least one source failed, and the test stops here.
    if (compiler.run(null, null, null, args.toArray(new String[0])) != 0) {
      throw new IllegalStateException("sample did not compile");
    }
    // Files.walk keeps directory handles open, so the stream sits in try-with-resources and the
    // list is collected before it closes.
    try (Stream<Path> files = Files.walk(classes)) {
      return files.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
    }
  }

  /**
   * Compiles the sources and packs the classes into dir/sample.jar.
   */
  public static Path jar(Path dir, Map<String, String> sources) throws IOException {
    List<Path> classFiles = compile(dir, sources);
    Path classes = dir.resolve("classes");
    Path jar = dir.resolve("sample.jar");
    try (OutputStream out = Files.newOutputStream(jar); JarOutputStream jos = new JarOutputStream(out)) {
      for (Path f : classFiles) {
        // Entry names are paths relative to dir/classes, such as p/App.class, with backslashes
        // turned into the forward slashes that jar entry names use.
        jos.putNextEntry(new JarEntry(classes.relativize(f).toString().replace('\\', '/')));
        jos.write(Files.readAllBytes(f));
        jos.closeEntry();
      }
    }
    return jar;
  }

  public static MethodInfo m(String cls, String name, String desc) {
    return new MethodInfoImpl(cls, name, desc);
  }
}

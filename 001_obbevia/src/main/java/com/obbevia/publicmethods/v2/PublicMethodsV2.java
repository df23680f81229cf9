/*
 * Collects method descriptions as MethodInfo lists from Ruby and Python sources, Java jar
 * bytecode, and .NET assemblies or packages. Each public static entry point builds a fresh
 * instance and calls a private finder, so no result list is shared between calls. The finders
 * drive per-language analyzers or visitors, and their callbacks append each reported method to a
 * local list. Python and Ruby archive streams go to Utils, with the Path-based finder as the
 * callback. Java and .NET failures come out as IOException wrapped around the cause.
 */
package com.obbevia.publicmethods.v2;

import com.google.common.base.Strings;
import com.obbevia.analysis.dotnet.SrcDotV2;
import com.obbevia.analysis.utils.Utils;
import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.MethodInfoImpl;
import com.obbevia.methods.VulnMethodsConfig;
import com.obbevia.publicmethods.java.JavaVisitor;
import com.obbevia.publicmethods.python.PythonMethodVisitor;
import com.obbevia.publicmethods.python.PythonProjectAnalysis;
import com.obbevia.publicmethods.ruby.RubyMethodsVisitor;
import com.obbevia.rubysonar.Analyzer;

import io.vavr.Tuple2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.jar.JarInputStream;

import org.jrubyparser.ast.Node;

public class PublicMethodsV2 {

  private PublicMethodsV2() {
  }

  /**
   * Sets only the module, class and method names; no other builder setter is called.
   */
  public static MethodInfo pythonMethod(String moduleName, String className, String methodName) {
    return MethodInfoImpl.builder()
        .withModuleName(moduleName)
        .withClassName(className)
        .withMethodName(methodName).build();
  }

  public static List<MethodInfo> findDotNet(Path fileOrDirectory) throws IOException {
    return new PublicMethodsV2().findDotNetPublicMethods(fileOrDirectory);
  }

  public static List<MethodInfo> findDotNet(InputStream nupkgStream) throws IOException {
    return new PublicMethodsV2().findDotNetPublicMethods(nupkgStream);
  }

  public static List<MethodInfo> findPython(Path fileOrDirectory) throws IOException {
    return new PublicMethodsV2().findPythonPublicMethods(fileOrDirectory);
  }

  public static List<MethodInfo> findRuby(Path fileOrDirectory) throws IOException {
    return new PublicMethodsV2().findRubyPublicMethods(fileOrDirectory);
  }

  public static List<MethodInfo> findJava(Path fileOrDirectory) throws IOException {
    return new PublicMethodsV2().findJavaPublicMethods(fileOrDirectory);
  }

  public static List<MethodInfo> findJava(InputStream jarStream) throws IOException {
    return new PublicMethodsV2().findJavaPublicMethods(jarStream);
  }

  /**
   * Hands the stream to Utils with the Path-based Python finder as the callback; how entries are
   * unpacked and results combined is decided there.
   */
  public static List<MethodInfo> findPython(InputStream archiveStream) throws IOException {
    return Utils.processPythonArchive(archiveStream, PublicMethodsV2::findPython);
  }

  public static List<MethodInfo> findRuby(InputStream archiveStream) throws IOException {
    return Utils.processRubyGemsArchive(archiveStream, PublicMethodsV2::findRuby);
  }

  private List<MethodInfo> findRubyPublicMethods(Path fileOrDirectory) throws IOException {
    List<MethodInfo> result = new ArrayList<>();
    // The visitor is added before analyze, so its callback is in place while files are processed;
    // result is returned only after finish returns.
    Analyzer analyzer = new Analyzer(VulnMethodsConfig.Builder.ruby().build());
    RubyMethodsVisitor visitor = new RubyMethodsVisitor() {
      @Override
      public void visitMethod(MethodInfo methodInfo, Node body) {
        // The body node is ignored; only the MethodInfo is kept, in callback order.
        result.add(methodInfo);
      }
    };
    analyzer.addVisitor(visitor);
    analyzer.analyze(fileOrDirectory);
    analyzer.finish();
    return result;
  }

  private List<MethodInfo> findPythonPublicMethods(Path fileOrDirectory) throws IOException {
    List<MethodInfo> result = new ArrayList<>();

    // run drives the project analysis, and this override appends each source file's methods into
    // the shared result list.
    new PythonProjectAnalysis(fileOrDirectory,
        VulnMethodsConfig.Builder.python().build()) {
      @Override
      public void analyseSourceFile(com.obbevia.pysonar.Analyzer analyzer, Path projectDir,
          Path sourceFile) throws IOException {
        result.addAll(PublicMethodsV2.analysePythonSourceFile(analyzer, projectDir, sourceFile));
      }
    }.run();

    // Filtering into a new list keeps the order of the methods that remain: given run and x%1,
    // only run is kept.
    List<MethodInfo> processedResult = new ArrayList<>();
    //  Skip lambdas, whose method names contain %
    for (MethodInfo publicMethod : result) {
      boolean isLambda = publicMethod.getMethodName().contains("%");
      if (!isLambda) {
        processedResult.add(publicMethod);
      }
    }
    return processedResult;
  }

  private static List<MethodInfo> analysePythonSourceFile(com.obbevia.pysonar.Analyzer analyzer, Path projectDir,
      Path sourceFile) throws IOException {
    // emptyToNull turns an empty module name into null, so the visitor receives null rather than
    // an empty string.
    String qualifiedModuleName = Strings
        .emptyToNull(com.obbevia.pysonar.Utils.getQualifiedModuleName(projectDir, sourceFile));
    com.obbevia.pysonar.ast.Node root = analyzer.getAstForFile(sourceFile);
    List<MethodInfo> result = new ArrayList<>();
    new PythonMethodVisitor(qualifiedModuleName) {
      @Override
      public void visitMethod(MethodInfo method, com.obbevia.pysonar.ast.Node body) {
        result.add(method);
      }
    }.visit(root);
    return result;
  }

  private List<MethodInfo> findJavaPublicMethods(Path jarFilePath) throws IOException {
    // The file stream is closed here, even when no JarInputStream could be wrapped around it.
    try (FileInputStream fileStream = new FileInputStream(jarFilePath.toAbsolutePath().toString())) {
      return findJavaPublicMethods(fileStream);
    }
  }

  /**
   * Closing the JarInputStream also closes the wrapped stream. Any exception, IOException
   * included, is rewrapped with the message Error reading bytecode.
   */
  private List<MethodInfo> findJavaPublicMethods(InputStream jarFile) throws IOException {
    try {
      try (JarInputStream jis = new JarInputStream(jarFile)) {

        List<MethodInfo> result = new ArrayList<>();

        // Each class reader from Utils.readEntries goes through a fresh JavaVisitor with parsing
        // flags 0, and its results are appended. The callback returns an empty Optional for every
        // class.
        Utils.readEntries(jis, (classReader) -> {
          JavaVisitor cl = new JavaVisitor();
          classReader.accept(cl, 0);
          result.addAll(cl.getResult());

          return Optional.empty();
        });

        return result;
      }
    } catch (Exception e) {
      throw new IOException("Error reading bytecode", e);
    }
  }

  /**
   * The SrcDotV2 results are copied into a new ArrayList; any exception, checked or not, becomes
   * an IOException.
   */
  private List<MethodInfo> findDotNetPublicMethods(Path dllPath) throws IOException {
    try {
      return new ArrayList<>(SrcDotV2.getPublicMethods(dllPath));
    } catch (Exception e) {
      throw new IOException(e);
    }
  }

  private List<MethodInfo> findDotNetPublicMethods(InputStream nupkgStream) throws IOException {
    // Reading continues past a failing DLL. The HashSet drops methods found in more than one DLL,
    // and each failure overwrites the stored exception, so only the last one survives.
    Tuple2<HashSet<MethodInfo>, Optional<IOException>> pair = Utils.readDlls(nupkgStream, paths -> {
      HashSet<MethodInfo> result = new HashSet<>();
      Optional<IOException> exception = Optional.empty();
      for (Path path : paths) {
        try {
          result.addAll(findDotNetPublicMethods(path));
        } catch (IOException e) {
          exception = Optional.of(e);
        }
      }

      return new Tuple2<>(result, exception);
    });

    // Example with three DLLs: if one fails and two yield 10 methods, the 10 are returned and the
    // error is dropped. If all three fail, the last error is rethrown, wrapped.
    boolean noPublicMethodsAndErrorOccurred = pair._1().isEmpty() && pair._2().isPresent();

    if (noPublicMethodsAndErrorOccurred) {
      throw new IOException(pair._2().get());
    }

    // The order follows HashSet iteration, so it is not guaranteed.
    return new ArrayList<>(pair._1());
  }
}

/*
 * Collects method descriptions from Java jars, .NET assemblies and NuGet packages, and Python and
 * Ruby projects or archives. Each static entry point creates a fresh instance and delegates to a
 * private routine for its language. The archive variants leave unpacking to Utils and pass a
 * findPython or findRuby overload as the callback. Every routine gives an analyzer or bytecode
 * visitor a callback that appends to a local list, so calls share no state. Java results can be
 * limited to public methods, Python results drop names containing '%', and .NET package results
 * are deduplicated through a set.
 */
package com.obbevia.publicmethods;

import com.google.common.base.Strings;
import com.obbevia.analysis.dotnet.SrcDot;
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

public class PublicMethods {
 
  /**
   * Private constructor: outside code reaches the analysis only through the static methods.
   */
  private PublicMethods () {}
  
  /**
   * Sets only the module, class and method name on the builder.
   */
  public static MethodInfo pythonMethod (String moduleName, String className, String methodName) {
    return MethodInfoImpl.builder()
      .withModuleName(moduleName)
      .withClassName(className)
      .withMethodName(methodName)
      .build();
  }
  
  public static List<MethodInfo> findDotNet (Path fileOrDirectory) throws IOException {
    return new PublicMethods().findDotNetPublicMethods(fileOrDirectory);
  }
  
  public static List<MethodInfo> findDotNet (InputStream nupkgStream) throws IOException {
    return new PublicMethods().findDotNetPublicMethods(nupkgStream);
  }
  
  public static List<MethodInfo> findPython (Path fileOrDirectory) throws IOException {
    return new PublicMethods().findPythonPublicMethods(fileOrDirectory);
  }

  public static List<MethodInfo> findRuby (Path fileOrDirectory) throws IOException {
    return new PublicMethods().findRubyPublicMethods(fileOrDirectory);
  }

  public static List<MethodInfo> findJava (Path fileOrDirectory) throws IOException {
    return new PublicMethods().findJavaPublicMethods(fileOrDirectory);
  }

  public static List<MethodInfo> findJava (InputStream jarStream) throws IOException {
    return new PublicMethods().findJavaPublicMethods(jarStream);
  }

  public static List<MethodInfo> findAllJavaMethods (InputStream jarStream) throws IOException {
    return new PublicMethods().findJavaAllMethods(jarStream);
  }
  
  /**
   * Unpacking is done by Utils, which is given a findPython overload as the per-project callback,
   * so archive contents get the same analysis as code on disk.
   */
  public static List<MethodInfo> findPython (InputStream archiveStream) throws IOException {
    return Utils.processPythonArchive(archiveStream, PublicMethods::findPython);
  }

  public static List<MethodInfo> findRuby (InputStream archiveStream) throws IOException {
    return Utils.processRubyGemsArchive(archiveStream, PublicMethods::findRuby);
  }

  // region single Ruby project
  
  private List<MethodInfo> findRubyPublicMethods(Path fileOrDirectory) throws IOException {
    List<MethodInfo> result = new ArrayList<>();
    // The analyzer uses the Ruby preset of VulnMethodsConfig; the visitor keeps every method it is
    // handed and ignores the body node.
    Analyzer analyzer = new Analyzer(VulnMethodsConfig.Builder.ruby().build());
    RubyMethodsVisitor visitor = new RubyMethodsVisitor() {
      @Override
      public void visitMethod(MethodInfo methodInfo, Node body) {
        result.add(methodInfo);
      }
    };
    analyzer.addVisitor(visitor);
    analyzer.analyze(fileOrDirectory);
    // result is returned only after analyze and finish, because the visitor fills it while the
    // analyzer runs.
    analyzer.finish();
    return result;
  }
  
  // endregion

  // region single Python project
  private List<MethodInfo> findPythonPublicMethods( Path fileOrDirectory ) throws IOException {
    List<MethodInfo> result = new ArrayList<>();
    // run() drives the project analysis, and each call to the overridden analyseSourceFile adds
    // that file's methods to result.
    new PythonProjectAnalysis(fileOrDirectory, VulnMethodsConfig.Builder.python().build()) {
      @Override
      public void analyseSourceFile(com.obbevia.pysonar.Analyzer analyzer, Path projectDir, Path sourceFile ) throws IOException {
        result.addAll(PublicMethods.analysePythonSourceFile(analyzer, projectDir, sourceFile));
      }
    }.run();
    List<MethodInfo> processedResult = new ArrayList<>();
    for(MethodInfo publicMethod : result) {
      // A name containing '%' counts as a lambda and is dropped, so "run" is kept and "a%b" is
      // not.
      boolean isLambda = publicMethod.getMethodName().contains("%");
      if (! isLambda) {
        processedResult.add(publicMethod);
      }
    }
    return processedResult;
  }
  
  private static List<MethodInfo> analysePythonSourceFile(
    com.obbevia.pysonar.Analyzer analyzer, Path projectDir, Path sourceFile
    ) throws IOException {
    // emptyToNull makes the visitor receive null instead of an empty module name.
    String qualifiedModuleName = Strings.emptyToNull(
      com.obbevia.pysonar.Utils.getQualifiedModuleName(
        projectDir,
        sourceFile
      )
    );
    com.obbevia.pysonar.ast.Node root = analyzer.getAstForFile(sourceFile);
    List<MethodInfo> result = new ArrayList<>();
    (new PythonMethodVisitor(qualifiedModuleName) {
      @Override
      public void visitMethod(MethodInfo method, com.obbevia.pysonar.ast.Node body) {
        result.add(method);
      }
    }).visit(root);
    return result;
  }
  // endregion

  private List<MethodInfo> findJavaPublicMethods(Path jarFilePath) throws IOException {
    // try-with-resources closes the file stream even when reading the jar fails.
    try (FileInputStream fileStream = new FileInputStream(jarFilePath.toAbsolutePath().toString())) {
      return findJavaPublicMethods(fileStream);
    }
  }

  private List<MethodInfo> findJavaPublicMethods(InputStream jarFile) throws IOException {
    return findJavaMethods(jarFile, true);
  }

  private List<MethodInfo> findJavaAllMethods(InputStream jarFile) throws IOException {
    return findJavaMethods(jarFile, false);
  }

  /**
   * publicOnly is passed to every JavaVisitor: true from findJava and false from
   * findAllJavaMethods.
   */
  private List<MethodInfo> findJavaMethods(InputStream jarFile, Boolean publicOnly) throws IOException {
    // Closing the JarInputStream also closes the caller's stream.
    try (JarInputStream jis = new JarInputStream(jarFile)) {
      List <MethodInfo> result = new ArrayList<>();
      Utils.readEntries(jis, classReader -> {
        // A new visitor is made for each class, so each class contributes only its own results.
        JavaVisitor cl = new JavaVisitor(publicOnly);
        classReader.accept(cl, 0);        
        result.addAll(cl.getResult());
        return Optional.empty();
      });
      return result;
    }
    catch( Exception e) {
      // Any failure, including an IOException, is wrapped in a new IOException that keeps the
      // cause.
      throw new IOException("Error reading bytecode", e);
    }
  }

  // region Dot NET

  private List<MethodInfo> findDotNetPublicMethods(Path dllPath) throws IOException {
    try {
      // The SrcDot result is copied into a new list, and any exception is rethrown as an
      // IOException.
      return new ArrayList<>(SrcDot.getPublicMethods(dllPath));
    } catch (Exception e) {
      throw new IOException(e);
    }
  }
  
  private List<MethodInfo> findDotNetPublicMethods(InputStream nupkgStream) throws IOException {
    // The callback keeps going past DLLs that fail and keeps only the most recent IOException, so
    // later DLLs are still read.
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

    // Errors matter only when nothing was found: if the first of two DLLs fails and the second
    // yields three methods, those three are returned; if both fail, the last error is thrown.
    boolean noPublicMethodsAndErrorOccurred  = pair._1().isEmpty() && pair._2().isPresent();
    if (noPublicMethodsAndErrorOccurred) {
      throw new IOException (pair._2().get());
    }
    // The set drops methods repeated across DLLs, so list order follows HashSet iteration.
    return new ArrayList<>(pair._1());
  }

  // endregion
}

package com.obbevia.publicmethods.python;

import com.obbevia.methods.VulnMethodsConfig;
import com.obbevia.pysonar.Analyzer;
import com.obbevia.pysonar.PythonProjectFileVisitor;
import lombok.AllArgsConstructor;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * A template class for Python for analysing entire projects and sources different files one at a time.
 *
 * Subclasses must override the {@link PythonProjectAnalysis#analyseSourceFile(Analyzer, Path, Path)} method.
 *
 */
@AllArgsConstructor
public abstract class PythonProjectAnalysis {

    /**
     * If this is a directory, then every Python file in the directory will be analysed.
     */
    private final Path fileOrDirectory;

    /**
     * The configuration for any analysis.
     */
    private final VulnMethodsConfig config;

    /**
     * A callback method for analysing a single Python source file.
     * Implementations should load the file and process it with relevant visitors.
     *
     * @param analyzer an Analyzer instance
     * @param projectHome path to the project home to which file belongs
     * @param file path of the file to load
     * @throws IOException if there is an error in reading the file
     */
    abstract public void analyseSourceFile(Analyzer analyzer,
                                           Path projectHome, Path file) throws IOException;

    /**
     * Runs the full {@link PythonProjectAnalysis} job, analysing either the single file or every Python
     * file of the project directory.
     *
     * @throws IOException if there is an error in loading the file.
     */
    public void run() throws IOException {
        // The same analyzer instance is passed to every analyseSourceFile call of this run.
        Analyzer analyzer = new Analyzer(config);

        if (Files.isRegularFile(fileOrDirectory)) {
            // A bare relative name such as "setup.py" has no parent, so projectHome is then null.
            // This branch calls neither init nor close on the analyzer.
            Path projectDir = fileOrDirectory.getParent();
            analyseSourceFile(analyzer, projectDir, fileOrDirectory);
        } else {
            // This must go before the project directory is read from the analyzer
            analyzer.init(fileOrDirectory);

            Path projectDir = analyzer.projectDir;

            try {
                // An IOException thrown by analyseSourceFile stops the walk and propagates out of
                // run; which files count as Python is decided by PythonProjectFileVisitor and
                // config.
                Files.walkFileTree(projectDir, new PythonProjectFileVisitor(config) {
                    public FileVisitResult visitPythonFile(Path file, BasicFileAttributes
                            attrs) throws IOException {
                        analyseSourceFile(analyzer, projectDir, file);
                        return FileVisitResult.CONTINUE;
                    }
                });
            } finally {
                // Closed even when the walk fails part way.
                analyzer.close();
            }
        }
    }
}

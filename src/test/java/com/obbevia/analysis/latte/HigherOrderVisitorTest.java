package com.obbevia.analysis.latte;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obbevia.analysis.latte.frameworks.Frameworks;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HigherOrderVisitorTest {

  @Test
  void summarisesWhichFunctionCallsBackItsArgument(@TempDir Path root) throws Exception {
    Path project = Paths.get("src/test/resources/latte/project");
    Files.createDirectories(root.resolve("lib"));
    Files.copy(project.resolve("index.js"), root.resolve("index.js"));
    Files.copy(project.resolve("lib/each.js"), root.resolve("lib/each.js"));
    // coverage.json names its files relative to the project; a coverage file names them in full
    Path coverage = Files.writeString(root.resolve("coverage.json"),
        Files.readString(Paths.get("src/test/resources/latte/coverage.json"))
            .replace("\"resource\": \"", "\"resource\": \"" + root + "/"));
    // read from a root other than the working directory
    Frameworks.Module module = HigherOrderVisitorKt.summarizeLibraryCallGraph(root, coverage);

    // lib/each.js calls the function main passes as its second of two arguments
    assertEquals(Set.of("lib/each.js:module.exports() [Argument(count=2, index=1)]"),
        module.getFunctions().stream()
            .map(f -> f.getName() + " " + f.getCalls())
            .collect(Collectors.toSet()));
  }
}

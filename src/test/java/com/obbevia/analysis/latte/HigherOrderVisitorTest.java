package com.obbevia.analysis.latte;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obbevia.analysis.latte.frameworks.Frameworks;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class HigherOrderVisitorTest {

  @Test
  void summarisesWhichFunctionCallsBackItsArgument() {
    // coverage.json names its files relative to the working directory (the module's root)
    Path coverage = Paths.get("src/test/resources/latte/coverage.json");
    Frameworks.Module module = HigherOrderVisitorKt.summarizeLibraryCallGraph(
        Paths.get("src/test/resources/latte/project"), coverage);

    // lib/each.js calls the function main passes as its second of two arguments
    assertEquals(Set.of("src/test/resources/latte/project/lib/each.js:module.exports() [Argument(count=2, index=1)]"),
        module.getFunctions().stream()
            .map(f -> f.getName() + " " + f.getCalls())
            .collect(Collectors.toSet()));
  }
}

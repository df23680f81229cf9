package com.obbevia.sgl;

import com.obbevia.sgl.backends.TinkerGraphBackEnd;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * Starts an interactive SGL session on an in-memory TinkerGraph.
 *
 * Arguments: [--debug] [queries file], the file's lines run as queries before the prompt.
 */
public class Main {

    public static void main(String[] args) throws IOException {
        List<String> arguments = Arrays.asList(args);
        boolean debug = arguments.contains("--debug");
        Optional<String> file = arguments.stream().filter(a -> !a.equals("--debug")).findFirst();

        Config config = ImmutableConfig.builder()
                .backEnd(new TinkerGraphBackEnd())
                .debug(debug)
                .file(file)
                .build();
        new SGLSession(config, new Output(debug)).start();
    }
}

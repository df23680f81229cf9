package com.obbevia.methods;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Collection;

/**
 * Makes {@link MethodScanner}s for one language, from an archive, a set of files or a directory.
 * The config starts as the language's default and the input empty.
 */
public abstract class MethodScannerFactory {

  protected VulnMethodsConfig config = defaultVulnMethodsConfig().build();

  protected VulnMethodsInput input = new VulnMethodsInput.Builder().build();

  public abstract VulnMethodsConfig.Builder defaultVulnMethodsConfig();

  public abstract MethodScanner forArchiveStream(InputStream archiveStream,
      Collection<MethodInfo> vulnerableMethods, EntryPointResolver entryPointResolver) throws IOException;

  public abstract MethodScanner forFiles(Collection<Path> files,
      Collection<MethodInfo> vulnerableMethods, EntryPointResolver entryPointResolver) throws IOException;

  public abstract MethodScanner forDirectory(Path directory,
      Collection<MethodInfo> vulnerableMethods, EntryPointResolver entryPointResolver) throws IOException;
}

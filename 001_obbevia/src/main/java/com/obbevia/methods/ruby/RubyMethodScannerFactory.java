package com.obbevia.methods.ruby;

import com.obbevia.analysis.utils.Utils;
import com.obbevia.methods.Cleaner;
import com.obbevia.methods.EntryPointResolver;
import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.MethodScanner;
import com.obbevia.methods.MethodScannerFactory;
import com.obbevia.methods.VulnMethodsConfig;
import com.obbevia.methods.VulnerablePartsDetector;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.io.FileUtils;

/**
 * Used to construct concrete instances of {@link MethodScanner}s using
 * {@link RubyCallGraphBuilder}s with Ruby modules.
 */
public class RubyMethodScannerFactory extends MethodScannerFactory {

  @Override
  public VulnMethodsConfig.Builder defaultVulnMethodsConfig() {
    // Ruby scans start from the Ruby preset of the vulnerable-methods configuration.
    return VulnMethodsConfig.Builder.ruby();
  }

  @Override
  public MethodScanner forArchiveStream(
      InputStream archiveStream,
      Collection<MethodInfo> vulnerableMethods,
      EntryPointResolver entryPointResolver) throws IOException {


    // RubyGems always have a "tarball" and a list of "gems".
    // A "gem" is nothing more than a compressed Ruby module.
    // A "tarball" is a tar archive whose root only contains
    // the list of specifications (metadata) for each gem in the "gems" directory,
    // e.g.
    //  ./
    //  ./metadata.rb.gz
    //  ./metadata
    //  ./data.tar.gz
    //  ./checksums.yaml.gz
    //  ./gems/
    //  ./gems/sprintf-0.1.4.gem
    // Instead of extracting each spec, we only care about
    // `data.tar.gz`, which is the actual source code of the module.
    //
    // The top-level `archiveStream` must be opened in TAR mode.

    final Path gemDir = Files.createTempDirectory("gem-archive");

    // The outer gem archive is read in tar mode only.
    try (ArchiveInputStream archiveInputStream = new ArchiveStreamFactory()
        .createArchiveInputStream("tar", archiveStream)) {

      // The whole outer archive is extracted into a fresh temporary directory.
      Utils.unarchiveIntoDirectory(archiveInputStream, gemDir);

      // Only the extracted data.tar.gz contents become the project root for the call graph.
      Path dataDir = Utils.lookForDataTarAndUnarchive(gemDir);
      RubyCallGraphBuilder rubyCallGraphBuilder = new RubyCallGraphBuilder(
          dataDir,
          input.publicMethods(),
          config
      );

      // The detector's cleanup callback deletes gemDir, so the directory must outlive this method.
      return new VulnerablePartsDetector(
          vulnerableMethods, entryPointResolver,
          rubyCallGraphBuilder,
          input,
          () -> FileUtils.deleteQuietly(gemDir.toFile())
      );

    } catch (ArchiveException e) {
      FileUtils.deleteQuietly(gemDir.toFile());
      // Archive format errors are wrapped so the method only throws IOException.
      throw new IOException(e);
    } catch (IOException | RuntimeException e) {
      FileUtils.deleteQuietly(gemDir.toFile());
      throw e;
    } finally {
      // The caller's stream is closed on every path, including a successful return.
      IOUtils.closeQuietly(archiveStream);
    }
  }

  @Override
  public MethodScanner forFiles(Collection<Path> files, Collection<MethodInfo> vulnerableMethods, EntryPointResolver entryPointResolver) {
    // Always throws. Ruby scanning works only on directories or gem archives.
    throw new UnsupportedOperationException("File scanning is unsupported");
  }

  @Override
  public MethodScanner forDirectory(Path directory, Collection<MethodInfo> vulnerableMethods, EntryPointResolver entryPointResolver) throws IOException {
    RubyCallGraphBuilder rubyCallGraphBuilder = new RubyCallGraphBuilder(
        directory,
        input.publicMethods(),
        config
    );

    // The directory is scanned in place, so there is nothing to delete afterwards.
    return new VulnerablePartsDetector(
        vulnerableMethods,
        entryPointResolver,
        rubyCallGraphBuilder,
        input,
        Cleaner.DO_NOTHING
    );
  }
}

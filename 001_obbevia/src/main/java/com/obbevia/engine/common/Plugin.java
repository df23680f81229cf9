/*
 * Resolves a plugin version and makes sure the plugin's executable exists under the user's home
 * directory, downloading it when it is missing. determineVersion takes the version from an
 * environment variable named after the plugin, or else asks the API client using the subclass's
 * client type and the current generation, checks its characters and caches it on the instance.
 * ensurePresent turns that version into a destination path and a download URL through the subclass
 * hooks, downloads the file, calls prepare, then checks again that the file exists.
 */
package com.obbevia.engine.common;

import com.google.common.annotations.VisibleForTesting;
import com.obbevia.api.client.Client;
import com.obbevia.api.client.ObbeViaClient;
import com.obbevia.api.data.generation.BuildSystemClientType;
import com.obbevia.util.io.IO;
import com.obbevia.util.security.SecurityUtils;
import com.srcclr.sdk.LibraryGraphSerializer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;

/**
 * This class encapsulates all the logic for retrieving a plugin from disk or downloading it
 */
public abstract class Plugin
{

  private final String name;

  private final Client client;
  private String cache = null;

  public Plugin(String name)
  {
    this.name = name;
    // When only one of the two variables is set, its value decides the flag. When both are set,
    // SRCCLR_EXPAND_TLS wins. parseBoolean is true only for "true" in any case, so "yes" gives
    // false.
    boolean disableFips = false;
    String expandTlsEnv = System.getenv("SRCCLR_EXPAND_TLS");
    String fipsDisabledEnv = System.getenv("DISABLE_FIPS");
    if (StringUtils.isNotBlank(expandTlsEnv) && StringUtils.isBlank(fipsDisabledEnv))
    {
      disableFips = Boolean.parseBoolean(expandTlsEnv);
    }
    if (StringUtils.isNotBlank(fipsDisabledEnv) && StringUtils.isBlank(expandTlsEnv))
    {
      disableFips = Boolean.parseBoolean(fipsDisabledEnv);
    }
    if (Stream.of(expandTlsEnv, fipsDisabledEnv).allMatch(StringUtils::isNotBlank))
    {
      disableFips = Boolean.parseBoolean(expandTlsEnv);
    }
    this.client = new ObbeViaClient.Builder()
      .withExpBackOffInitial(0)
      .withBaseURI(URI.create("https://api.vendor.example"))
      .withDisableFips(disableFips)
      .build();
  }

  public Plugin(String name, Client client)
  {
    this.name = name;
    this.client = client;
  }

  public void ensurePresent() throws Exception
  {
    final String version = determineVersion();
    if (!check())
    {
      final Path relative = destinationFilename(name, version);
      final Path absolute = pluginDirectory().resolve(relative);
      final Path parentDir = absolute.getParent();

      // A missing parent directory is created, and an IOException is thrown if mkdirs reports
      // failure.
      if (parentDir != null && !Files.exists(parentDir))
      {
        if (!parentDir.toFile().mkdirs())
        {
          throw new IOException("failed to create directories");
        }
      }


      // The file is saved under the last name element of the resolved path, with read, write and
      // execute permission for the owner only.
      IO.downloadFileIntoDir(
              downloadUrl(version),
              absolute.getFileName().toString(),
              parentDir.toFile(),
              EnumSet.of(
                      PosixFilePermission.OWNER_READ,
                      PosixFilePermission.OWNER_WRITE,
                      PosixFilePermission.OWNER_EXECUTE
              ), false
      );

      prepare(absolute);

      // The second check confirms that the download and prepare produced the expected file at
      // executable().
      if (!check())
      {
        throw new Exception("failed to fetch plugin '" + name + "'");
      }
    }
  }

  public final String envVar()
  {
    // For example, the name "foo-bar" maps to SRCCLR_FOO_BAR_VERSION.
    return String.format("SRCCLR_%s_VERSION", name.toUpperCase().replace('-', '_'));
  }

  @VisibleForTesting
  public Path pluginDirectory() throws IOException
  {
    final String userHome = System.getProperty("user.home");
    // The home path is resolved to its real path, following symlinks, before .srcclr/<name> is
    // appended.
    return SecurityUtils.securePathsGet(userHome).toRealPath().resolve(".srcclr").resolve(name);
  }

  @VisibleForTesting
  public URL downloadUrl(String version) throws IOException
  {
    try
    {
      // Gives download.vendor.example/<name>/<version>/<downloadFilename>. The checked
      // malformed-URL error is rethrown unchecked.
      return new URL(String.format(
              "https://download.vendor.example/%s/%s/%s",
              name,
              version,
              downloadFilename(name)));
    }
    catch (MalformedURLException e)
    {
      throw new IllegalStateException(e);
    }
  }


  @VisibleForTesting
  public String determineVersion() throws IOException
  {

    // Once a version has been stored, later calls reuse it and never read the environment or query
    // the client again.
    if (cache != null)
    {
      return cache;
    }

    String v = System.getenv(envVar());

    // A blank or unset variable falls back to the client lookup. Its IOException is wrapped with
    // the client type and generation.
    if (StringUtils.isBlank(v))
    {
      try
      {
        v = client.getGenerationVersion(this.clientType(), generation());
      }
      catch (IOException e)
      {
        throw new IOException(
                String.format("Unable to determine plugin version of %s with generation = %s",
                        this.clientType(), generation()), e);
      }
    }

    // Validation runs before caching, so a rejected version is never stored and the next call
    // resolves again.
    whitelistVersion(v);
    cache = v;

    return cache;
  }

  public Path executable() throws IOException
  {
    // Because this calls determineVersion, the first check() may query the client.
    return pluginDirectory().resolve(destinationFilename(name, determineVersion())).toAbsolutePath();
  }

  public abstract BuildSystemClientType clientType();

  public long generation()
  {
    return LibraryGraphSerializer.getCurrentGeneration();
  }

  public abstract String downloadFilename(String name) throws IOException;

  public abstract Path destinationFilename(String name, String version) throws IOException;

  public void prepare(Path dest)
  {
    // nothing to do
    return;
  }

  public boolean check() throws IOException
  {
    return Files.exists(executable());
  }

  // rejects versions containing characters outside [a-z0-9.+-]
  private static void whitelistVersion(String version)
  {
    // Stripping the allowed-set complement and comparing rejects any other character. "1.2.3-rc1"
    // passes, while "1.2/x" or "1.2.A" differ after stripping and throw.
    if (!version.replaceAll("[^a-z0-9.+-]", "").equals(version))
    {
      throw new IllegalArgumentException("invalid plugin version supplied");
    }
  }

}

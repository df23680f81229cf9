/*
 * Reads a Go project's vendor.conf at the project root to give the package manager collector its
 * resolved imports and package name. getResolvedImports parses the file and stores the result in
 * trashVendorConf, which getPackageNameUnderScan then reads. The package name therefore reflects
 * the file only after imports have been resolved. Before that, it comes from an empty default
 * instance.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.golang.GoDependencyGraph;
import com.obbevia.engine.component.golang.GoPackage;
import com.obbevia.engine.component.golang.TrashVendorConf;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * A collector that understands Go vendor.conf files and how to read them. This is for a particular
 * dependency management tool called trash.
 */
public class TrashNativeCollector extends GoPackageManagerCollector {

  public static final String VENDOR_CONF = "vendor.conf";

  private static final String TRASH = "trash";

  /**
   * Starts as a default instance so that getPackageNameUnderScan can be called before any parse.
   */
  private TrashVendorConf trashVendorConf = new TrashVendorConf();

  public TrashNativeCollector(LogStream logStream, ImmutableMap<String, Object> attributes) {
    super(logStream, attributes);
  }

  @Override
  public Set<Pattern> patternsOfInterest() {
    return CollectorUtils.regexifyFileNames(VENDOR_CONF);
  }

  @Override
  public String getName() {
    return "Trash";
  }

  @Override
  protected List<GoPackage> getResolvedImports(File projectRoot, GoDependencyGraph goDependencyGraph,
      List<String> goPaths) throws CollectionException {

    File dependencyFile = new File(projectRoot, VENDOR_CONF);

    try {
      // Replacing the field here is what makes later calls to getPackageNameUnderScan return this
      // file's package name.
      trashVendorConf = TrashVendorConf.parse(dependencyFile);
      return trashVendorConf.getImports();
    } catch(IOException | URISyntaxException e) {
      // Both kinds of parse failure become an IO collection error that keeps the original
      // exception as its cause.
      throw new CollectionException(CollectionErrorType.IO,
          e.getMessage()).initCause(e);
    }
  }

  @Override
  protected String getIdentityFilename() {
    return VENDOR_CONF;
  }

  @Nullable
  @Override
  protected String getPackageNameUnderScan() {
    return trashVendorConf.getPackageName();
  }

  @Nullable
  @Override
  protected String getBinName() {
    return TRASH;
  }

  @Nullable
  @Override
  protected List<String> getInstallArgs(){
    // Returns a new, empty, mutable list on each call.
    return new ArrayList<>();
  }
}

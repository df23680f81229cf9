/*
 * Lists a Go project's packages from its vendor/vendor.json manifest, filling in any blank
 * revision from the git checkout under vendor. A package whose revision cannot be found that way
 * is dropped from the result. As in the other manifest collectors, the govendorJson field is
 * replaced on each parse. getPackageNameUnderScan reads it, and before any parse it reads the
 * empty instance created at construction.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.Utils;
import com.obbevia.engine.component.golang.GoDependencyGraph;
import com.obbevia.engine.component.golang.GoPackage;
import com.obbevia.engine.component.golang.GovendorJson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

public class GovendorNativeCollector extends GoPackageManagerCollector {

    public static final String VENDOR_FOLDER = "vendor";
    public static final String VENDOR_JSON_FILENAME = "vendor.json";

    /**
     * FilenameUtils.concat uses the platform separator, so this is "vendor/vendor.json" on Unix.
     */
    private static final String VENDOR_JSON = FilenameUtils.concat(VENDOR_FOLDER, VENDOR_JSON_FILENAME);
    private static final String GOVENDOR = "govendor";
    private GovendorJson govendorJson = new GovendorJson();

    public GovendorNativeCollector(LogStream logStream, ImmutableMap<String, Object> attributes) {
        super(logStream, attributes);
    }

    @Override
    public String getName() {
        return "Govendor";
    }

    @Override
    protected List<GoPackage> getResolvedImports(File projectRoot,
                                                 GoDependencyGraph goDependencyGraph,
                                                 List<String> goPaths)
        throws CollectionException {

        File dependencyFile = new File(projectRoot, VENDOR_JSON);
        try (InputStream inputStream = Files.newInputStream(dependencyFile.toPath())) {
            govendorJson = GovendorJson.parse(inputStream);
            List<GoPackage> goPackages = govendorJson.getImports();
            // Revisions are repaired, and unresolvable packages removed, in the same list object
            // that is returned.
            checkForAndFillInMissingRevisions(goPackages, projectRoot.toPath().resolve(VENDOR_FOLDER));
            return goPackages;
        } catch (IOException e) {
            throw new CollectionException(CollectionErrorType.IO, e.getMessage()).initCause(e);
        }
    }

    @Override
    public Set<Pattern> patternsOfInterest() {
        return CollectorUtils.regexifyFileNames(VENDOR_JSON);
    }

    @Override
    protected String getIdentityFilename() {
        return VENDOR_JSON;
    }

    @Nullable
    @Override
    protected String getPackageNameUnderScan() {
        return govendorJson.getPackageName();
    }

    @Nullable
    @Override
    protected String getBinName() {
        return GOVENDOR;
    }

    @Nullable
    @Override
    protected List<String> getInstallArgs() {
        return Lists.newArrayList(
            "sync"
        );
    }

    /**
     * Changes the given list in place, so the list must be modifiable. Removals are collected in
     * toRemove and applied after the loop, which avoids changing the list while iterating over it.
     */
    private void checkForAndFillInMissingRevisions(List<GoPackage> goPackages, Path vendorFolderPath) {
        List<GoPackage> toRemove = new ArrayList<>();

        for (final GoPackage goPackage : goPackages) {
            // Applies only to packages whose revision is null, empty or whitespace. Packages that
            // already have a revision are left untouched.
            if (!StringUtils.isNotBlank(goPackage.getRevision())) {
                // For example, import path "github.com/a/b" maps to vendor/github.com/a/b.
                final Path packageSourceCodeDirectory = vendorFolderPath.resolve(goPackage.getImportPath());

                if (Files.exists(packageSourceCodeDirectory)) {
                    if (Utils.directoryIsGitRepoOrGitSubRepo(packageSourceCodeDirectory)) {
                        try {
                            final String revision = Utils.getCheckedOutRevision(packageSourceCodeDirectory);
                            goPackage.setRevision(revision);
                        } catch (CollectionException e) {
                            LOGGER.debug("{} has empty revision in {}. Error occurred when attempting to get git revision from {}: {}",
                                    goPackage.getImportPath(), VENDOR_JSON, packageSourceCodeDirectory, e.getMessage());
                            // A package is dropped in each of three cases: the git revision cannot
                            // be read, the folder is not a git repository, or the folder does not
                            // exist.
                            toRemove.add(goPackage);
                        }
                    } else {
                        LOGGER.debug("{} has empty revision in {}. import folder {} does not have .git",
                                goPackage.getImportPath(),
                                VENDOR_JSON,
                                packageSourceCodeDirectory);
                        toRemove.add(goPackage);
                    }
                } else {
                    LOGGER.debug("{} has empty revision in {}. import folder cannot be found in vendor folder too.",
                            goPackage.getImportPath(),
                            VENDOR_JSON);
                    toRemove.add(goPackage);
                }
            }
        }
        goPackages.removeAll(toRemove);
    }

}

/*
 * Decides whether a Go project should be scanned through the go tool alone, and then finds the
 * exact revision of each dependency. A project qualifies only if it has .go files outside vendor
 * and node_modules and either has none of the known Go package-manager files or is named in the
 * SCAN_COLLECTORS attribute. Readiness also requires that a git executable can be found.
 * Dependencies are found by walking the dependency graph below its root. Each import path is
 * looked up first in the project's vendor directory and then in each GOPATH src directory. The
 * checked-out git revision and remote URL are read from the first match that is a git repository.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.common.FileTypeVisitor;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.ComponentEngineBuilder;
import com.obbevia.engine.component.Utils;
import com.obbevia.engine.component.golang.GoDependencyGraph;
import com.obbevia.engine.component.golang.GoPackage;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class GoGetNativeCollector extends GoPackageManagerCollector {

    /**
     * Paths are relative to the project root, and any one of them makes supports return false
     * unless the user names this collector. The list includes Gopkg.toml and Gopkg.lock, so a dep
     * project is not picked up by default.
     */
    private final static Set<String> GO_PACKAGE_MANAGER_FILES = Sets.newHashSet("Godeps/Godeps.json",
                                                                                "vendor/vendor.json",
                                                                                ".gopmfile",
                                                                                "vendor/manifest",
                                                                                "vendor.yml",
                                                                                "glide.yaml",
                                                                                "glide.lock",
                                                                                "vendor.conf",
                                                                                "Gomfile",
                                                                                "bunchfile",
                                                                                "Goopfile",
                                                                                ".go.yaml",
                                                                                "GLOCKFILE",
                                                                                "goproject.json",
                                                                                "gopack.config",
                                                                                "Nut.toml",
                                                                                "Gopkg.toml",
                                                                                "Gopkg.lock"
                                                                                );
    private final static String VENDOR = "vendor";
    private final static String GO = "go";
    private final static String GIT = "git";
    private final static Set<String> GO_EXTENSIONS = Sets.newHashSet(".go");
    private final static Set<String> IGNORED_DIRECTORIES = Sets.newHashSet(VENDOR, "node_modules");

    public GoGetNativeCollector(LogStream logStream, ImmutableMap<String, Object> attributes) {
        super(logStream, attributes);
    }

    @Override
    public String getName() {
        // Yields "go get". isSpecifiedByUser compares the upper-case form "GO GET" against the
        // collectors named in SCAN_COLLECTORS.
        return GO + " " + "get";
    }

    @Override
    public boolean supports(File projectPath) {

        // If the file walk fails, supported stays false. The error is logged rather than thrown,
        // so a project that cannot be searched is simply not handled by this collector.
        boolean supported = false;
        try {
            final boolean goFiles = containsGoFiles(projectPath);
            final boolean noPackageManagerFiles = !goPackageManagerFileExist(projectPath);
            final boolean userSpecified = isSpecifiedByUser();
            // Example: a project with main.go and glide.yaml is supported only when the user lists
            // this collector, while a project with main.go and no manager file is supported either
            // way.
            supported = goFiles && (noPackageManagerFiles || userSpecified);
        } catch (CollectionException e) {
            logStream.log("com.srcclr.engineconfig.issue", Stage.ENGINE_CONFIGURATION, "Error while checking whether GoGetNativeCollector supports project: " + e.getMessage());
        }
        return supported;
    }

    @Override
    public Set<Pattern> patternsOfInterest() {
        // Matches any path that ends in ".go" with at least one character before it.
        return Sets.newHashSet(
                Pattern.compile(".+\\.go")
        );
    }

    @Override
    public boolean systemIsReady(File projectDir) {
        // Because && short-circuits, git is looked for only after the inherited readiness check
        // passes.
        return super.systemIsReady(projectDir)
                && gitIsInstalled();
    }

    @Override
    protected List<GoPackage> getResolvedImports(File projectRoot,
                                                 GoDependencyGraph goDependencyGraph,
                                                 List<String> goPaths) throws CollectionException {

        // The vendor directory is put first in the search list, so a vendored copy of a package is
        // preferred over one under GOPATH.
        Path vendorDirectory = projectRoot.toPath().resolve(VENDOR);
        List<Path> goPathSrcDirectories = new ArrayList<>();

        for (final String path : goPaths) {
            // Blank GOPATH entries are skipped, and so are entries without a src subdirectory; for
            // example, "/opt/go" contributes "/opt/go/src" only if that directory exists.
            if (StringUtils.isNotBlank(path)) {
                Path srcPath = Paths.get(path, "src");
                if (Files.exists(srcPath)) {
                    goPathSrcDirectories.add(srcPath);
                }
            }
        }
        List<Path> directoriesToSearch = new ArrayList<>();
        if (Files.exists(vendorDirectory)) {
            LOGGER.debug("adding '{}' to directoriesToSearch", vendorDirectory);
            directoriesToSearch.add(vendorDirectory);
        }
        LOGGER.debug("adding '{}' to directoriesToSearch", goPathSrcDirectories);
        directoriesToSearch.addAll(goPathSrcDirectories);

        // Only the root's children are resolved, so the root node itself never becomes a
        // GoPackage.
        Set<GoDependencyGraph> directDeps = goDependencyGraph
                .getChildren();
        return getImportsAndTheirRevisions(directDeps, directoriesToSearch);
    }

    @Nullable
    @Override
    protected String getPackageNameUnderScan() {
        return null;
    }

    @Override
    protected String getIdentityFilename() {
        return "";
    }

    @Nullable
    @Override
    protected String getBinName() {
        return GO;
    }

    @Nullable
    @Override
    protected List<String> getInstallArgs() {
        // "go get -d ./..." downloads the dependencies of every package under the working
        // directory without installing them.
        return Lists.newArrayList(
                "get",
                "-d",
                "./..."
        );
    }

    private boolean containsGoFiles(File projectPath) throws CollectionException {
        final FileTypeVisitor fileTypeVisitor = new FileTypeVisitor(GO_EXTENSIONS, IGNORED_DIRECTORIES, LOGGER);
        try {
            Files.walkFileTree(projectPath.toPath(), fileTypeVisitor);
        } catch (IOException e) {
            throw new CollectionException(CollectionErrorType.IO, "Error searching project folder for go files: " + e.getMessage()).initCause(e);
        }
        // True when the visitor collected at least one file with a GO_EXTENSIONS extension during
        // the walk.
        return !fileTypeVisitor.getFiles().isEmpty();
    }

    private boolean goPackageManagerFileExist(File projectPath) {

        for (final String configFileNames : GO_PACKAGE_MANAGER_FILES) {
            // Each name is resolved against the absolute project path, so entries with a slash,
            // such as "Godeps/Godeps.json", check a nested file.
            final Path filePath = Paths.get(projectPath.getAbsolutePath(), configFileNames);
            if (Files.exists(filePath)) {
                return true;
            }
        }
        return false;
    }

    private boolean isSpecifiedByUser() {
        // A missing SCAN_COLLECTORS attribute is turned into an empty string before it is parsed,
        // so no collector counts as user-specified.
        Set<String> collectorsToRun = ComponentEngineBuilder.getCollectorsSetUpperCase(Strings.nullToEmpty((String) attributes.get("SCAN_COLLECTORS")));

        return collectorsToRun.contains(getName().toUpperCase());
    }

    private boolean gitIsInstalled() {
        try {
            // Only the lookup's success matters. On failure, its message is logged at the
            // engine-configuration stage and readiness fails.
            CollectorUtils.resolveExeOrThrow(GIT);
            return true;
        } catch (CollectionException e) {
            logStream.log("com.srcclr.engineconfig.issue", Stage.ENGINE_CONFIGURATION, e.getMessage());
            return false;
        }
    }

    /**
     * Walks the graph depth-first, adding each node's package before its descendants. Nodes that
     * cannot be resolved are left out, but their children are still visited. A package reachable
     * through two parents is added once for each path.
     */
    private List<GoPackage> getImportsAndTheirRevisions
            (final Set<GoDependencyGraph> goDependencyGraphs, final List<Path> directoriesToSearch)
            throws CollectionException {
        List<GoPackage> resolvedImports = new ArrayList<>();

        for (GoDependencyGraph goDependencyGraph : goDependencyGraphs) {
            final GoPackage goPackage = getGoPackage(goDependencyGraph.getImportPath(), directoriesToSearch);
            if (goPackage != null) {
                resolvedImports.add(goPackage);
            }
            resolvedImports.addAll(getImportsAndTheirRevisions(goDependencyGraph.getChildren(), directoriesToSearch));
        }

        return resolvedImports;
    }

    private GoPackage getGoPackage(String importPath, List<Path> directoriesToSearch)
            throws CollectionException {
        for (final Path directory : directoriesToSearch) {
            // The import path is treated as a relative path, so "github.com/a/b" under the vendor
            // directory becomes vendor/github.com/a/b.
            final Path subDirectory = directory.resolve(importPath);
            if (Files.exists(subDirectory)) {
                // A matching directory that is not a git repository does not end the search; the
                // next directory is tried, and the first git-backed match wins.
                if (Utils.directoryIsGitRepoOrGitSubRepo(subDirectory)) {
                    final Pair<String, String> revAndRepo = getRevAndRepoWithGitCommand(subDirectory);
                    try {
                        // The remote URL is passed only when it is non-blank. The third argument
                        // is always 0 here.
                        return StringUtils.isNotBlank(revAndRepo.getRight()) ?
                                new GoPackage(importPath, revAndRepo.getLeft(), 0, revAndRepo.getRight()) :
                                new GoPackage(importPath, revAndRepo.getLeft(), 0);
                    } catch (URISyntaxException e) {
                        throw new CollectionException(CollectionErrorType.PACKAGE_MANAGER, e.getMessage()).initCause(e);
                    }
                } else {
                    LOGGER.debug("{} does not have git repository. Unable to get checked out revision.", subDirectory);
                }
            }
        }
        return null;
    }

    private Pair<String, String> getRevAndRepoWithGitCommand(Path directory) throws CollectionException {
        String hash = Utils.getCheckedOutRevision(directory);
        String remote;
        try {
            remote = Utils.getRepositoryUrl(directory).trim();
        } catch (CollectionException e) {
            // The repository url is optional here, so a failure to read it is ignored.
            remote = "";
        }

        remote = remote.endsWith(".git") ? remote.substring(0, remote.length() - 4) : remote;
        return Pair.of(hash, remote);
    }


}

/*
 * Lists a Go project's resolved packages by parsing its Godeps/Godeps.json manifest, and reports
 * the package name that manifest declares. The godepJson field is shared between the two steps.
 * getResolvedImports replaces it on every parse, and getPackageNameUnderScan reads from it. Before
 * any parse, getPackageNameUnderScan reads from the empty GodepJson created at construction.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.golang.GoDependencyGraph;
import com.obbevia.engine.component.golang.GoPackage;
import com.obbevia.engine.component.golang.GodepJson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.apache.commons.io.FilenameUtils;

public class GodepNativeCollector extends GoPackageManagerCollector {

    public static final String GODEPS_FOLDER = "Godeps";
    public static final String GODEPS_JSON_FILENAME = "Godeps.json";

    /**
     * FilenameUtils.concat joins with the platform separator, giving "Godeps/Godeps.json" on Unix
     * and a backslash form on Windows.
     */
    private static final String GODEPS_JSON = FilenameUtils.concat(GODEPS_FOLDER, GODEPS_JSON_FILENAME);
    private static final String GODEP = "godep";
    private GodepJson godepJson = new GodepJson();

    public GodepNativeCollector(LogStream logStream, ImmutableMap<String, Object> attributes) {
        super(logStream, attributes);
    }

    @Override
    public Set<Pattern> patternsOfInterest() {
        return CollectorUtils.regexifyFileNames(GODEPS_JSON);
    }

    @Override
    public String getName() {
        return "Godep";
    }

    @Override
    protected List<GoPackage> getResolvedImports(File projectRoot,
                                                 GoDependencyGraph goDependencyGraph,
                                                 List<String> goPaths)
        throws CollectionException {

        File dependencyFile = new File(projectRoot, GODEPS_JSON);
        try (InputStream inputStream = Files.newInputStream(dependencyFile.toPath())) {
            // The parsed manifest is stored before its imports are returned, so a later
            // getPackageNameUnderScan call sees this file's package name.
            godepJson = GodepJson.parse(inputStream);
            return godepJson.getImports();
        } catch (IOException e) {
            // A missing manifest surfaces here too, since Files.newInputStream throws an
            // IOException subclass; the cause is kept.
            throw new CollectionException(CollectionErrorType.IO, e.getMessage()).initCause(e);
        }
    }

    @Override
    protected String getIdentityFilename() {
        return GODEPS_JSON;
    }

    @Nullable
    @Override
    protected String getPackageNameUnderScan() {
        return godepJson.getPackageName();
    }

    @Nullable
    @Override
    protected String getBinName() {
        return GODEP;
    }

    @Nullable
    @Override
    protected List<String> getInstallArgs() {
        return Lists.newArrayList(
            "restore"
        );
    }

}

/*
 * Turns library matches and their vulnerability artifacts into a single-record SDK Report that
 * holds a library list and a vulnerability list. createSDKReportFromLibrarianMatch feeds each
 * match's first instance into a MatchList and groups the match's artifacts by component id and
 * version. MatchList.build then fixes the order of libraries and versions and records each one's
 * position. addVulnsToRecord uses those positions to write "$ref" links from each vulnerability to
 * the exact library version it affects. All add calls must come before build, because build runs
 * only once and later adds throw.
 */
package com.obbevia.util.io;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Strings;
import com.obbevia.api.data.artifact.LibraryArtifactApiModel;
import com.obbevia.api.data.artifact.LibraryMatchWithArtifactsApiModel;
import com.obbevia.api.data.evidence.LibraryInstanceModel;
import com.obbevia.api.data.evidence.LibraryModel;
import com.obbevia.util.fingerprints.VersionMatcher;
import com.srcclr.sdk.CoordinateType;
import com.srcclr.sdk.LanguageType;
import com.srcclr.sdk.Library;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryLicense;
import com.srcclr.sdk.LibraryVersion;
import com.srcclr.sdk.Link;
import com.srcclr.sdk.Record;
import com.srcclr.sdk.RecordMetadata;
import com.srcclr.sdk.RecordType;
import com.srcclr.sdk.Report;
import com.srcclr.sdk.ReportMetadata;
import com.srcclr.sdk.Vulnerability;
import com.srcclr.sdk.VulnerabilityLibrary;
import com.srcclr.sdk.VulnerabilityLibraryDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * This class transforms Libraries, Artifacts, and Matches into SDK output format (public API format).
 */
public class SdkReportComposer {

    // Sort most recent versions first.
    private static final Comparator<LibraryInstanceModel> releaseDateComparator = Comparator.comparing(
        LibraryInstanceModel::getReleaseDate, Comparator.nullsLast(Comparator.<Date>naturalOrder())
    ).thenComparing(LibraryInstanceModel::getId).reversed();

    /**
     * Maps a library id to its HTML URL. build uses it for the library link and, with a
     * "?version=" suffix, for each version link.
     */
    private final Function<Long, String> libraryUrlGenerator;
    /**
     * Maps an artifact id to its HTML URL, which becomes the "html" link of the matching
     * Vulnerability.
     */
    private final Function<Long, String> artifactUrlGenerator;

    /**
     * Jackson mix-in that writes a getLinks collection under the "_links" key through
     * MappedLinksSerializer instead of as a plain array.
     */
    public interface MappedLinksMixIn {
        @JsonSerialize(using = MappedLinksSerializer.class)
        @JsonProperty("_links")
        Collection<Link> getLinks();
    }

    /**
     * Writes a collection of links as a JSON object keyed by rel, with each href as the value.
     */
    private static class MappedLinksSerializer extends JsonSerializer<Collection<Link>> {
        @Override
        public void serialize(Collection<Link> links, JsonGenerator gen, SerializerProvider serializers)
            throws IOException {

            // TreeMap orders the keys by rel in the output. If two links share a rel, the later
            // href replaces the earlier one.
            final Map<String, String> map = new TreeMap<>();

            for (Link link : links) {
                final String rel = link.getRel();
                final String href = link.getHref();

                // Links with a blank rel or a blank href are dropped, so a collection of only such
                // links is written as an empty object.
                if (StringUtils.isNotBlank(rel) && StringUtils.isNotBlank(href)) {
                    map.put(rel, href);
                }
            }
            gen.writeObject(map);
        }
    }

    /**
     * Identify a Library by the db ID.
     */
    static class HashLibrary implements Comparable<HashLibrary> {
        /**
         * Equality and hashCode use only the library id, but compareTo orders by a "name-id"
         * string. Inside MatchList's TreeMap, compareTo decides identity and order.
         */
        private final LibraryModel libraryModel;

        HashLibrary(LibraryModel libraryModel) {
            this.libraryModel = libraryModel;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) { return true; }
            if (o == null || getClass() != o.getClass()) { return false; }
            HashLibrary that = (HashLibrary) o;
            return Objects.equals(libraryModel.getId(), that.libraryModel.getId());
        }

        @Override
        public int hashCode() {
            return Objects.hash(libraryModel.getId());
        }

        @Override
        public int compareTo(@Nonnull HashLibrary o) {
            // The ordering is case-insensitive and textual, so ids do not sort by number. For
            // example, "abc-10" sorts before "abc-9" because '1' comes before '9'.
            String lhs = String.format("%s-%d", libraryModel.getName(), libraryModel.getId());
            String rhs = String.format("%s-%d", o.libraryModel.getName(), o.libraryModel.getId());
            return lhs.compareToIgnoreCase(rhs);
        }
    }

    /**
     * Identify a LibraryInstance by the db ID.
     */
    static class HashInstance implements Comparable<HashInstance> {
        /**
         * Equality uses the instance id, while TreeSet order and de-duplication follow
         * releaseDateComparator.
         */
        private final LibraryInstanceModel instance;

        HashInstance(LibraryInstanceModel instance) {
            this.instance = instance;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) { return true; }
            if (o == null || getClass() != o.getClass()) { return false; }
            HashInstance that = (HashInstance) o;
            return Objects.equals(instance.getId(), that.instance.getId());
        }

        @Override
        public int hashCode() {
            return Objects.hash(instance.getId());
        }

        LibraryInstanceModel instance() {
            return instance;
        }

        @Override
        public int compareTo(@Nonnull HashInstance o) {
            // The reversed comparator puts newer release dates first and breaks ties by higher id
            // first. Because the nullsLast is reversed, instances with no release date come before
            // all dated ones.
            return releaseDateComparator.compare(instance, o.instance);
        }
    }

    /**
     * Identify a ComponentId and version
     */
    private static class ComponentAndVersion {
        /**
         * Links an artifact to one matched library version: the library id plus the version
         * string. A null version is allowed and compares equal only to another null.
         */
        private final long componentId;
        private final String version;

        ComponentAndVersion(long componentId, String version) {
            this.componentId = componentId;
            this.version = version;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) { return true; }
            if (o == null || getClass() != o.getClass()) { return false; }
            ComponentAndVersion that = (ComponentAndVersion) o;

            return (componentId == that.componentId) && Objects.equals(version, that.version);
        }

        @Override
        public int hashCode() {
            return Objects.hash(componentId, version);
        }
    }

    /**
     * Wrapper for Vuln Library that adds the current library and version index for purposes of sorting later.
     * The $ref path looks like:  /records/0/libraries/0/versions/0
     * When the library index and version index is specified it is easier to keep track of that data in the same object.
     */
    private static class SortableVulnLibrary implements Comparable<SortableVulnLibrary> {
        /**
         * The built entry is carried alongside its indexes so that the list can be sorted into
         * record order before the wrapper is discarded.
         */
        private final VulnerabilityLibrary vulnerabilityLibrary;
        private final int libraryIdx;
        private final int versionIdx;

        SortableVulnLibrary(VulnerabilityLibrary vulnerabilityLibrary, int libraryIdx, int versionIdx) {
            this.vulnerabilityLibrary = vulnerabilityLibrary;
            this.libraryIdx = libraryIdx;
            this.versionIdx = versionIdx;
        }

        @Override
        public int compareTo(@Nonnull SortableVulnLibrary o) {
            // Sorts by library index and then by version index. For example, [0,2] comes before
            // [1,0], which comes before [1,1].
            return Comparator
                .comparingInt((SortableVulnLibrary obj) -> obj.libraryIdx)
                .thenComparingInt(obj -> obj.versionIdx)
                .compare(this, o);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) { return true; }
            if (o == null || getClass() != o.getClass()) { return false; }
            SortableVulnLibrary that = (SortableVulnLibrary) o;
            // Equality uses only the two indexes, so it agrees with compareTo.
            return libraryIdx == that.libraryIdx &&
                   versionIdx == that.versionIdx;
        }

        @Override
        public int hashCode() {
            return Objects.hash(libraryIdx, versionIdx);
        }
    }

    // Helper class to keep track of similar library data.
    private class MatchList {
        /**
         * Library to instances. The TreeMap and TreeSet order set the final positions of libraries
         * and versions, and every ref index is derived from them.
         */
        private final Map<HashLibrary, Set<HashInstance>> map = new TreeMap<>();
        /**
         * Stays null until build runs. Its being non-null is what marks the structure as frozen.
         */
        private LinkedHashMap<Long, Library> libraryMap;
        /**
         * Maps a library id and version to {library index, version index} within the built output.
         */
        private Map<ComponentAndVersion, int[]> instanceRefIndexes;

        void add(LibraryModel libraryModel, LibraryInstanceModel instance) {
            // Adding after build would leave the built lists and the ref indexes out of step with
            // the map, so it is refused.
            if (libraryMap != null) {
                throw new IllegalStateException("cannot add new matches after internal data structures already built");
            }

            final HashLibrary key = new HashLibrary(libraryModel);
            // A new library gets an empty TreeSet. An instance that compares equal to one already
            // present is not added again.
            final Collection<HashInstance> s = map.computeIfAbsent(key, (k) -> new TreeSet<>());
            s.add(new HashInstance(instance));
        }

        @Nullable
        int[] find(ComponentAndVersion componentAndVersion) {
            // Builds on first use, so a lookup made before an explicit build call still sees
            // indexes.
            build();
            return instanceRefIndexes.get(componentAndVersion);
        }

        Collection<Library> build() {
            // Runs only once. Later calls return the cached libraries without rebuilding.
            if (libraryMap == null) {
                // The indexes live in an array because the lambdas below cannot reassign local
                // variables. Slot 0 is the library position and slot 1 is the version position
                // within that library.
                final int[] refIndexes = new int[2]; // Track indexes for library and instance.

                libraryMap = new LinkedHashMap<>();
                instanceRefIndexes = new HashMap<>();

                map.forEach((libraryHolder, instanceHolders) -> {
                    LibraryModel libraryModel = libraryHolder.libraryModel;
                    String libraryUrl = libraryUrlGenerator.apply(libraryModel.getId());

                    // Version positions start again at zero for each library.
                    refIndexes[1] = 0; // In this forEach, track instance index

                    final List<LibraryVersion> libraryVersions = new ArrayList<>(instanceHolders.size());

                    instanceHolders.stream().map(HashInstance::instance).forEach(instance -> {

                        // Each license is mapped into the SDK form and sorted by name, ignoring
                        // case. The risk becomes its string form or stays null, and a non-null
                        // group id marks the license as coming from a parent POM.
                        final List<LibraryLicense> libraryLicenses = instance.getLicenseInfoModels().stream()
                            .map(licenseInfoModel ->
                                new LibraryLicense.Builder()
                                    .withName(licenseInfoModel.getName())
                                    .withLicense(licenseInfoModel.getLicense())
                                    .withRisk(Objects.toString(licenseInfoModel.getRisk(), null))
                                    .withSpdxId(licenseInfoModel.getSpdxId())
                                    .withFromParentPom(licenseInfoModel.getGroupId() != null)
                                    .build()
                            )
                            .sorted(Comparator.comparing(
                                LibraryLicense::getName,
                                String.CASE_INSENSITIVE_ORDER)
                            )
                            .collect(Collectors.toList());

                        // For example, a library URL U and version "1.2" give "U?version=1.2".
                        final String instanceUrl = String.format("%s?version=%s",
                                                                 libraryUrl,
                                                                 instance.getLibraryVersion()
                        );

                        final LibraryVersion libraryVersion = new LibraryVersion.Builder()
                            .withVersion(instance.getLibraryVersion())
                            .withPlatform(instance.getPlatform())
                            .withBytecodeHash(instance.getBytecodeHash())
                            .withSha1(instance.getSha1())
                            .withSha2(instance.getSha2())
                            .withReleaseDate(instance.getReleaseDate())
                            .withLicenses(libraryLicenses)
                            .withLinks(Collections.singletonList(new Link("html", instanceUrl)))
                            .build();

                            libraryVersions.add(libraryVersion);

                            /* This will pin a particular componentId and version to specific ref indexes
                               later to be used when mapping vulns to libraries */
                            final ComponentAndVersion componentAndVersion = new ComponentAndVersion(
                                libraryModel.getId(), instance.getLibraryVersion()
                            );
                            // A fresh array is stored because refIndexes keeps changing. An
                            // instance with the same library id and version as an earlier one
                            // overwrites that earlier entry.
                            instanceRefIndexes.put(componentAndVersion, new int[] {refIndexes[0], refIndexes[1]});

                            // Incremented after the put, so the first version of each library gets
                            // index 0.
                            refIndexes[1]++;
                        });

                        // The latest release may be absent, in which case its version and date are left null.
                        LibraryInstanceModel latestRelease = libraryModel.getLatestRelease();
                        Date latestReleaseDate = latestRelease == null ? null : latestRelease.getReleaseDate();

                        // EnumUtils.getEnum returns null when the language or coordinate type
                        // string does not match an enum constant exactly.
                        final Library.Builder libBuilder = new Library.Builder()
                            .withName(libraryModel.getName())
                            .withLanguage(EnumUtils.getEnum(LanguageType.class, libraryModel.getLanguageType()))
                            .withCoordinateType(EnumUtils.getEnum(
                                CoordinateType.class, libraryModel.getCoordinateType())
                            )
                            .withCoordinate1(libraryModel.getCoordinate1())
                            .withCoordinate2(libraryModel.getCoordinate2())
                            .withAuthor(libraryModel.getAuthor())
                            .withAuthorUrl(libraryModel.getAuthorUrl())
                            .withBugTrackerUrl(libraryModel.getBugTrackerUrl())
                            .withCodeRepoType(libraryModel.getCodeRepoType())
                            .withCodeRepoUrl(libraryModel.getCodeRepoUrl())
                            .withLatestRelease(latestRelease == null ? null : latestRelease.getLibraryVersion())
                            .withLatestReleaseDate(latestReleaseDate)
                            .withDescription(libraryModel.getDescription())
                            .withVersions(libraryVersions)
                            .withLinks(Collections.singletonList(new Link("html", libraryUrl)));

                        final Library library = libBuilder.build();

                        // Insertion into the LinkedHashMap follows TreeMap order, so the position
                        // of a library in values() equals its refIndexes[0].
                        libraryMap.put(libraryModel.getId(), library);

                        // For example, the second library processed gets index 1, and its first
                        // version maps to [1,0].
                        refIndexes[0]++;
                    });
            }

            // Returns the map's live values view in build order.
            return libraryMap.values();
        }
    }

    /**
     * Get the first instance of the library, or null if it has none.
     */
    @Nullable
    private static LibraryInstanceModel getMatchingLibraryInstance(LibraryModel libraryModel) {
        // Which instance counts as first depends on the iteration order of the library's instance
        // collection.
        return libraryModel.getInstances().stream().findFirst().orElse(null);
    }

    /**
     * Generates a CVE label from the artifact's CVE year and digits, or null if either is missing.
     */
    @Nullable
    private static String getArtifactCVE(LibraryArtifactApiModel artifact) {
        final String cveYear = artifact.getCveYear();
        final String cveDigits = artifact.getCveDigits();

        // Both parts must be non-empty. For example, year "2020" and digits "1234" give
        // "2020-1234".
        if (!(Strings.isNullOrEmpty(cveYear) || Strings.isNullOrEmpty(cveDigits))) {
            return String.format("%s-%s", cveYear, cveDigits);
        }
        return null;
    }

    /**
     * SDK call to create an Report will pass in URL generation functions.
     *
     * @param libraryUrlGenerator  Function takes a library id and generates a URL for it. Use for the library HTML
     *                             link. Optionally include the version as a query param to pin to a specific version.
     * @param artifactUrlGenerator Function takes an artifact id and generates a URL for it. Use for the artifact HTML
     *                             link.
     */
    public SdkReportComposer(Function<Long, String> libraryUrlGenerator, Function<Long, String> artifactUrlGenerator) {
        this.libraryUrlGenerator = libraryUrlGenerator;
        this.artifactUrlGenerator = artifactUrlGenerator;
    }

    /**
     * SDK call to create a Report from LibrarianMatches
     */
    public Report createSDKReportFromLibrarianMatch(Collection<LibraryMatchWithArtifactsApiModel> matches,
                                                    Collection<LibraryGraph> graphs,
                                                    @Nonnull RecordType recordType) {

        // The record carries the caller's graphs unchanged and metadata holding only the record
        // type.
        final Record.Builder recordBuilder = new Record.Builder().withGraphs(graphs);
        final RecordMetadata recordMetadata = new RecordMetadata.Builder().withRecordType(recordType).build();

        recordBuilder.withMetadata(recordMetadata);

        // Artifacts are keyed by id, so the same artifact reached through several matches merges
        // its library versions into one entry. Vulnerabilities are emitted in ascending artifact
        // id order.
        final Map<LibraryArtifactApiModel, Collection<ComponentAndVersion>> artifactComponentIdMap = new TreeMap<>(
            Comparator.comparing(LibraryArtifactApiModel::getId)
        );

        MatchList matchList = new MatchList();

        // A match with no component, or a component with no instances, adds nothing to the report.
        matches.forEach(match -> {
            final Pair<LibraryModel, LibraryInstanceModel> librarianMatchData = getLibrarianMatchData(match);

            if (librarianMatchData == null) {
                return;
            }

            final LibraryModel libraryModel = librarianMatchData.getLeft();

            libraryModel.getInstances().stream().findFirst().ifPresent(instance -> {
                matchList.add(libraryModel, instance);

                match.getArtifacts().forEach(artifact -> {
                    // The HashSet keeps each library id and version once per artifact, even when
                    // the same match repeats.
                    final Collection<ComponentAndVersion> versionsForArtifact = artifactComponentIdMap.computeIfAbsent(
                        artifact, (k) -> new HashSet<>()
                    );
                    versionsForArtifact.add(new ComponentAndVersion(libraryModel.getId(), instance.getLibraryVersion()));
                });
            });
        });

        // Every add has already happened by this point, so building here freezes the library and
        // version positions that addVulnsToRecord refers to.
        final Collection<Library> libraries = matchList.build();

        recordBuilder.withLibraries(libraries);

        addVulnsToRecord(recordBuilder, matchList, artifactComponentIdMap);

        return createSingleRecordReport(
            recordBuilder.build()
        );
    }

    @Nullable
    private Pair<LibraryModel, LibraryInstanceModel> getLibrarianMatchData(LibraryMatchWithArtifactsApiModel match) {

        // Returns null when there is no component or the component has no instances. The caller
        // treats null as a signal to skip the match.
        final LibraryModel libraryModel = match.getComponent();

        if (libraryModel == null) { return null; }

        final LibraryInstanceModel instance = getMatchingLibraryInstance(libraryModel);

        if (instance == null) { return null; }

        return Pair.of(libraryModel, instance);
    }

    private void addVulnsToRecord(Record.Builder recordBuilder,
                                  MatchList matchList,
                                  Map<LibraryArtifactApiModel, Collection<ComponentAndVersion>> artifactComponentVersionMap) {

        // Exactly one Vulnerability is produced per artifact, even when no version range matches
        // any of its library versions. In that case its library list is empty.
        final List<Vulnerability> vulnerabilities = new ArrayList<>();

        artifactComponentVersionMap.forEach((artifact, componentVersions) -> {

            final List<SortableVulnLibrary> sortableVulnLibraries = new ArrayList<>();

            componentVersions.forEach(componentAndVersion -> {
                final long componentId = componentAndVersion.componentId;
                final String version = componentAndVersion.version;

                // Only version ranges of artifact components with the same library id are checked,
                // and the first range that matches the version is used. The details list therefore
                // always holds a single range.
                artifact.getArtifactComponents().stream()
                    .filter(artifactComponent -> artifactComponent.getComponentId() == componentId)
                    .flatMap(artifactComponent -> artifactComponent.getVersionRanges().stream())
                    .filter(versionRange -> versionMatcher.matches(versionRange.getVersionRange(), version))
                    .findFirst()
                    .ifPresent(versionRange -> {
                        // Now use the component to find the library by referencing the componentId.
                        // e.g. vuln -library [ref 0]
                        // In-order to create the $ref path, get the library and version index.

                        int[] refIndexes = matchList.find(componentAndVersion);

                        // Skips the link when the library id and version have no recorded
                        // position.
                        if (refIndexes == null) { return; }

                        final int libIdx = refIndexes[0];
                        final int versionIdx = refIndexes[1];
                        // The record index is always 0 because createSingleRecordReport wraps
                        // exactly one record. For example, indexes [1,0] give
                        // "/records/0/libraries/1/versions/0".
                        final String ref = String.format("/records/0/libraries/%d/versions/%d", libIdx, versionIdx);
                        final Link libraryReferenceLink = new Link("ref", ref);

                        final VulnerabilityLibraryDetails vulnerabilityLibraryDetails = new VulnerabilityLibraryDetails.Builder()
                            .withFixText(versionRange.getFixText())
                            .withVersionRange(versionRange.getVersionRange())
                            .withUpdateToVersion(versionRange.getUpdateToVersion())
                            .withPatch(versionRange.getPatch())
                            .build();

                        final VulnerabilityLibrary vulnLibrary = new VulnerabilityLibrary.Builder()
                            .withDetails(Collections.singletonList(vulnerabilityLibraryDetails))
                            .withLinks(Collections.singletonList(libraryReferenceLink))
                            .build();

                        sortableVulnLibraries.add(new SortableVulnLibrary(vulnLibrary, libIdx, versionIdx));
                    });
            });

            // The TreeSet sorts the vulnerability types and removes duplicates.
            final Set<String> vulnTypes = new TreeSet<>(artifact.getVulnerabilityTypes());
            final String cve = getArtifactCVE(artifact);
            // The NVD score is preferred over the internal one. The result is null if neither is
            // present.
            final Float cvss = ObjectUtils.firstNonNull(artifact.getNvdCvssScore(), artifact.getSrcclrCvssScore());
            // The CVSS v3 score follows the same preference, NVD first, using Optionals.
            final Float cvss3 = artifact.getNvdCvss3Score().orElse(artifact.getSrcclrCvss3Score().orElse(null));
            // The language is upper-cased to match enum constant names. A null or unknown language
            // gives null.
            final LanguageType languageType = EnumUtils.getEnum(LanguageType.class, StringUtils.upperCase(artifact.getLanguage()));
            final String artifactUrl = artifactUrlGenerator.apply(artifact.getId());
            final Link artifactHtmlLink = new Link("html", artifactUrl);
            // Sorting by index makes each vulnerability's library links follow the order of the
            // record's libraries and their versions.
            final List<VulnerabilityLibrary> vulnLibraries = sortableVulnLibraries.stream().sorted()
                .map(sv -> sv.vulnerabilityLibrary).collect(Collectors.toList());

            final Vulnerability vulnerability = new Vulnerability.Builder()
                .withTitle(artifact.getTitle())
                .withOverview(artifact.getOverview())
                .withCve(cve)
                .withCvssScore(cvss)
                .withCvss3Score(cvss3)
                .withLanguage(languageType)
                .withOverview(artifact.getOverview())
                .withHasExploits(artifact.getHasExploits())
                .withDisclosureDate(artifact.getDisclosureDate())
                .withVulnerabilityTypes(vulnTypes)
                .withLinks(Collections.singletonList(artifactHtmlLink))
                .withLibraries(vulnLibraries)
                .build();

            vulnerabilities.add(vulnerability);
        });

        recordBuilder.withVulnerabilities(vulnerabilities);
    }

    /**
     * The request date is the time of composition. Putting exactly one record in the list keeps
     * every "/records/0" ref valid.
     */
    private Report createSingleRecordReport(Record record) {

        final ReportMetadata reportMetadata = new ReportMetadata.Builder()
            .withRequestDate(new Date())
            .build();

        return new Report.Builder()
            .withMetadata(reportMetadata)
            .withRecords(Collections.singletonList(record))
            .build();
    }

    /**
     * A single static matcher is shared by all composers and all calls to addVulnsToRecord.
     */
    private static final VersionMatcher versionMatcher = new VersionMatcher();
}

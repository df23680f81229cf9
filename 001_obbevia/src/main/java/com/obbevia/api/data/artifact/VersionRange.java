/*
 * Describes one range of affected versions for an ArtifactComponent: start and end versions or
 * commits, the version to update to, fix details and links, commit hashes, component instances,
 * and vulnerable methods grouped by a string key. All fields are Jackson-mapped and Serializable,
 * and unknown JSON properties are ignored. The accessors pass fields through, except
 * getVulnerableMethods, which turns a null map into an empty one.
 */
package com.obbevia.api.data.artifact;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.obbevia.api.data.methods.MethodCallData;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionRange implements Serializable {

    private static final long serialVersionUID = 2L;

    @JsonProperty private Long id;
    @JsonProperty private String updateToVersion;
    /**
     * Deprecated together with both of its accessors, so any use of them warns at compile time.
     */
    @Deprecated
    @JsonProperty private String versionRange; // "1.0.0" or "1.0.0-1.1.1"
    @JsonProperty private String startRange;
    @JsonProperty private String endRange;
    @JsonProperty private String fixText; // optional explanation of the fix
    @JsonProperty private Date fixDate;
    @JsonProperty private String patch; // optional full text patch file
    @JsonProperty private List<FixLink> fixLinks = Lists.newArrayList();
    /**
     * fixLinks, componentInstances and vulnerableMethods start empty, but commitHashes starts
     * null, which is why its getter is the only collection getter marked Nullable.
     */
    @JsonProperty private Set<String> commitHashes;
    @JsonProperty private String startCommit;
    @JsonProperty private String endCommit;
    /**
     * VersionRangeComponentInstance does not override equals, so this set keeps two instances with
     * the same id and hash as separate entries.
     */
    @JsonProperty private Set<VersionRangeComponentInstance> componentInstances = new HashSet<>();
    @JsonProperty private Map<String, Collection<MethodCallData>> vulnerableMethods = Maps.newHashMap();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUpdateToVersion() {
        return updateToVersion;
    }

    public void setUpdateToVersion(String updateToVersion) {
        this.updateToVersion = updateToVersion;
    }

    @Nullable
    @Deprecated
    public String getVersionRange() {
        return versionRange;
    }

    @Deprecated
    public void setVersionRange(String versionRange) {
        this.versionRange = versionRange;
    }

    public String getStartRange() {
        return startRange;
    }

    public void setStartRange(String startRange) {
        this.startRange = startRange;
    }

    public String getEndRange() {
        return endRange;
    }

    public void setEndRange(String endRange) {
        this.endRange = endRange;
    }

    public String getFixText() {
        return fixText;
    }

    public void setFixText(String fixText) {
        this.fixText = fixText;
    }

    public Date getFixDate() {
        return fixDate;
    }

    public void setFixDate(Date fixDate) {
        this.fixDate = fixDate;
    }

    public String getPatch() {
        return patch;
    }

    public void setPatch(String patch) {
        this.patch = patch;
    }

    public List<FixLink> getFixLinks() {
        return fixLinks;
    }

    /**
     * The collection setters store the passed collection as is and replace the default, so passing
     * null makes the matching getter return null.
     */
    public void setFixLinks(List<FixLink> fixLinks) {
        this.fixLinks = fixLinks;
    }

    @Nullable
    public Set<String> getCommitHashes() {
        return commitHashes;
    }

    public void setCommitHashes(Set<String> commitHashes) {
        this.commitHashes = commitHashes;
    }

    public Set<VersionRangeComponentInstance> getComponentInstances() {
        return componentInstances;
    }

    public void setComponentInstances(Set<VersionRangeComponentInstance> componentInstances) {
        this.componentInstances = componentInstances;
    }
    
    public String getStartCommit() {
        return startCommit;
    }

    public void setStartCommit(String startCommit) {
        this.startCommit = startCommit;
    }

    public String getEndCommit() {
        return endCommit;
    }

    public void setEndCommit(String endCommit) {
        this.endCommit = endCommit;
    }

    /**
     * Returns an empty immutable map when the field is null, for example after
     * setVulnerableMethods(null) or a JSON null, so callers can iterate without a check but cannot
     * add to that result; otherwise the live map is returned, and edits to it change this object.
     */
    public Map<String, Collection<MethodCallData>> getVulnerableMethods() {
        if (vulnerableMethods == null) {
            return Collections.emptyMap();
        }
        return vulnerableMethods;
    }

    public void setVulnerableMethods(Map<String, Collection<MethodCallData>> vulnerableMethods) {
        this.vulnerableMethods = vulnerableMethods;
    }
}

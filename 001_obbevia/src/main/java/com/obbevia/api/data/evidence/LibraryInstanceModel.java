/*
 * Describes one library version as read from JSON. Jackson writes the private fields directly
 * through @JsonProperty. There are no setters, so after deserialization the object changes only
 * through the list that getLicenseInfoModels returns. Unknown properties are ignored, and a
 * property missing from the JSON leaves its field at the default.
 */
package com.obbevia.api.data.evidence;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

/**
 * One version of a library as the server describes it: version, platform, hashes, release date
 * and licenses. Filled by Jackson; unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LibraryInstanceModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Like every field other than the license list, it stays null when the JSON omits it.
     */
    @JsonProperty private Long id;
    @JsonProperty private String libraryVersion;
    @JsonProperty private String platform;
    @JsonProperty private String bytecodeHash;
    @JsonProperty private String sha1;
    @JsonProperty private String sha2;
    @JsonProperty private Date releaseDate;
    /**
     * Starts as an empty list, so an omitted property gives an empty list rather than null.
     */
    @JsonProperty private List<LicenseInfoModel> licenseInfoModels = Lists.newArrayList();

    public Long getId() {
        return id;
    }

    public String getLibraryVersion() {
        return libraryVersion;
    }

    @Nullable
    public String getPlatform() {
        return platform;
    }

    @Nullable
    public String getBytecodeHash() {
        return bytecodeHash;
    }

    @Nullable
    public String getSha1() {
        return sha1;
    }

    @Nullable
    public String getSha2() {
        return sha2;
    }

    @Nullable
    public Date getReleaseDate() {
        return releaseDate;
    }

    public List<LicenseInfoModel> getLicenseInfoModels() {
        // Returns the field itself, so changes through the returned list alter this object.
        return licenseInfoModels;
    }
}

package com.obbevia.api.data.evidence;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

/**
 * A library with the commit hashes of its instances. Jackson builds instances through Builder;
 * the library is required.
 */
@JsonDeserialize(builder = LibraryCommitHashModel.Builder.class)
public interface LibraryCommitHashModel {

    LibraryModel getLibrary();

    List<InstanceCommitHashModel> getInstanceCommitHashes();

    /**
     * Builder class for {@link LibraryCommitHashModel}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Builder extends LibraryCommitHashModel_Builder {}
}

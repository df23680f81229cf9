package com.obbevia.api.data.evidence;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Optional;

/**
 * Jackson builds instances through Builder, which ignores unknown JSON properties. Each hash and
 * the filename may be absent.
 */
@JsonDeserialize(builder = LibraryInstanceHash.Builder.class)
public interface LibraryInstanceHash {


    /**
     * Fetches the sha1 hash of the library instance.
     *
     * @return optional sha1 hash
     */
    Optional<String> getSha1();

    /**
     * Fetches the sha2 hash of the library instance.
     *
     * @return optional sha2 hash
     */
    Optional<String> getSha2();


    /**
     * Fetches the byte code hash of the library instance.
     *
     * @return optional hash of byte code
     */
    Optional<String> getBytecodeHash();

    /**
     * Fetches the file name of the library instance.
     *
     * @return optional name of library file
     */
    Optional<String> getFilename();

    /**
     * Builder class for {@link LibraryInstanceHash}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Builder extends LibraryInstanceHash_Builder {}

}

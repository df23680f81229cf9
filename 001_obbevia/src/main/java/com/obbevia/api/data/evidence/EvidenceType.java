package com.obbevia.api.data.evidence;

/**
 * What a piece of evidence identifies a library by: a file kind with its hashes, a bytecode hash,
 * a shared object, a commit, or package coordinates.
 */
public enum EvidenceType {
    JAR,
    AAR,
    DLL,
    BYTECODE,
    SO,
    COMMIT,
    COORDINATES
}

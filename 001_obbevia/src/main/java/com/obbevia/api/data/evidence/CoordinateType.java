package com.obbevia.api.data.evidence;

/**
 * The package ecosystems a coordinate can name. It holds every name of the SDK's coordinate type,
 * which EvidenceUtils converts to this one by name.
 */
public enum CoordinateType {
    MAVEN,
    SO,
    BOWER,
    COCOAPODS,
    GEM,
    GO,
    NPM,
    NUGET,
    PACKAGIST,
    PYPI
}

/*
 * Normalizes NuGet coordinates through one shared instance, reached only via getSingleton.
 */
package com.obbevia.api.data.evidence;

public class NugetCoordNormalizer implements CoordNormalizer {
    private static final NugetCoordNormalizer singleton = new NugetCoordNormalizer();

    public static NugetCoordNormalizer getSingleton() {
        return singleton;
    }
    
    private NugetCoordNormalizer() {
        // singleton
    }

    @Override
    public String normalize(String coord) {
        // Null passes through; otherwise surrounding whitespace is cut and case is lowered, so "
        // Foo.Bar " becomes "foo.bar".
        return coord == null ? null : coord.trim().toLowerCase();
    }
}

/*
 * Holds the parsed yarn.lock packages, keyed by declaration, as filled in by YarnLockParser; the
 * map is kept and returned exactly as passed in.
 */
package com.obbevia.engine.component.natives.parsing;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a yarn lock file
 */
public class YarnLockFile {
    private Map<String, YarnPackage> yarnPackages = new HashMap<>();

    public YarnLockFile(Map<String, YarnPackage> yarnPackages) {
        this.yarnPackages = yarnPackages;
    }

    public Map<String, YarnPackage> getYarnPackages() {
        return yarnPackages;
    }
}

package com.obbevia.engine.component.yarn;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a yarn lock file: its packages keyed by declaration, e.g. "lodash@^4.17.0".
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

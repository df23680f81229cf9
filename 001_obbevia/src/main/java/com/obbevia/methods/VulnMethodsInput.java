/*
 * Bundles dynamic call-site edges, static call chains as ordered call-site lists, public methods
 * and framework modules.
 */
package com.obbevia.methods;

import com.obbevia.analysis.latte.frameworks.Frameworks;

import java.util.List;
import java.util.Set;

public interface VulnMethodsInput {
  Set<CallSite> dynamicEdges();

  List<List<CallSite>> staticCallChains();

  Set<MethodInfo> publicMethods();

  Set<Frameworks.Module> frameworkMethods();

  class Builder extends VulnMethodsInput_Builder {
  }
}

package com.obbevia.engine.component.composer;

import java.util.ArrayList;
import java.util.List;

/**
 * One package in the tree "composer show --tree" prints, with the packages it requires.
 */
public class ComposerTreeNode {
  private final String name;
  private final List<ComposerTreeNode> children = new ArrayList<>();

  public ComposerTreeNode(String name) {
    this.name = name;
  }

  public void addChild(ComposerTreeNode child) {
    children.add(child);
  }

  public String getName() {
    return name;
  }

  public List<ComposerTreeNode> getChildren() {
    return children;
  }

  @Override
  public String toString() {
    return "ComposerTreeNode{" + name + ", children=" + children.size() + "}";
  }
}

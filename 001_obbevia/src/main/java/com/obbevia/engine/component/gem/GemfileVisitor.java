package com.obbevia.engine.component.gem;

import java.util.ArrayList;
import java.util.List;

import org.jrubyparser.ast.ArrayNode;
import org.jrubyparser.ast.FCallNode;
import org.jrubyparser.ast.FalseNode;
import org.jrubyparser.ast.HashNode;
import org.jrubyparser.ast.Node;
import org.jrubyparser.ast.NodeType;
import org.jrubyparser.ast.StrNode;
import org.jrubyparser.ast.SymbolNode;
import org.jrubyparser.ast.TrueNode;
import org.jrubyparser.util.NoopVisitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects gem declarations from a Gemfile syntax tree. Visit methods return literal values (Str,
 * Symbol, Bool, ArrayExpr) or null. Gems are added to the list in the order they are met.
 */
class GemfileVisitor extends NoopVisitor {

  /**
   * Non-null only while a gem call's arguments are visited. visitHashNode uses this to apply
   * options to the current gem and to ignore every other hash.
   */
  private Gem.GemBuilder gemBuilder;
  /**
   * Names from the enclosing group block, added to each gem declared inside it. The list is
   * replaced with an empty one when that block finishes.
   */
  private List<String> currentGroups = new ArrayList<>();
  private List<Gem> gems = new ArrayList<Gem>();

  private static final Logger LOGGER = LoggerFactory.getLogger(GemfileVisitor.class);

  @Override
  protected Expr visit(Node node) {
    for (Node n : node.childNodes()) {
      visitNode(n);
    }
    return null;
  }

  @Override
  public ArrayExpr visitArrayNode(ArrayNode arrayNode) {
    List<Expr> result = new ArrayList<>();
    for (Node node : arrayNode.childNodes()) {
      if (node != null) {
        Expr value = visitNode(node);
        // Only strings and symbols are kept. Option hashes are visited for their effect on
        // gemBuilder and then dropped, so positions count only plain arguments.
        if (value instanceof Str || value instanceof Symbol) {
          result.add(value);
        }
      }
    }
    return new ArrayExpr(result);
  }

  @Override
  public Expr visitFCallNode(FCallNode fCallNode) {
    // Only calls with positional arguments are treated as gem or group. Any other call only has
    // its block searched.
    if (fCallNode.getArgsNode().getNodeType().equals(NodeType.ARRAYNODE)) {
      if (fCallNode.getName().equals("gem")) {
        // Must be set before the arguments are visited so that a trailing options hash is applied
        // to this gem.
        gemBuilder = new Gem.GemBuilder();
        ArrayExpr gemArgs = visitArrayNode((ArrayNode) fCallNode.getArgsNode());
        for (String group : currentGroups) {
          gemBuilder.withGroup(group);
        }

        List<Expr> elements = gemArgs.elements;
        int argsCount = elements.size();
        // Name and version are read by position and only from string literals. For gem 'rails',
        // '>= 4', '< 6' the name is rails and the version is '>= 4'. The third argument is not
        // used.
        if (argsCount > 0) {
          Expr firstArg = elements.get(0);
          if (firstArg instanceof Str) {
            gemBuilder.withName(((Str) firstArg).value);
          }
        }

        if (argsCount > 1) {
          Expr secondArg = elements.get(1);
          if (secondArg instanceof Str) {
            gemBuilder.withVersion(((Str) secondArg).value);
          }
        }

        final Gem gem = gemBuilder.build();
        LOGGER.trace("Found gem: {}", gem);
        gems.add(gem);
        gemBuilder = null;
      } else if (fCallNode.getName().equals("group")) {
        ArrayExpr gemArgs = visitArrayNode((ArrayNode) fCallNode.getArgsNode());
        for (Expr element : gemArgs.elements) {
          if (element instanceof StringLike) {
            String value = ((StringLike) element).getValue();
            currentGroups.add(value);
          }
        }

        // The block is visited while currentGroups holds this call's names, so gems inside it
        // receive those groups.
        visitFunctionCallBlock(fCallNode);
        currentGroups = new ArrayList<>();
      } else {
        // this call is not /gem|group/, but there might still be a gem call
        // hidden within the function block
        visitFunctionCallBlock(fCallNode);
      }
    } else {
      // this is not an ArrayNode, there might still be a gem call hidden within
      // the function block
      visitFunctionCallBlock(fCallNode);
    }

    return null;
  }

  /**
   * Visits a FunctionCallBlock looking for Gem statements
   * 
   * @param fCallNode - to look within
   */
  private void visitFunctionCallBlock(FCallNode fCallNode) {
    // The iter node is the block attached to the call. It is null when the call has no block.
    if (fCallNode.getIterNode() != null) {
      visit(fCallNode.getIterNode());
    }
  }

  @Override
  public Expr visitHashNode(HashNode hashNode) {
    if (gemBuilder != null) {
      // The list node holds keys and values in turn: key1, value1, key2, value2, ...
      List<Node> pairs = hashNode.getListNode().childNodes();
      for (int i = 0; i + 1 < pairs.size(); i += 2) {
        Expr key = visitNode(pairs.get(i));
        Expr val = visitNode(pairs.get(i + 1));

        // Keys other than group, platforms, path and require are ignored, as are pairs whose key
        // or value gives no literal.
        if (key != null && val != null) {
          if (key instanceof StringLike) {
            switch (((StringLike) key).getValue()) {
              case "group":
                if (val instanceof StringLike) {
                  String group = ((StringLike) val).getValue();
                  gemBuilder.withGroup(group);
                } else if (val instanceof ArrayExpr) {
                  for (String group : ((ArrayExpr) val).getValuesIfLiteral()) {
                    gemBuilder.withGroup(group);
                  }
                }
                break;
              case "platforms":
                // Platforms are recorded only when given as an array. A single non-array value is
                // not recorded.
                if (val instanceof ArrayExpr) {
                  for (String platform : ((ArrayExpr) val).getValuesIfLiteral()) {
                    gemBuilder.withPlatform(platform);
                  }
                }
                break;
              case "path":
                if (val instanceof StringLike) {
                  gemBuilder.withPath(((StringLike) val).getValue());
                }
                break;
              // A string value sets the name to require. A boolean sets whether the gem is
              // required at all.
              case "require":
                if (val instanceof StringLike) {
                  gemBuilder.withRequireAs(((StringLike) val).getValue());
                } else if (val instanceof Bool) {
                  gemBuilder.withRequire(((Bool) val).getValue());
                }
                break;
            }
          }
        }
      }
    }
    return null;
  }

  @Override
  public Expr visitStrNode(StrNode strNode) {
    return new Str(strNode.getValue().toString());
  }

  @Override
  public Expr visitSymbolNode(SymbolNode symbolNode) {
    return new Symbol(symbolNode.getName());
  }

  @Override
  public Expr visitTrueNode(TrueNode node) {
    return new Bool(true);
  }

  @Override
  public Expr visitFalseNode(FalseNode node) {
    return new Bool(false);
  }

  public List<Gem> getGems() {
    return gems;
  }

  /**
   * If the node isn't null, this method visits that node, returning the visitor's evaluation of the node.
   * 
   * @param node the node to visit, may be null
   * @return The result of the visitor evaluating the node, null is returned if node is null
   */
  private Expr visitNode(Node node) {
    // Children can be null, for example missing hash values, so callers can pass any node here.
    if (node != null) {
      return (Expr) node.accept(this);
    } else {
      return null;
    }
  }

  /**
   * Parent class for all Gemfile literals, e.g., strings, symbols, arrays.
   */
  static class Expr {
  }

  /**
   * This is a marker class for any literal which might have a string value, e.g., a string, symbol, etc.
   */
  abstract class StringLike extends Expr {
    abstract String getValue();
  }

  private class Bool extends Expr {
    private final boolean value;

    private Bool(boolean value) {
      this.value = value;
    }

    boolean getValue() {
      return this.value;
    }
  }

  private class Str extends StringLike {
    private final String value;

    Str(String value) {
      this.value = value;
    }

    @Override
    public String getValue() {
      return this.value;
    }
  }

  private class Symbol extends StringLike {
    private final String value;

    Symbol(String value) {
      this.value = value;
    }

    @Override
    public String getValue() {
      return this.value;
    }
  }

  /**
   * A wrapper for a list of expressions, e.g., the arguments of a gem or group
   * statement.
   */
  private class ArrayExpr extends Expr {
    private final List<Expr> elements;

    ArrayExpr(List<Expr> elements) {
      this.elements = elements;
    }

    /**
     * Returns the string values of those elements that can be represented as strings; other elements are skipped.
     * 
     * @return a list of the string values of the string-like elements
     */
    List<String> getValuesIfLiteral() {
      List<String> result = new ArrayList<>();

      for (Expr element : elements) {
        if (element instanceof StringLike) {
          result.add(((StringLike) element).getValue());
        }
      }

      return result;
    }
  }
}

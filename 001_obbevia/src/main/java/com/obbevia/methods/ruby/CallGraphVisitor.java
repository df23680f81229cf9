package com.obbevia.methods.ruby;

import com.obbevia.methods.CallSite;
import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.MethodInfoImpl;
import com.obbevia.publicmethods.ruby.RubyMethodsVisitor;
import com.obbevia.rubysonar.Binding;
import com.obbevia.rubysonar.State;
import com.obbevia.rubysonar.TypeInferencer;
import com.obbevia.rubysonar.types.ClassType;
import com.obbevia.rubysonar.types.FunType;
import com.obbevia.rubysonar.types.ListType;
import com.obbevia.rubysonar.types.ModuleType;
import com.obbevia.rubysonar.types.Type;
import com.obbevia.rubysonar.types.UnionType;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jrubyparser.ast.CallNode;
import org.jrubyparser.ast.DefnNode;
import org.jrubyparser.ast.DefsNode;
import org.jrubyparser.ast.FCallNode;
import org.jrubyparser.ast.Node;
import org.jrubyparser.ast.SClassNode;
import org.jrubyparser.ast.VCallNode;
import org.jrubyparser.ast.types.INameNode;

/**
 * Collects call sites while the parent visitor walks a Ruby AST. It swaps the lookup state as
 * method bodies are entered, so names resolve against the method's own table.
 */
public abstract class CallGraphVisitor extends RubyMethodsVisitor {
    private final List<CallSite> callSites = new ArrayList<>();
    /**
     * The top is the innermost method being visited. When it is empty (top-level code), call sites
     * get a null caller method name.
     */
    private Stack<String> methodsStack = new Stack<>();
    private final Path projectDir;
    /**
     * True only while inside a singleton class body. There, bare calls that find no binding fall
     * back to class-tagged bindings.
     */
    private boolean isStatic = false;

    public CallGraphVisitor(Path projectDir) throws IOException {
        // Using real path so that absolutize and relativize do expected things.
        this.projectDir = projectDir.toRealPath();
    }

    @Override
    public Void visitSClassNode(SClassNode node) {
        // Save and restore rather than reset, so leaving a nested singleton class body keeps the
        // outer body's flag.
        boolean wasStatic = isStatic;
        isStatic = true;
        super.visitSClassNode(node);
        isStatic = wasStatic;
        return null;
    }

    @Override
    public Void visitDefnNode(DefnNode node) {
        String methodName = node.getName();

        // Restored after the body, so later siblings and outer code resolve against the enclosing
        // state again.
        State oldState = this.state;
        methodsStack.add(methodName);
        List<Binding> methodBindings = state.lookup(methodName);
        // State of a function has entries for its arguments
        if (methodBindings != null && !methodBindings.isEmpty()) {
            // Only the first binding's table is used when a name has several bindings.
            state = methodBindings.iterator().next().type.getTable();
        }

        super.visitDefnNode(node);
        // Popped only after the body is visited, so calls inside it are attributed to this method.
        methodsStack.pop();
        state = oldState;

        return null;
    }

    @Override
    public Void visitDefsNode(DefsNode node) {
        String methodName = node.getName();

        // Unlike visitDefnNode, the state is not switched here. Calls in the body resolve against
        // the enclosing state.
        methodsStack.add(methodName);
        super.visitDefsNode(node);
        methodsStack.pop();

        return null;
    }

    /**
     * A "new" call maps to the class's initialize, and non-class union members are skipped. Any
     * other call tries every union member. Children are always visited afterwards, so nested calls
     * are also recorded.
     */
    @Override
    public Void visitCallNode(CallNode callNode) {
        // e.g. in foo.node.bar, this is foo.node
        Type receiverType = callNode.getReceiverNode().accept(new TypeInferencer(state));
        // e.g. in foo.node.bar, this is bar
        String calleeMethodName = callNode.getName();
        // if lhs is class
        if ("new".equals(calleeMethodName)) {
            // TODO instead of creating a union here, we can have a specialType LHSType.
            // to indicate that we intentionally did not to infer type in TypeInferencer.
            if (receiverType instanceof UnionType) {
                UnionType unionType = (UnionType) receiverType;
                for (Type type : unionType.getTypes()) {
                    if (type instanceof ClassType) {
                        addCallSiteToConstructor((ClassType) type, callNode);
                    }
                }
            } else if (receiverType instanceof ClassType) {
                addCallSiteToConstructor((ClassType) receiverType, callNode);
            }
        } else if (receiverType instanceof UnionType) {
            UnionType unionType = (UnionType) receiverType;
            for (Type type : unionType.getTypes()) {
                // Each of the types might have the calleeMethodName
                addCallSiteToMethod(calleeMethodName, type, callNode);
            }
        } else {
            addCallSiteToMethod(calleeMethodName, receiverType, callNode);
        }

        return super.visitCallNode(callNode);
    }

    @Override
    public Void visitFCallNode(FCallNode functionCallNode) {
        // Special handling for include, extend, and prepend which
        // call the Klass#include hook methods
        String name = functionCallNode.getName().toString();
        // When the arguments infer to a ListType, each ModuleType yields a hook call site and the
        // plain call is not recorded. Otherwise the call falls through to ordinary handling.
        switch (name) {
          case "include":
          case "extend":
          case "prepend": {
            Type argsType = functionCallNode.getArgsNode().accept(new TypeInferencer(state));
            if (argsType instanceof ListType) {
              ListType modules = (ListType) argsType;
              for (Type type : modules.getPositional()) {
                if (type instanceof ModuleType) {
                  ModuleType module = (ModuleType) type;
                  addCallSiteToModuleCallback(functionCallNode, module);
                }
              }
              return super.visitFCallNode(functionCallNode);
            }
            break;
          }
        }

        addCallSite(functionCallNode);
        return super.visitFCallNode(functionCallNode);
    }

    /**
     * Records a call to the module's hook, e.g. include of M becomes M's "included", with a null
     * class name.
     */
    private void addCallSiteToModuleCallback(FCallNode functionCallNode, ModuleType module) {
      String moduleName = module.getQname();
      // functionCallNode.getName() is not a String, so use the lexical name
      String name = functionCallNode.getLexicalName();
      String callbackName = toPastTense(name);
      MethodInfo methodInfo = new MethodInfoImpl(
          moduleName,
          null,         // For some reason modules always turn up as classes so just use null
          callbackName, // e.g. "Klass#included"
          null          // TODO: signature
      );
      // The file is recorded relative to the real project directory.
      String file = projectDir
          .relativize(Paths.get(functionCallNode.getPosition().getFile()))
          .toString();
      callSites.add(makeCallSite(callerMethod(), methodInfo, file,
          functionCallNode.getLine()));
    }

    /** 
     * Generate callback name for Klass#included style hooks.
     * TODO: this should be more generalized and moved to a module
     * dedicated to inferring language-specific, hard-coded usages
     */
    static String toPastTense(String verb) {
      // For example, "include" becomes "included", "prepend" becomes "prepended" and "extend"
      // becomes "extended".
      if (verb.endsWith("e")) {
        return verb + "d";
      }
      return verb + "ed";
    }

    @Override
    public Void visitVCallNode(VCallNode functionCallNode) {
        addCallSite(functionCallNode);
        return super.visitVCallNode(functionCallNode);
    }

    @Override
    protected Void defaultVisit(Node node) {
        // Null entries in the child list are skipped.
        for (Node child : node.childNodes()) {
            if (child != null) {
                child.accept(this);
            }
        }
        return null;
    }

    /**
     * A method found directly on the receiver's table gives one call site. Otherwise every FunType
     * among the class-tagged bindings gives one. A null tagged lookup gives none.
     */
    private void addCallSiteToMethod(String methodName, Type receiverType, CallNode callNode) {
        // TODO: make sure method overloading is correctly handled.  (I think maybe a Type
        // should have multiple bindings for an overloaded method, e.g., Python modeRead, modeWrite)
        Type calleeType = receiverType.getTable().lookupType(methodName);
        if (calleeType instanceof FunType) {
            addTypeAsCallSite(calleeType, callNode);
            return;
        }
        // TODO: This is a hack due to differences between Ruby and other languages.
        // Weird stuff happens when you try to inject and inspect a variable inside of an object
        // which is very common in ruby.  It looks like properties are also inserted into the class
        // variables, so we inspect those if in fact the property was not an actual call site.  We
        // should try hard to determine what the actual problem is here.
        List<Binding> calleeBindings = receiverType.getTable().lookupTagged(methodName, "class");
        if (calleeBindings == null) {
            return;
        }
        for (Binding calleeBinding : calleeBindings) {
            if (calleeBinding.type instanceof FunType) {
                addTypeAsCallSite(calleeBinding.type, callNode);
            }
        }
    }

    /**
     * Constructor calls are recorded against the class's "initialize" method.
     */
    private void addCallSiteToConstructor(ClassType classType, CallNode callNode) {
        String moduleName = moduleNameFromType(classType);
        MethodInfo methodInfo =
            new MethodInfoImpl(moduleName, classType.getName(), "initialize",
               null // TODO: signature
        );
        String file =
            projectDir.relativize(Paths.get(callNode.getPosition().getFile()))
                .toString();
        callSites.add(makeCallSite(callerMethod(), methodInfo, file, callNode.getLine()));
    }

    /**
     * Only nodes that carry a name are resolved. Each binding is tried, and a union is expanded
     * one level.
     */
    private void addCallSite(Node functionCallNode) {
        if (functionCallNode instanceof INameNode) {
            String name = ((INameNode) functionCallNode).getName();
            List<Binding> bindings = state.lookup(name);
            if (bindings == null && isStatic) {
                bindings = state.lookupTagged(name, "class");
            }

            if (bindings != null) {
                for (Binding binding : bindings) {
                    Type type = binding.type;
                    if (type instanceof UnionType) {
                        UnionType unionType = (UnionType) type;
                        for (Type t : unionType.getTypes()) {
                            addTypeAsCallSite(t, functionCallNode);
                        }
                    } else {
                        addTypeAsCallSite(type, functionCallNode);
                    }
                }
            }
        }
    }

    /**
     * Only FunTypes with a method definition node produce a call site. Functions without one are
     * dropped.
     */
    private void addTypeAsCallSite(Type type, Node functionCallNode) {
        // Check if the type is indeed a function. This handles the case where lookup finds an object
        // as opposed to a function.
        // TODO: if 'type' is instance of [..]Type (e.g. ClassType, ModuleType, etc.) do
        // a lookup for '__call__', else addCallSite as below.
        if (type instanceof FunType) {
            FunType funType = (FunType) type;
            boolean isNotBuiltinMethod = funType.getMethodDefNode() != null;
            // TODO: Sonar doesn't handle complex builtin methods, e.g. [].empty? will show a
            // callee of Set#empty? from within the sonar stdlib. Our current pipeline will cause these
            // edges to be invalid, e.g. in the above example, we infer [].empty?'s callee as Set#empty?
            // and build a call site with the caller Array#empty? - which is completely wrong. We should
            // filter based on whether 'type' refers to either a builtin 'method' or a user-defined
            // function.
            if (isNotBuiltinMethod) {
                MethodInfo callee = methodFromFunType((FunType) type);
                String file =
                        projectDir.relativize(Paths.get(functionCallNode.getPosition().getFile()))
                                .toString();
                callSites.add(makeCallSite(callerMethod(), callee, file, functionCallNode.getLine()));
            }
        }
    }

    @NotNull
    private MethodInfo methodFromFunType(FunType type) {
        String moduleName = moduleNameFromType(type);
        String calleeName = type.getMethodDefNode().getName();
        String className = type.getClassType() != null ? type.getClassType().getName() : null;

        // Both names being null would leave the callee unlocatable, so the class defaults to
        // "Object".
        if (moduleName == null && className == null) {
          // If we don't have a class name, we won't be able to locate this method.
          // This is an artifact of our lack of types on certain parameters in Sonar.
          // This usually occurs when we invoke a super method whose class type is
          // unknown.
          // Assume that we're in user-land.
          className = "Object";
        }

        return MethodInfoImpl
            .builder()
            .withModuleName(moduleName)
            .withClassName(className)
            .withMethodName(calleeName)
            .build();
    }

    @Nullable
    private String moduleNameFromType(Type type) {
        State parent = type.getTable().getParent();
        String moduleName = null;
        if (parent != null) {
            if (parent.stateType == State.StateType.MODULE) {
                moduleName = parent.path;
            } else if (parent.stateType == State.StateType.CLASS) {
                moduleName = parentPath(parent.path);
            }
        }
        return moduleName;
    }

    /**
     * The module, class and method describe the code being walked now.
     */
    private MethodInfo callerMethod() {
        return new MethodInfoImpl(currentModule(), currentClass(), currentMethod(),
            null // TODO: signature
        );
    }

    @Nullable
    private String currentMethod() {
        if (methodsStack.isEmpty()) {
            return null;
        }

        return methodsStack.peek();
    }

    private static CallSite makeCallSite(MethodInfo caller,
                                         MethodInfo callee, String file, int lineNumber) {
        return new CallSite(caller, callee, file, lineNumber + 1);
    }

    /**
     * Returns the live list. Sites added later remain visible through it.
     */
    public List<CallSite> getCallSites() {
        return callSites;
    }
}

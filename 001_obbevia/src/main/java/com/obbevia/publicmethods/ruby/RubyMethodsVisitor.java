package com.obbevia.publicmethods.ruby;

import com.google.common.base.Strings;
import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.MethodInfoImpl;
import com.obbevia.rubysonar.State;
import com.obbevia.rubysonar.TypeInferencer;
import com.obbevia.rubysonar.Visitor;
import com.obbevia.rubysonar.types.ClassType;
import com.obbevia.rubysonar.types.InstanceType;
import com.obbevia.rubysonar.types.ModuleType;
import com.obbevia.rubysonar.types.Type;
import com.veracode.security.logging.SecureLogger;

import java.util.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jrubyparser.ast.ClassNode;
import org.jrubyparser.ast.Colon2Node;
import org.jrubyparser.ast.Colon3Node;
import org.jrubyparser.ast.ConstNode;
import org.jrubyparser.ast.DefnNode;
import org.jrubyparser.ast.DefsNode;
import org.jrubyparser.ast.ModuleNode;
import org.jrubyparser.ast.NilNode;
import org.jrubyparser.ast.Node;
import org.jrubyparser.ast.SClassNode;
import org.jrubyparser.lexer.yacc.InvalidSourcePosition;

/**
 * Visits all publicly-callable {@link MethodInfo}s in a Ruby source file.
 * <br />
 * Example usage of this class is as follows:
 * <pre>
 *     final RubyMethodsVisitor visitor = new RubyMethodsVisitor() {
 *         public void visitMethod(final MethodInfo info, final Node body) {
 *             // Use the method information here.
 *             ...;
 *         }
 *     };
 *     visitor.setState(state);
 *     // the acceptor of the visitor should be the root of the AST.
 *     ast.accept(visitor);
 *     visitor.finish();
 * </pre>
 */
public abstract class RubyMethodsVisitor extends Visitor<Void> {

    /**
     * Logger.
     */
    private static final SecureLogger LOGGER = SecureLogger.getLogger(RubyMethodsVisitor.class);

    /**
     * Stack of namespace pushed/popped when visiting corresponding AST nodes.
     */
    private Stack<Namespace> namespaces = new Stack<>();

    /**
     * Current state in the tree.
     */
    protected State state;

    /**
     * The separator for namespace paths.
     */
    private static final String RUBY_NAMESPACE_SEPARATOR = "::";

    /**
     * Name of the initialize method.
     */
    private static final String INITIALIZE_METHOD = "initialize";

    /**
     * Placeholder body for methods reported without a body of their own.
     */
    private static final NilNode NIL_NODE = new NilNode(new InvalidSourcePosition());

    /**
     * Infers the module's type to get its qualified name; when inference does not yield a module,
     * the name spelled in the source, e.g. "A::B", is used instead.
     */
    @Override
    public Void visitModuleNode(final ModuleNode node) {
        final Type type = new TypeInferencer(state).visitModuleNode(node);
        final State oldState = state;
        final String name;

        // Only a module table replaces state, so inference inside runs in the module's scope;
        // otherwise the outer state stays.
        if (type.getTable().stateType == State.StateType.MODULE) {
            state = type.getTable();
            final ModuleType moduleType = (ModuleType)type;
            name = moduleType.getQname();
        } else {
            name = nameToString(node.getCPath());
        }

        // The scope must be entered before the hooks are reported, since currentModule reads the
        // top of the stack. Inside a module currentClass is null, so these hooks carry no class.
        enterScope(new Module(name));
        addModuleCallbacks();
        super.visitModuleNode(node);
        // State is restored before the pop, so onExitScope runs with the outer state.
        state = oldState;
        exitScope();

        return null;
    }

    /**
     * Visits a singleton class body with the namespaces replaced by the receiver's module or class.
     */
    @Override
    public Void visitSClassNode(final SClassNode node) {
        final Node receiverNode = node.getReceiverNode();
        final Type receiverType = (Type)receiverNode.accept(new TypeInferencer(state));
        String moduleName = null;
        String className = null;

        switch (receiverType.getTable().stateType) {
            case CLASS:
                className = receiverType.getTable().path;
                break;
            case INSTANCE:
                if (receiverType instanceof InstanceType) {
                    final InstanceType instanceType = (InstanceType)receiverType;
                    className = instanceType.getClassType().getTable().path;
                } else {
                    LOGGER.debug("Receiver's state type is INSTANCE but type not an instance of "
                            + "InstanceType: {}", receiverType);
                }
                break;
            case MODULE:
                moduleName = receiverType.getTable().path;
                break;
            case FUNCTION:
            case GLOBAL:
            case SCOPE:
                LOGGER.debug("Unhandled receiver state type when visiting singleton class node: "
                        + "{}", receiverType);
                break;
            default:
                break;
        }

        // The whole stack is swapped rather than pushed onto, so methods in "class << x" are named
        // after x, not the lexical enclosing namespaces. onEnterScope and onExitScope are not
        // called for these entries.
        final Stack<Namespace> oldNamespaces = namespaces;
        namespaces = new Stack<>();

        // If neither name was found the stack stays empty, so methods inside are reported under
        // class Object with no module.
        if (moduleName != null) {
            namespaces.push(new Module(moduleName));
        }

        if (className != null) {
            namespaces.push(new Class(className));
        }

        super.visitSClassNode(node);
        namespaces = oldNamespaces;

        return null;
    }

    /**
     * initialize is always reported for a class with the placeholder body, even when none is
     * written; an explicit def initialize in the body is then reported again with its real body.
     */
    @Override
    public Void visitClassNode(final ClassNode node) {
        final Colon3Node cPath = node.getCPath();
        final Type type = (Type)cPath.accept(new TypeInferencer(state));
        final State oldState = state;

        // When the path does not infer to a class, no scope is entered and the synthetic
        // initialize goes to the enclosing namespace.
        if (type instanceof ClassType) {
            enterScope(new Class(type.getTable().path));
            state = type.getTable();
        }

        // Reported after entering the scope so it carries this class's name.
        visitRubyMethod(currentModule(), currentClass(), INITIALIZE_METHOD, NIL_NODE);
        super.visitClassNode(node);
        state = oldState;

        if (type instanceof ClassType) {
            exitScope();
        }

        return null;
    }

    private boolean privateAccess = false;

    /**
     * Named from the current namespace and reported before the body is visited, so defs nested in
     * it come after.
     */
    @Override
    public Void visitDefnNode(final DefnNode node) {
        final String methodName = node.getName();
        visitRubyMethod(currentModule(), currentClass(), methodName, node.getBodyNode());
        super.visitDefnNode(node);

        return null;
    }

    /**
     * For "def recv.name" the namespace comes from the receiver's inferred type, not from the
     * enclosing scope.
     */
    @Override
    public Void visitDefsNode(final DefsNode node) {
        final String methodName = node.getName();
        final Node receiverNode = node.getReceiverNode();
        final Type receiverType = (Type)receiverNode.accept(new TypeInferencer(state));
        String moduleName = null;
        String className = null;

        switch (receiverType.getTable().stateType) {
            case CLASS:
                // For path "A::B::C" this gives module "A::B" and class "C"; for a top-level "C"
                // the module is null.
                moduleName = parentPath(receiverType.getTable().path);
                className = basename(receiverType.getTable().path);
                break;
            case INSTANCE:
                if (receiverType instanceof InstanceType) {
                    final InstanceType instanceType = (InstanceType)receiverType;
                    moduleName = parentPath(instanceType.getClassType().getTable().path);
                    // The class name comes from the class type's own name, not from the basename
                    // of its path.
                    className = instanceType.getClassType().getName();
                } else {
                    LOGGER.debug("Unhandled receiver state type when visiting defs node: {}",
                            receiverType);
                    return super.visitDefsNode(node);
                }
                break;
            case MODULE:
                if (receiverType instanceof ModuleType) {
                    final ModuleType moduleType = (ModuleType)receiverType;
                    // Methods on a module receiver carry no class name.
                    moduleName = moduleType.getQname();
                } else {
                    LOGGER.debug("Unhandled receiver state type when visiting defs node: {}",
                            receiverType);
                    return super.visitDefsNode(node);
                }
                break;
            // These receivers are not reported, but the method body is still visited.
            case FUNCTION:
            case GLOBAL:
            case SCOPE:
                LOGGER.debug("Unhandled receiver state type when visiting defs node: {}",
                        receiverType);
                return super.visitDefsNode(node);
            // An unlisted state type reports the method with both module and class null.
            default:
                break;
        }

        visitRubyMethod(moduleName, className, methodName, node.getBodyNode());

        return super.visitDefsNode(node);
    }

    /**
     * Recursively goes through the AST.
     */
    @Override
    protected Void defaultVisit(final Node node) {
        // Null children are skipped rather than visited.
        for (final Node child : node.childNodes()) {
            if (child != null) {
                child.accept(this);
            }
        }

        return null;
    }

    /**
     * Set the state of the instance.
     *
     * @param state state of the abstract syntax tree of the Ruby code being visited
     */
    public void setState(final State state) {
        // Must be set before the tree is visited: every type inference here starts from this
        // state, and module and class visits replace and then restore it.
        this.state = state;
    }

    /**
     * Finish visiting the abstract syntax tree of the source code being analyzed.
     */
    public void finish() { }

    /**
     * Pushes a namespace and notifies {@link #onEnterScope}.
     *
     * @param ns     the namespace being entered
     */
    private void enterScope(final Namespace ns) {
        // Every enterScope must be matched by exitScope in the same visit, or later names are
        // built from a stale namespace.
        namespaces.push(ns);
        onEnterScope(ns);
    }

    /**
     * Pops the current namespace and notifies {@link #onExitScope}.
     */
    private void exitScope() {
        onExitScope(namespaces.pop());
    }

    /**
     * Hook called after a namespace has been entered.
     *
     * @param ns     the namespace being entered
     */
    protected void onEnterScope(final Namespace ns) {
        // Do nothing
    }

    /**
     * Hook called after a namespace has been exited.
     *
     * @param ns     the namespace being exited
     */
    protected void onExitScope(final Namespace ns) {
        // Do nothing
    }

    /**
     * Get the basename of the current namespace if it is a class.
     *
     * @return "Object" at top level, the base name of the current class, or null inside a module
     */
    @Nullable
    protected String currentClass() {
        // Methods outside any namespace are attributed to Object.
        if (namespaces.isEmpty()) {
            return "Object";
        }

        if (namespaces.peek().isClass()) {
            return basename(namespaces.peek().getName());
        }

        return null;
    }

    /**
     * Get the module of the current namespace.
     *
     * @return the current module, or null if there is none
     */
    @Nullable
    protected String currentModule() {
        if (namespaces.isEmpty()) {
            return null;
        }

        // A class entry holds its full path, so its module is the parent path, e.g. "A::B" for
        // "A::B::C"; a top-level class gives null.
        if (namespaces.peek().isClass()) {
            return Strings.emptyToNull(parentPath(namespaces.peek().getName()));
        }

        // A module entry's module is its own full name; an empty name becomes null.
        return Strings.emptyToNull(namespaces.peek().getName());
    }

    /**
     * Transform an AST {@link Node} to its string representation.
     *
     * @return an empty string if node is null or not a name, the lexical name of the node if it is a
     * single node, or a "::"-separated list of single-names if the node is a path
     */
    @NotNull
    private String nameToString(final Node node) {
        if (node == null) {
            return "";
        }

        // Paths recurse through left nodes, so A::B::C is rebuilt as "A::B::C".
        switch (node.getNodeType()) {
            case COLON2NODE:
                final Colon2Node colon2 = (Colon2Node)node;
                final Node leftNode = colon2.getLeftNode();

                if (leftNode != null) {
                    return nameToString(leftNode)
                            + RUBY_NAMESPACE_SEPARATOR
                            + colon2.getLexicalName();
                }

                return colon2.getLexicalName();
            case CONSTNODE:
                final ConstNode constNode = (ConstNode)node;
                return constNode.getLexicalName();
            case COLON3NODE:
                final Colon3Node colon3 = (Colon3Node)node;
                // Only the lexical name is returned, with no left part.
                return colon3.getLexicalName();
            default:
                return "";
        }
    }

    /**
     * Returns the last segment of a namespace path.
     *
     * @param path The path to strip
     * @return the part of the string after the last {@code RUBY_NAMESPACE_SEPARATOR}, or the whole path
     * if there is none.
     */
    static String basename(final String path) {
        if (path == null) {
            return null;
        }

        // For "A::B::C" the last separator is at index 4, so the result starts at index 6: "C".
        final int separatorIndex = path.lastIndexOf(RubyMethodsVisitor.RUBY_NAMESPACE_SEPARATOR);

        if (separatorIndex > -1) {
            return path.substring(separatorIndex + RubyMethodsVisitor.RUBY_NAMESPACE_SEPARATOR
                    .length());
        }

        return path;
    }

    /**
     * Returns the parent of a namespace path.
     *
     * @param path the namespace path
     * @return the part of {@code path} before the last {@code RUBY_NAMESPACE_SEPARATOR}, or null if
     * there is no parent. For example, {@code x::y::z}'s parent is {@code x::y}.
     */
    protected static String parentPath(final String path) {
        // Unlike basename, path must not be null. For "A::B::C" the result is "A::B".
        String result = null;
        final int separatorIndex = path.lastIndexOf(RubyMethodsVisitor.RUBY_NAMESPACE_SEPARATOR);

        // The index must be above 0, so "::C" gives null rather than an empty parent.
        if (separatorIndex > 0) {
            result = path.substring(0, separatorIndex);
        }

        return result;
    }

    /**
     * Reports the module hook methods of the current module.
     */
    private void addModuleCallbacks() {
        // Reported for every module with the shared placeholder body, whether or not the source
        // defines them.
        visitRubyMethod(currentModule(), currentClass(), "included", NIL_NODE);
        visitRubyMethod(currentModule(), currentClass(), "extended", NIL_NODE);
        visitRubyMethod(currentModule(), currentClass(), "prepended", NIL_NODE);
    }

    /**
     * Call-back run whenever a new method is discovered.
     *
     * @param moduleName the module
     * @param className name of the class or null if not defined
     * @param methodName name of the method being visited
     * @param body the method's content
     */
    private void visitRubyMethod(final String moduleName,
                                 final String className,
                                 final String methodName,
                                 final Node body) {
        visitMethod(new MethodInfoImpl(moduleName, className, methodName, null), body);
    }

    /**
     * Call-back, to process the method information found by the visitor.
     *
     * @param methodInfo the method to process
     * @param body The method body
     */
    public abstract void visitMethod(MethodInfo methodInfo, Node body);

    /**
     * In Ruby, namespaces can be either modules or classes.
     */
    public interface Namespace {
        String getName();

        boolean isClass();

        boolean isModule();
    }

    /**
     * We define a module as a namespace.
     */
    public static class Module implements Namespace {
        private final String name;

        public Module(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean isClass() {
            return false;
        }

        public boolean isModule() {
            return true;
        }

        public String toString() {
            return getName();
        }
    }

    /**
     * We define a class as a namespace.
     */
    public static class Class implements Namespace {
        /**
         * Holds the full "::"-separated path, which currentClass and currentModule split into
         * class and module.
         */
        private final String name;

        public Class(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean isClass() {
            return true;
        }

        public boolean isModule() {
            return false;
        }

        public String toString() {
            return getName();
        }
    }
}

/*
 * Walks a JRuby parser syntax tree and computes a Type for each node, recording name bindings in a
 * State table as it goes. Each visit method returns the type of its node; statements that produce
 * no value, such as definitions and class bodies, return Types.CONT, which visitBlockNode and
 * visitIfNode use to tell whether control falls through. A method definition is only recorded as a
 * FunType and queued; its body is inferred by apply when a call site reaches it, and finish
 * applies whatever is still queued. Nested scopes such as classes, modules, if branches and
 * function bodies get fresh TypeInferencer instances over their own State, while the isStatic and
 * shouldLookupLocal flags steer lookups. A call stack kept in the global table makes apply stop
 * when it meets a recursive call.
 */
package com.obbevia.rubysonar;

import com.obbevia.rubysonar.option.Option;
import com.obbevia.rubysonar.option.Options;
import com.obbevia.rubysonar.types.ClassType;
import com.obbevia.rubysonar.types.FunType;
import com.obbevia.rubysonar.types.HashType;
import com.obbevia.rubysonar.types.InstanceType;
import com.obbevia.rubysonar.types.IntType;
import com.obbevia.rubysonar.types.ListType;
import com.obbevia.rubysonar.types.ModuleType;
import com.obbevia.rubysonar.types.TupleType;
import com.obbevia.rubysonar.types.Type;
import com.obbevia.rubysonar.types.Types;
import com.obbevia.rubysonar.types.UnionType;
import com.veracode.security.logging.SecureLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Queue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jrubyparser.ast.AliasNode;
import org.jrubyparser.ast.AndNode;
import org.jrubyparser.ast.ArgsCatNode;
import org.jrubyparser.ast.ArgsNode;
import org.jrubyparser.ast.ArgsPushNode;
import org.jrubyparser.ast.ArgumentNode;
import org.jrubyparser.ast.ArrayNode;
import org.jrubyparser.ast.AssignableNode;
import org.jrubyparser.ast.AttrAssignNode;
import org.jrubyparser.ast.BackRefNode;
import org.jrubyparser.ast.BeginNode;
import org.jrubyparser.ast.BignumNode;
import org.jrubyparser.ast.BinaryOperatorNode;
import org.jrubyparser.ast.BlockArgNode;
import org.jrubyparser.ast.BlockNode;
import org.jrubyparser.ast.BlockPassNode;
import org.jrubyparser.ast.BreakNode;
import org.jrubyparser.ast.CallNode;
import org.jrubyparser.ast.CaseNode;
import org.jrubyparser.ast.ClassNode;
import org.jrubyparser.ast.ClassVarAsgnNode;
import org.jrubyparser.ast.ClassVarDeclNode;
import org.jrubyparser.ast.ClassVarNode;
import org.jrubyparser.ast.Colon2Node;
import org.jrubyparser.ast.Colon3Node;
import org.jrubyparser.ast.ComplexNode;
import org.jrubyparser.ast.ConstDeclNode;
import org.jrubyparser.ast.ConstNode;
import org.jrubyparser.ast.DAsgnNode;
import org.jrubyparser.ast.DRegexpNode;
import org.jrubyparser.ast.DStrNode;
import org.jrubyparser.ast.DSymbolNode;
import org.jrubyparser.ast.DVarNode;
import org.jrubyparser.ast.DXStrNode;
import org.jrubyparser.ast.DefinedNode;
import org.jrubyparser.ast.DefnNode;
import org.jrubyparser.ast.DefsNode;
import org.jrubyparser.ast.DotNode;
import org.jrubyparser.ast.EmptyArgsNode;
import org.jrubyparser.ast.EncodingNode;
import org.jrubyparser.ast.EnsureNode;
import org.jrubyparser.ast.EvStrNode;
import org.jrubyparser.ast.FCallNode;
import org.jrubyparser.ast.FalseNode;
import org.jrubyparser.ast.FixnumNode;
import org.jrubyparser.ast.FlipNode;
import org.jrubyparser.ast.FloatNode;
import org.jrubyparser.ast.ForNode;
import org.jrubyparser.ast.GlobalAsgnNode;
import org.jrubyparser.ast.GlobalVarNode;
import org.jrubyparser.ast.HashNode;
import org.jrubyparser.ast.IfNode;
import org.jrubyparser.ast.InstAsgnNode;
import org.jrubyparser.ast.InstVarNode;
import org.jrubyparser.ast.IterNode;
import org.jrubyparser.ast.KeywordArgNode;
import org.jrubyparser.ast.KeywordRestArgNode;
import org.jrubyparser.ast.LambdaNode;
import org.jrubyparser.ast.ListNode;
import org.jrubyparser.ast.LiteralNode;
import org.jrubyparser.ast.LocalAsgnNode;
import org.jrubyparser.ast.LocalVarNode;
import org.jrubyparser.ast.Match2Node;
import org.jrubyparser.ast.Match3Node;
import org.jrubyparser.ast.MatchNode;
import org.jrubyparser.ast.ModuleNode;
import org.jrubyparser.ast.MultipleAsgnNode;
import org.jrubyparser.ast.NewlineNode;
import org.jrubyparser.ast.NextNode;
import org.jrubyparser.ast.NilNode;
import org.jrubyparser.ast.Node;
import org.jrubyparser.ast.NthRefNode;
import org.jrubyparser.ast.OpAsgnAndNode;
import org.jrubyparser.ast.OpAsgnConstDeclNode;
import org.jrubyparser.ast.OpAsgnNode;
import org.jrubyparser.ast.OpAsgnOrNode;
import org.jrubyparser.ast.OpElementAsgnNode;
import org.jrubyparser.ast.OptArgNode;
import org.jrubyparser.ast.OrNode;
import org.jrubyparser.ast.PostExeNode;
import org.jrubyparser.ast.PreExeNode;
import org.jrubyparser.ast.RationalNode;
import org.jrubyparser.ast.RedoNode;
import org.jrubyparser.ast.RegexpNode;
import org.jrubyparser.ast.RequiredKeywordArgumentValueNode;
import org.jrubyparser.ast.RescueBodyNode;
import org.jrubyparser.ast.RescueNode;
import org.jrubyparser.ast.RestArgNode;
import org.jrubyparser.ast.RetryNode;
import org.jrubyparser.ast.ReturnNode;
import org.jrubyparser.ast.RootNode;
import org.jrubyparser.ast.SClassNode;
import org.jrubyparser.ast.SValueNode;
import org.jrubyparser.ast.SelfNode;
import org.jrubyparser.ast.SplatNode;
import org.jrubyparser.ast.StarNode;
import org.jrubyparser.ast.StrNode;
import org.jrubyparser.ast.SuperNode;
import org.jrubyparser.ast.SymbolNode;
import org.jrubyparser.ast.SyntaxNode;
import org.jrubyparser.ast.TrueNode;
import org.jrubyparser.ast.UndefNode;
import org.jrubyparser.ast.UntilNode;
import org.jrubyparser.ast.VAliasNode;
import org.jrubyparser.ast.VCallNode;
import org.jrubyparser.ast.WhenNode;
import org.jrubyparser.ast.WhileNode;
import org.jrubyparser.ast.XStrNode;
import org.jrubyparser.ast.YieldNode;
import org.jrubyparser.ast.ZArrayNode;
import org.jrubyparser.ast.ZSuperNode;
import org.jrubyparser.ast.types.INameNode;
import org.jrubyparser.lexer.yacc.ISourcePosition;
import org.jrubyparser.util.KeyValuePair;

public class TypeInferencer extends Visitor<Type> {

    /**
     * Shared empty argument node used wherever a call carries no arguments: bare identifiers, the
     * read half of op-assignments, zsuper, super without arguments and finish. It lets bindParams
     * always flatten a node without a null check.
     */
    private static final EmptyArgsNode EMPTY_ARGS = new EmptyArgsNode();

    /**
     * Table that bindings are written into and that lookups read from; each nested scope gets its
     * own inferencer over its own State, and setState can swap it.
     */
    private State state;
    /**
     * When true, inferFunctionCall resolves receiverless calls through bindings tagged "class"
     * instead of plain bindings. apply and bindParams create body inferencers with true, and
     * visitSClassNode sets it while it visits generated singleton definitions.
     */
    private boolean isStatic;
    /**
     * When true, lookup and lookupTagged search only the current table instead of the whole chain
     * of scopes. lookupClass, lookupModule and lookupOrCreateClass turn it on so a class or module
     * path resolves only against names declared directly in the chosen table.
     */
    private boolean shouldLookupLocal;
    private static final SecureLogger LOGGER = SecureLogger.getLogger(TypeInferencer.class);

    /**
     * Non-static inferencer with ordinary chained lookups.
     */
    public TypeInferencer(State state) {
        this(state, false, false);
    }

    public TypeInferencer(State state, boolean isStatic) {
        this(state, isStatic, false);
    }

    public TypeInferencer(State state, boolean isStatic, boolean shouldLookupLocal) {
        this.state = state;
        this.isStatic = isStatic;
        this.shouldLookupLocal = shouldLookupLocal;
    }


    /**
     * The alias takes the type of the old name, and the binding is made in the current state.
     */
    @Override
    public Type visitAliasNode(AliasNode iVisited) {
        Type valueType = visitNode(iVisited.getOldName());
        Binder.bind(state, iVisited, valueType);
        return valueType;
    }

    /**
     * Both operands are always visited, whatever the short-circuit outcome, so assignments on
     * either side get recorded; the result is the union of both operand types.
     */
    @Override
    public Type visitAndNode(AndNode andNode) {
        Type firstType = visitNode(andNode.getFirstNode());
        Type secondType = visitNode(andNode.getSecondNode());
        return UnionType.union(firstType, secondType);
    }

    /**
     * bindParams consumes argument lists directly and never dispatches them here, so reaching this
     * node is only logged and typed UNKNOWN.
     */
    @Override
    public Type visitArgsNode(ArgsNode iVisited) {
        // TODO: log class and function name
        LOGGER.debug("Visiting ArgsNode {} in {}. This should not happen.", iVisited, state.path);
        return Types.UNKNOWN;
    }

    /**
     * Flattens the concatenated argument list and expands each splat into its positional element
     * types. Example: for f(a, *[1, "x"]) the flattened nodes are [a, splat]; the splat visits to
     * a ListType with positional [int, STR], so the built list holds [type of a, int, STR].
     */
    @Override
    public Type visitArgsCatNode(ArgsCatNode iVisited) {
        List<Node> nodes = iVisited.accept(ArgsFlattener.INSTANCE);
        ListType.ListTypeBuilder listTypeBuilder = new ListType.ListTypeBuilder().withGlobalTable(state.getGlobalTable());

        for (Node node : nodes) {
            if (node instanceof SplatNode) {
                Type type = visitSplatNode((SplatNode) node);
                // split into positional
                for (Type t : ((ListType) type).getPositional()) {
                    listTypeBuilder.addElementType(t);
                }
                continue;
            }

            listTypeBuilder.addElementType(visitNode(node));
        }

        return listTypeBuilder.build();
    }

    /**
     * The pushed argument list is flattened and each element's type becomes one positional entry,
     * the same way an array literal is typed.
     */
    @Override
    public Type visitArgsPushNode(ArgsPushNode iVisited) {
        List<Node> nodes = iVisited.accept(ArgsFlattener.INSTANCE);
        return createListType(nodes);
    }

    /**
     * Formal argument nodes are bound by bindParams, so visiting one here is only logged.
     */
    @Override
    public Type visitArgumentNode(ArgumentNode iVisited) {
        LOGGER.debug("Visiting ArugmentNode {}, in {}. This should not happen.", iVisited, state.path);
        return Types.UNKNOWN;
    }

    /**
     * Each element is visited in order and becomes one positional entry of the list type;
     * createListType handles the empty case.
     */
    @Override
    public Type visitArrayNode(ArrayNode arrayNode) {
        List<Node> elements = Arrays.asList(arrayNode.children());
        return createListType(elements);
    }

    /**
     * Types an attribute write such as obj.x = v or obj[k] = v. The receiver is typed first and an
     * unknown receiver stops here. Attribute bindings are tried before ordinary bindings, and a
     * name with neither yields UNKNOWN.
     */
    @Override
    public Type visitAttrAssignNode(AttrAssignNode attrAssignNode) {
        Type receiverType = visitNode(attrAssignNode.getReceiverNode());
        if (receiverType == Types.UNKNOWN) {
            return Types.UNKNOWN;
        }

        List<Binding> attrBindings = receiverType.getTable().lookupAttr(attrAssignNode.getName());
        if (attrBindings == null) {
            attrBindings = receiverType.getTable().lookup(attrAssignNode.getName());
            if (attrBindings == null) {
                return Types.UNKNOWN;
            }
        }

        // Each candidate FunType gets the receiver as its self type before apply runs; apply
        // resets it to null when the call finishes.
        for (Binding binding : attrBindings) {
            if (binding.type instanceof FunType) {
                ((FunType) binding.type).setSelfType(receiverType);
            }
        }

        // The candidate bindings must collapse into a single FunType; anything else, such as a
        // plain attribute value, gives UNKNOWN rather than a call.
        Type attrType = State.makeUnion(attrBindings);
        if (!(attrType instanceof FunType)) {
            return Types.UNKNOWN;
        }
        return apply((FunType) attrType, attrAssignNode.getArgsNode(), Options.none());
    }

    /**
     * Regex back-references are typed as strings.
     */
    @Override
    public Type visitBackRefNode(BackRefNode iVisited) {
        return Types.STR;
    }

    @Override
    public Type visitBeginNode(BeginNode beingNode) {
        return visitNode(beingNode.getBodyNode());
    }


    /**
     * Big integers share the integer type with fixnums; intType builds a fresh IntType tied to the
     * global table.
     */
    @Override
    public Type visitBignumNode(BignumNode iVisited) {
        return intType();
    }

    /**
     * Block arguments are bound in bindParamsAndBlockParam, so visiting one here is only logged.
     */
    @Override
    public Type visitBlockArgNode(BlockArgNode iVisited) {
        LOGGER.debug("Visiting BlockArgNode {}, in {}. This should not happen.", iVisited, state.path);
        return Types.UNKNOWN;
    }

    /**
     * Visits statements in order in the current state, so earlier bindings are visible to later
     * statements. The value returned is always the last statement's type with CONT removed, and an
     * empty block gives UNKNOWN. The union gathered from earlier statements only decides when
     * later statements count as unreachable.
     */
    @Override
    public Type visitBlockNode(BlockNode iVisited) {
        boolean returned = false;
        Type returnType = Types.UNKNOWN;
        Iterator<Node> nodesIterator = iVisited.childNodes().iterator();
        // isStatic is saved and restored so a change made while visiting the children cannot leak
        // out of this block.
        boolean wasStatic = isStatic;
        while (nodesIterator.hasNext()) {
            Node node = nodesIterator.next();
            final Type type = visitNode(node);
            final boolean isLastNode = !nodesIterator.hasNext();
            if (isLastNode) {
                returnType = UnionType.remove(type, Types.CONT);
            } else if (!returned) {
                assert type != null : String.format("type of node %s is null", node);
                returnType = UnionType.union(returnType, type);
                // A non-last statement ends the reachable part when its type is known and holds no
                // CONT. Example: x = 1 types as int, so every later statement except the last goes
                // to the unreachable branch, where it is still visited so its bindings exist.
                if (!type.equals(Types.UNKNOWN) && !UnionType.contains(type, Types.CONT)) {
                    returned = true;
                    returnType = UnionType.remove(returnType, Types.CONT);
                }
            } else { // !returned == false
                // nodes after a return are still visited; only outside global and module scope they are reported
                if (state.getStateType() != State.StateType.GLOBAL &&
                    state.getStateType() != State.StateType.MODULE) {
                    LOGGER.trace("Unreachable code in {}", node);
                }
            }
        }
        isStatic = wasStatic;
        return returnType;
    }

    /**
     * A passed block such as &blk takes the type of its body expression.
     */
    @Override
    public Type visitBlockPassNode(BlockPassNode iVisited) {
        return visitNode(iVisited.getBodyNode());
    }

    /**
     * A break with a value takes that value's type; a bare break is nil.
     */
    @Override
    public Type visitBreakNode(BreakNode iVisited) {
        if (iVisited.hasValue()) {
            return visitNode(iVisited.getValueNode());
        }
        return Types.NIL;
    }

    /**
     * The value is visited first, so it is typed even when the target cannot be resolved. For a
     * qualified target Foo::Bar = v the left side is resolved and the constant is bound in that
     * type's table; if the left side is unknown the method returns UNKNOWN and binds nothing. An
     * unqualified constant is bound in the current state.
     */
    @Override
    public Type visitConstDeclNode(ConstDeclNode iVisited) {
        Type valueType = visitNode(iVisited.getValueNode());
        State s;
        final Node constNode = iVisited.getConstNode();
        if (constNode instanceof Colon2Node) {
            Colon2Node colon2Node = (Colon2Node) constNode;
            final Type leftType = visitNode(colon2Node.getLeftNode());
            if (Types.UNKNOWN.equals(leftType)) {
                return Types.UNKNOWN;
            }
            s = leftType.getTable();
        } else {
            s = state;
        }
        Binder.bind(s, iVisited, valueType);
        return valueType;
    }

    /**
     * Class variables are inserted with the "class" tag and ATTRIBUTE kind so visitClassVarNode,
     * which looks them up with the same tag, finds them.
     */
    @Override
    public Type visitClassVarAsgnNode(ClassVarAsgnNode iVisited) {
        Type valueType = visitNode(iVisited.getValueNode());
        state.insertTagged(iVisited.getLexicalName(), "class", iVisited, valueType, Binding.Kind.ATTRIBUTE);
        return valueType;
    }

    @Override
    public Type visitClassVarDeclNode(ClassVarDeclNode iVisited) {
        Type valueType = visitNode(iVisited.getValueNode());
        state.insertTagged(iVisited.getName(), "class", iVisited, valueType, Binding.Kind.ATTRIBUTE);
        return valueType;
    }

    /**
     * Reads a class variable through the "class" tag, locally or through the chain depending on
     * shouldLookupLocal.
     */
    @Override
    public Type visitClassVarNode(ClassVarNode iVisited) {
        return lookupTagged(iVisited.getLexicalName(), "class");
    }

    @Override
    public Type visitCallNode(CallNode callNode) {

        // The attached block is visited before the receiver, so any lambda class generated for it
        // already exists when the call is resolved; its type is then handed to the method as
        // iterType.
        String functionName = callNode.getName();

        Option<Type> iterType = Options.none();
        Node iterNode = callNode.getIterNode();
        if (iterNode != null) {
            iterType = Options.of(visitNode(iterNode));
        }

        Type receiverType = visitNode(callNode.getReceiverNode());

        // Special case for ClassType.new
        if (("new").equals(functionName)) {

            if (receiverType instanceof UnionType) {
                // union of new
                List<Type> instanceTypes = new ArrayList<>();
                for (Type type : ((UnionType) receiverType).getTypes()) {
                    if (type instanceof ClassType) {
                        InstanceType instanceType = new InstanceType((ClassType) type, callNode.getArgsNode(), state);
                        ((ClassType) type).setCanon(instanceType);
                        instanceTypes.add(instanceType);
                    }
                }
                return UnionType.newUnion(instanceTypes);

            } else if (receiverType instanceof ClassType) {
                InstanceType instanceType = new InstanceType((ClassType) receiverType, callNode.getArgsNode(), state);
                ((ClassType) receiverType).setCanon(instanceType);
                return instanceType;
            } else {
                LOGGER.trace("new called on a non-ClassType");
                return Types.UNKNOWN;
            }

        } else {
            // Special case for a union type
            if (receiverType instanceof UnionType) {
                List<Type> returnTypes = new ArrayList<>();
                for (Type type : ((UnionType) receiverType).getTypes()) {
                    Type returnType = callMethod(type, functionName, callNode.getArgsNode(), iterType);
                    returnTypes.add(returnType);
                }
                return UnionType.newUnion(returnTypes);
            } else {
                return callMethod(receiverType, functionName, callNode.getArgsNode(), iterType);
            }
        }
    }

    /**
     * The case subject is visited only for its bindings. UNKNOWN is seeded into the list first, so
     * the list is never empty even with no when clauses; each when body and the optional else then
     * add their types.
     */
    @Override
    public Type visitCaseNode(CaseNode caseNode) {
        visitNode(caseNode.getCaseNode());
        ArrayList<Type> caseTypes = new ArrayList<>();
        caseTypes.add(Types.UNKNOWN);
        final ListNode cases = caseNode.getCases();
        for (Node node : cases.children()) {
            caseTypes.add(visitNode(node));
        }
        final Node elseNode = caseNode.getElseNode();
        if (elseNode != null) {
            caseTypes.add(visitNode(elseNode));
        }
        return UnionType.newUnion(caseTypes);
    }

    /**
     * lookupOrCreateClass finds or creates the ClassType, and its table is re-parented to the
     * state where this class body appears each time the class is opened. The superclass expression
     * is typed in the enclosing scope and added as a super. The body runs in a new inferencer over
     * the class table, and the definition returns CONT so the enclosing block treats it as falling
     * through.
     */
    @Override
    public Type visitClassNode(ClassNode classNode) {
        ClassType classType = lookupOrCreateClass(classNode);
        classType.getTable().setParent(state);
        final Type superType = visitNode(classNode.getSuperNode());
        classType.addSuper(superType);
        TypeInferencer classTypeInferencer = new TypeInferencer(classType.getTable(), isStatic);
        classTypeInferencer.visitNode(classNode.getBodyNode());
        return Types.CONT;
    }


    /**
     * A::B without a left side is a plain lookup. With a left side, A is resolved with local-only
     * lookup switched off, so it can come from any enclosing scope, and the flag is restored
     * afterwards. B is then looked up only in A's own table.
     */
    @Override
    public Type visitColon2Node(Colon2Node colon2Node) {
        Node leftNode = colon2Node.getLeftNode();
        String lexicalName = colon2Node.getLexicalName();

        if (leftNode == null) {
            return lookup(lexicalName);
        }
        final boolean savedLookupLocal = shouldLookupLocal;
        shouldLookupLocal = false;
        final Type leftNodeType = visitNode(leftNode);
        shouldLookupLocal = savedLookupLocal;
        if (leftNodeType.equals(Types.UNKNOWN)) {
            return Types.UNKNOWN;
        }
        return leftNodeType.getTable().lookupLocalType(lexicalName);
    }

    /**
     * A top-level constant such as ::Foo is looked up by its lexical name under the current lookup
     * mode.
     */
    @Override
    public Type visitColon3Node(Colon3Node colon3Node) {
        String lexicalName = colon3Node.getLexicalName();
        return lookup(lexicalName);
    }
    

    @Override
    public Type visitConstNode(ConstNode constNode) {
        String lexicalName = constNode.getLexicalName();
        return lookup(lexicalName);
    }
    

    /**
     * A block-local assignment binds in the current state and evaluates to the assigned value's
     * type.
     */
    @Override
    public Type visitDAsgnNode(DAsgnNode iVisited) {
        Type valueType = visitNode(iVisited.getValueNode());
        Binder.bind(state, iVisited, valueType);
        return valueType;
    }

    /**
     * Interpolated parts are visited so assignments inside #{} are recorded; the whole literal is
     * always REGEXP. The string, symbol and backtick variants below follow the same pattern.
     */
    @Override
    public Type visitDRegxNode(DRegexpNode iVisited) {
        for (Node node : iVisited.children()) {
            visitNode(node);
        }
        return Types.REGEXP;
    }

    /**
     * Unlike the other interpolated literals, null children are skipped here before visiting.
     */
    @Override
    public Type visitDStrNode(DStrNode iVisited) {
        for (Node node : iVisited.children()) {
            if (node != null) {
                visitNode(node);
            }
        }
        return Types.STR;
    }

    @Override
    public Type visitDSymbolNode(DSymbolNode iVisited) {
        for (Node node : iVisited.children()) {
            visitNode(node);
        }
        return Types.SYMBOL;
    }

    @Override
    public Type visitDVarNode(DVarNode iVisited) {
        String lexicalName = iVisited.getName();
        return lookup(lexicalName);
    }

    @Override
    public Type visitDXStrNode(DXStrNode iVisited) {
        for (Node node : iVisited.children()) {
            visitNode(node);
        }
        return Types.STR;
    }

    /**
     * defined? visits its expression for bindings and always yields a boolean.
     */
    @Override
    public Type visitDefinedNode(DefinedNode iVisited) {
        visitNode(iVisited.getExpressionNode());
        return Types.BOOL;
    }

    /**
     * Creates a FunType whose environment is the current state and whose table's parent is that
     * state. Inside a class table the function is linked to its ClassType. The name is inserted as
     * a METHOD, and the function's path is the scope path extended with "#name".
     */
    @Override
    public Type visitDefnNode(DefnNode defnNode) {
        FunType funType = new FunType(state.getGlobalTable(), defnNode, state);
        funType.getTable().setParent(state);

        boolean isMethod = state.type instanceof ClassType;
        if (isMethod) {
            funType.setClassType((ClassType) state.type);
        }
        state.insert(defnNode.getName(), defnNode, funType, Binding.Kind.METHOD);
        funType.getTable().setPath(state.extendPath(defnNode.getName(), "#"));
        // infer the function later, when it is called or in finish()
        state.addUncalledMethod(funType);
        return Types.CONT;
    }

    /**
     * Handles def self.m and def obj.m. The receiver is typed first, and the method goes into the
     * receiver's table when it is known, otherwise into the current state. It is inserted with the
     * "class" tag and CLASS_METHOD kind, which is what callMethod on a class or module receiver
     * and static inferFunctionCall search for. Its path uses "." instead of "#".
     */
    @Override
    public Type visitDefsNode(DefsNode defsNode) {
        Node receiver = defsNode.getReceiverNode();
        Type receiverType = visitNode(receiver);
        State s;
        if (!receiverType.equals(Types.UNKNOWN)) {
            s = receiverType.getTable();
        } else {
            s = state;
        }
        FunType funType = new FunType(state.getGlobalTable(), defsNode, s);
        funType.getTable().setParent(s);

        Type outType = s.type;
        boolean isMethod = outType instanceof ClassType;
        if (isMethod) {
            funType.setClassType((ClassType) outType);
        }

        funType.setClassMethod(true);
        String methodName = defsNode.getName();
        s.insertTagged(methodName, "class", defsNode, funType, Binding.Kind.CLASS_METHOD);
        funType.getTable().setPath(s.extendPath(methodName, "."));
        state.addUncalledMethod(funType);
        return Types.CONT;
    }

    /**
     * A range a..b becomes a list whose element type is the union of both endpoint types; 1..10 is
     * a list of int.
     */
    @Override
    public Type visitDotNode(DotNode iVisited) {
        final Type beginType = visitNode(iVisited.getBeginNode());
        final Type endType = visitNode(iVisited.getEndNode());

        final Type union = UnionType.union(beginType, endType);
        return new ListType(state.getGlobalTable(), union);
    }

    /**
     * An empty argument list is typed as an empty list.
     */
    @Override
    public Type visitEmptyArgsNode(EmptyArgsNode node) {
        return new ListType(state.getGlobalTable());
    }

    /**
     * __ENCODING__ is typed as an instance of a new ClassType named Encoding created in the
     * current state on every visit rather than looked up.
     */
    @Override
    public Type visitEncodingNode(EncodingNode iVisited) {
        return new InstanceType(new ClassType("Encoding", state));
    }

    /**
     * The body type is widened with UNKNOWN and then unioned with the ensure clause's type, or
     * with UNKNOWN when there is no ensure clause.
     */
    @Override
    public Type visitEnsureNode(EnsureNode iVisited) {
        Node bodyNode = iVisited.getBodyNode();
        Type bodyType = visitNode(bodyNode);
        final Type bodyOrUnknown = UnionType.union(Types.UNKNOWN, bodyType);
        Node ensureNode = iVisited.getEnsureNode();
        Type ensureType = Types.UNKNOWN;
        if (ensureNode != null) {
            ensureType = visitNode(ensureNode);
        }
        return UnionType.union(ensureType, bodyOrUnknown);
    }

    /**
     * The interpolated body is visited for bindings, and the result is always a string.
     */
    @Override
    public Type visitEvStrNode(EvStrNode iVisited) {
        Node body = iVisited.getBody();
        visitNode(body);
        return Types.STR;
    }

    /**
     * Receiverless calls. The attr family is expanded here into generated reader and writer
     * DefnNodes, which are visited like handwritten defs so the methods are registered in the
     * current state; only symbol and string arguments produce methods. Every other name is
     * resolved by inferFunctionCall.
     */
    @Override
    public Type visitFCallNode(FCallNode functionCallNode) {

        String functionName = functionCallNode.getName();
        List<Node> arguments = new ArrayList<Node>(functionCallNode.getArgsNode().childNodes());
        Option<Node> iterNode = Options.of(functionCallNode.getIterNode());

        final ISourcePosition position = functionCallNode.getPosition();

        switch (functionName) {
            case "attr_writer":
                for (String attrName : argumentValues(functionCallNode)) {
                    final DefnNode defnNode = CodeGenerator.generateWriterMethod(attrName, position);
                    visitNode(defnNode);
                }
                return Types.CONT;
            case "attr_reader":
                for (String attrName : argumentValues(functionCallNode)) {
                    final DefnNode defnNode = CodeGenerator.generateReaderMethod(attrName, position);
                    visitNode(defnNode);
                }
                return Types.CONT;
            // attr_accessor :a registers the writer for a before the reader for a, for each name
            // in turn.
            case "attr_accessor":
                for (String attrName : argumentValues(functionCallNode)) {
                    final DefnNode writer = CodeGenerator.generateWriterMethod(attrName, position);
                    visitNode(writer);
                    final DefnNode reader = CodeGenerator.generateReaderMethod(attrName, position);
                    visitNode(reader);
                }
                return Types.CONT;
            // attr :name always registers a reader; a writer is added only when the second
            // argument's inferred type equals TRUE. attr :x, false gives a reader only, and a
            // non-literal first argument gives nothing.
            case "attr":
                if (arguments.size() > 0) {
                    Node firstArgument = arguments.get(0);
                    if (firstArgument != null &&
                            (firstArgument instanceof SymbolNode || firstArgument instanceof StrNode)) {
                        String attrName = valueOf(firstArgument);
                        final DefnNode reader = CodeGenerator.generateReaderMethod(attrName, position);
                        visitNode(reader);
                        if (arguments.size() > 1) {
                            Type secondArgument = visitNode(arguments.get(1));
                            if (secondArgument.equals(Types.TRUE)) {
                                final DefnNode writer = CodeGenerator.generateWriterMethod(attrName, position);
                                visitNode(writer);
                            }
                        }
                    }
                }
                return Types.CONT;
            default:
                return inferFunctionCall(functionName, functionCallNode.getArgsNode(), iterNode);
        }
    }

    @Override
    public Type visitFalseNode(FalseNode iVisited) {
        return Types.FALSE;
    }

    @Override
    public Type visitFixnumNode(FixnumNode iVisited) {
        return intType();
    }

    @Override
    public Type visitFlipNode(FlipNode iVisited) {
        return Types.BOOL;
    }

    @Override
    public Type visitFloatNode(FloatNode iVisited) {
        return Types.FLOAT;
    }

    /**
     * The iterated collection's type is the loop's value; the body is visited once in the current
     * state for its bindings.
     */
    @Override
    public Type visitForNode(ForNode iVisited) {
        final Type iterType = visitNode(iVisited.getIterNode());
        visitNode(iVisited.getBodyNode());
        return iterType;
    }

    /**
     * Global assignments are bound with SCOPE kind in the current state and evaluate to the
     * value's type.
     */
    @Override
    public Type visitGlobalAsgnNode(GlobalAsgnNode iVisited) {
        Type valueType = visitNode(iVisited.getValueNode());
        Binder.bind(state, iVisited, valueType, Binding.Kind.SCOPE);
        return valueType;
    }

    /**
     * Globals always use chained lookup, whatever shouldLookupLocal says.
     */
    @Override
    public Type visitGlobalVarNode(GlobalVarNode iVisited) {
        return state.lookupType(iVisited.getName());
    }

    /**
     * Keys and values are split into two lists, and each list is folded by union starting from
     * UNKNOWN. Example: {a: 1, "b" => 2.0} builds its key type from SYMBOL and STR and its value
     * type from int and FLOAT.
     */
    @Override
    public Type visitHashNode(HashNode iVisited) {
        List<KeyValuePair<Node, Node>> pairs = iVisited.getPairs();
        ArrayList<Node> keys = new ArrayList<>();
        ArrayList<Node> values = new ArrayList<>();

        for (KeyValuePair<Node, Node> pair : pairs) {
            keys.add(pair.getKey());
            values.add(pair.getValue());
        }
        return new HashType(state.getGlobalTable(), union(keys), union(values));
    }

    /**
     * An instance variable is bound one level up from the current table instead of in it. With no
     * parent the binding is skipped, but the value's type is still returned.
     */
    @Override
    public Type visitInstAsgnNode(InstAsgnNode instAsgnNode) {
        Type valueType = visitNode(instAsgnNode.getValueNode());
        if (state.getParent() != null) {
            Binder.bind(state.getParent(), instAsgnNode, valueType, Binding.Kind.ATTRIBUTE);
        } else {
            LOGGER.trace("Unable to bind an instance attribute. State's parent is null");
        }
        return valueType;
    }

    /**
     * Instance variables are read through the same lookup as locals, so a binding made in a parent
     * table is reachable from a child table in chained mode.
     */
    @Override
    public Type visitInstVarNode(InstVarNode instVarNode) {
        String lexicalName = instVarNode.getLexicalName();
        return lookup(lexicalName);
    }

    //    possible bug - we're accumulating the types, and if(a) {1} else {"2"} will have type int U string instead of complaining
    @Override
    public Type visitIfNode(IfNode iVisited) {

        // The condition is visited in the current state before the copies are taken, so its
        // assignments are seen by both branches. Each branch runs in its own copy of the state
        // through a fresh inferencer, and a missing branch counts as CONT, that is, it falls
        // through.
        Type conditionType = visitNode(iVisited.getCondition());

        State thenState = state.copy();
        State elseState = state.copy();

        final Node thenBody = iVisited.getThenBody();
        final Type thenType;
        if (thenBody != null) {
            thenType = new TypeInferencer(thenState, isStatic).visitNode(thenBody);
        } else {
            thenType = Types.CONT;
        }

        final Node elseBody = iVisited.getElseBody();
        final Type elseType;
        if (elseBody != null) {
            elseType = new TypeInferencer(elseState, isStatic).visitNode(elseBody);
        } else {
            elseType = Types.CONT;
        }

        // Only branches that fall through feed the state after the if: both are merged, a single
        // one replaces it, and if neither falls through the state stays as it was after the
        // condition.
        final boolean thenContinues = UnionType.contains(thenType, Types.CONT);
        final boolean elseContinues = UnionType.contains(elseType, Types.CONT);


        if (thenContinues && elseContinues) {
            state.overwrite(State.merge(thenState, elseState));
        } else if (thenContinues) {
            state.overwrite(thenState);
        } else if (elseContinues) {
            state.overwrite(elseState);
        }

        // A literal true or false condition selects one branch type; otherwise both are unioned.
        // Example: if true then 1 else "s" end types as int.
        if (conditionType.equals(Types.TRUE)) {
            return thenType;
        } else if (conditionType.equals(Types.FALSE)) {
            return elseType;
        } else {
            return UnionType.union(thenType, elseType);
        }
    }

    /**
     * A block or lambda is rewritten into a generated class under a fresh name, and the result is
     * the type of a generated Name.new call. The block is therefore an instance, and
     * visitYieldNode later invokes call on it.
     */
    @Override
    public Type visitIterNode(IterNode iterNode) {
        final String name = state.freshLambdaName();
        visitNode(CodeGenerator.generateLambdaClass(name, iterNode.getPosition(), iterNode));
        return visitNode(CodeGenerator.generateLambdaNewCallNode(name, iterNode.getPosition()));
    }

    /**
     * Keyword, rest and optional parameter nodes are handled by bindParams; their visitors return
     * null, which callers such as visitSplatNode turn into UNKNOWN.
     */
    @Override
    public Type visitKeywordArgNode(KeywordArgNode iVisited) {
        return null;
    }

    @Override
    public Type visitKeywordRestArgNode(KeywordRestArgNode iVisited) {
        return null;
    }

    /**
     * Lambdas are typed exactly as blocks.
     */
    @Override
    public Type visitLambdaNode(LambdaNode lambdaNode) {
        return visitIterNode(lambdaNode);
    }

    @Override
    public Type visitListNode(ListNode iVisited) {
        return null;
    }


    /**
     * A literal name is resolved like any other identifier.
     */
    @Override
    public Type visitLiteralNode(LiteralNode literalNode) {
        String name = literalNode.getName();
        return lookup(name);
    }

    /**
     * The value is typed before binding, so a right-hand side that reads the same name sees its
     * old binding.
     */
    @Override
    public Type visitLocalAsgnNode(LocalAsgnNode iVisited) {
        final Type valueType = visitNode(iVisited.getValueNode());
        Binder.bind(state, iVisited, valueType);
        return valueType;
    }

    @Override
    public Type visitLocalVarNode(LocalVarNode localVarNode) {
        String lexicalName = localVarNode.getLexicalName();
        return lookup(lexicalName);
    }

    /**
     * Typing a, *r, z = value. Pre and post targets are matched against the positional entries of
     * a list value, and the rest target takes the middle. A list whose element type is UNKNOWN, or
     * one without positional entries, returns at once without binding any target.
     */
    @Override
    public Type visitMultipleAsgnNode(MultipleAsgnNode multiAsgn) {

        List<Node> preNodes = multiAsgn.getPreCount() == 0 ? Collections.<Node>emptyList() : Arrays.asList(multiAsgn.getPre().children());
        Node rest = multiAsgn.getRest();
        List<Node> postNodes = multiAsgn.getPostCount() == 0 ? Collections.<Node>emptyList() : Arrays.asList(multiAsgn.getPost().children());

        Node valueNode = multiAsgn.getValueNode();
        final Type valueType = visitNode(valueNode);

        ArrayList<Node> preAndPost = new ArrayList<>(preNodes);
        preAndPost.addAll(postNodes);

        if (valueType instanceof ListType) {

            ListType listType = (ListType) valueType;
            if (listType.getElementType().equals(Types.UNKNOWN)) {
                return valueType;
            }

            List<Type> positional = listType.getPositional();

            if (positional.isEmpty()) {
                // for in heuristic code
                return Types.UNKNOWN;
            }

            // startOfPost counts post targets from the end. Example: a, *r, z = [1, "s", 2.0, :k]
            // gives positional [int, STR, FLOAT, SYMBOL], preCount 1, postCount 1 and startOfPost
            // 3, so a is int, z is SYMBOL, and r is a list of STR and FLOAT taken from entries 1
            // to 3.
            final int preCount = preNodes.size();
            final int postCount = postNodes.size();
            final int startOfPost = positional.size() - postCount;

            // Math.max keeps subList in range when there are more post targets than entries: a,
            // *r, y, z = [1] gives startOfPost -1 and postTypes [int].
            List<Type> postTypes = positional.subList(Math.max(0, startOfPost), positional.size());

            List<Type> preTypes;
            // Too few entries for the pre targets are padded with NIL: a, b, c = [1] binds a to
            // int and b and c to NIL.
            if (preCount > positional.size()) {
                preTypes = new ArrayList<>(positional);
                while (preTypes.size() < preCount) {
                    preTypes.add(Types.NIL);
                }
            } else {
                preTypes = positional.subList(0, preCount);
            }
            ArrayList<Type> preAndPostTypes = new ArrayList<>(preTypes);
            preAndPostTypes.addAll(postTypes);


            // Targets are walked in pre-then-post order against the combined type list, and any
            // target left over once the types run out is bound to NIL.
            Iterator<Type> typesIterator = preAndPostTypes.iterator();
            for (Node node : preAndPost) {
                if (typesIterator.hasNext()) {
                    Type type = typesIterator.next();
                    Binder.bind(state, node, type);
                } else {
                    Binder.bind(state, node, Types.NIL);
                }
            }
            if (rest != null) {
                List<Type> restTypes;
                // The rest target only gets entries when preCount is at most startOfPost and
                // startOfPost is within the list. a, b, *r, c = [1] has startOfPost 0 and preCount
                // 2, so r is bound to NIL.
                if (!(preCount < 0 || startOfPost > positional.size()) && preCount <= startOfPost) {
                    restTypes = positional.subList(preCount, startOfPost);
                } else {
                    restTypes = Collections.emptyList();
                }

                if (!restTypes.isEmpty()) {
                    Binder.bind(state, rest, new ListType(state.getGlobalTable(), UnionType.newUnion(restTypes), restTypes));
                } else {
                    Binder.bind(state, rest, Types.NIL);
                }
            }

            return valueType;
        } else {
            if (rest != null) {
                Binder.bind(state, rest, new ListType(state.getGlobalTable()));
            }

            boolean first = true;
            for (Node node : preAndPost) {
                if (first) {
                    Binder.bind(state, node, valueType);
                    first = false;
                } else {
                    Binder.bind(state, node, Types.NIL);
                }
            }

            return valueType;
        }
    }

    /**
     * The =~ match forms visit both operands for bindings and are typed as integers; a bare regexp
     * match visits only the pattern.
     */
    @Override
    public Type visitMatch2Node(Match2Node iVisited) {
        visitNode(iVisited.getValueNode());
        visitNode(iVisited.getReceiverNode());
        return intType();
    }

    @Override
    public Type visitMatch3Node(Match3Node iVisited) {
        visitNode(iVisited.getValueNode());
        visitNode(iVisited.getReceiverNode());
        return intType();
    }

    @Override
    public Type visitMatchNode(MatchNode iVisited) {
        visitNode(iVisited.getRegexpNode());
        return intType();
    }

    /**
     * The module is found or created, and "self" is bound in its table to the module.
     * lookupOrCreateClass reads that binding to detect nesting inside a module. The body runs in a
     * new inferencer over the module table, and the module type itself is returned rather than
     * CONT.
     */
    @Override
    public Type visitModuleNode(ModuleNode moduleNode) {
        Colon3Node cPath = moduleNode.getCPath();
        ModuleType moduleType = lookupOrCreateModule(cPath);
        moduleType.getTable().insert("self", cPath, moduleType, Binding.Kind.SCOPE);
        new TypeInferencer(moduleType.getTable(), isStatic).visitNode(moduleNode.getBodyNode());
        return moduleType;
    }

    /**
     * Newline wrappers are transparent.
     */
    @Override
    public Type visitNewlineNode(NewlineNode iVisited) {
        return visitNode(iVisited.getNextNode());
    }

    /**
     * next, redo and retry are all typed as nil.
     */
    @Override
    public Type visitNextNode(NextNode nextNode) {
        return Types.NIL;
    }


    @Override
    public Type visitNilNode(NilNode iVisited) {
        return Types.NIL;
    }

    @Override
    public Type visitNthRefNode(NthRefNode iVisited) {
        return Types.STR;
    }

    /**
     * a[i] op= v is rewritten to a.[]=(i, a.[](i) op v) and typed as that attribute assignment;
     * h[:k] += 1 becomes h.[]=(:k, h.[](:k) + 1). The receiver and index nodes sit in two places
     * in the rewrite, so they are visited twice.
     */
    @Override
    public Type visitOpElementAsgnNode(OpElementAsgnNode iVisited) {
        final Node receiverNode = iVisited.getReceiverNode();
        final Node valueNode = iVisited.getValueNode();
        final Node argsNode = iVisited.getArgsNode();
        CallNode bracketsGetCall = new CallNode(iVisited.getPosition(), receiverNode, "[]", valueNode, null);
        CallNode opCall = new CallNode(iVisited.getPosition(), bracketsGetCall, iVisited.getOperatorName(), argsNode, null);
        ArrayNode argArray = new ArrayNode(iVisited.getPosition());
        argArray.add(valueNode);
        argArray.add(opCall);
        AttrAssignNode bracketsAssignCall = new AttrAssignNode(iVisited.getPosition(), receiverNode, "[]=", argArray, false);
        return visitAttrAssignNode(bracketsAssignCall);
    }

    /**
     * obj.x op= v is rewritten to obj.x=(obj.x op v): a reader call with no arguments, the
     * operator call on its result, and the writer named by getVariableNameAsgn. The result is
     * whatever the writer call returns.
     */
    @Override
    public Type visitOpAsgnNode(OpAsgnNode iVisited) {
        final Node receiverNode = iVisited.getReceiverNode();
        final ISourcePosition pos = iVisited.getPosition();
        CallNode readCall = new CallNode(pos, receiverNode, iVisited.getVariableName(), EMPTY_ARGS, null);
        CallNode opCall = new CallNode(pos, readCall, iVisited.getOperatorName(), iVisited.getValueNode(), null);
        CallNode writeCall = new CallNode(pos, receiverNode, iVisited.getVariableNameAsgn(), opCall, null);
        return visitCallNode(writeCall);
    }

    /**
     * ||= and &&= share inferOpAsgnOrAndNode.
     */
    @Override
    public Type visitOpAsgnAndNode(OpAsgnAndNode iVisited) {
        return inferOpAsgnOrAndNode(iVisited);
    }


    /**
     * Foo::Bar op= v is rewritten as a constant declaration whose value is the call lhs.op(rhs). A
     * left side that is not a name node gives UNKNOWN.
     */
    @Override
    public Type visitOpAsgnConstDeclNode(OpAsgnConstDeclNode opAsgnConstDeclNode) {
        final String operator = opAsgnConstDeclNode.getOperator();
        final Node lhs = opAsgnConstDeclNode.getFirstNode();
        final Node rhs = opAsgnConstDeclNode.getSecondNode();

        final CallNode call = new CallNode(opAsgnConstDeclNode.getPosition(), lhs, operator, rhs, null);
        if (lhs instanceof INameNode) {
            return visitConstDeclNode(new ConstDeclNode(opAsgnConstDeclNode.getPosition(), null, (INameNode) lhs, call));
        }
        return Types.UNKNOWN;
    }

    @Override
    public Type visitOpAsgnOrNode(OpAsgnOrNode iVisited) {
        return inferOpAsgnOrAndNode(iVisited);
    }

    @Override
    public Type visitOptArgNode(OptArgNode iVisited) {
        return null;
    }

    /**
     * As with and, both operands are visited and their types unioned.
     */
    @Override
    public Type visitOrNode(OrNode orNode) {
        final Type firstType = visitNode(orNode.getFirstNode());
        final Type secondType = visitNode(orNode.getSecondNode());

        return UnionType.union(firstType, secondType);
    }

    /**
     * BEGIN and END blocks are visited for their bindings and fall through.
     */
    @Override
    public Type visitPreExeNode(PreExeNode iVisited) {
        visitNode(iVisited.getBodyNode());
        return Types.CONT;
    }

    @Override
    public Type visitPostExeNode(PostExeNode iVisited) {
        visitNode(iVisited.getBodyNode());
        return Types.CONT;
    }

    /**
     * Complex and rational literals are both approximated as FLOAT.
     */
    @Override
    public Type visitComplexNode(ComplexNode node) {
        return Types.FLOAT;
    }

    @Override
    public Type visitRationalNode(RationalNode node) {
        return Types.FLOAT;
    }

    /**
     * A bare * with no operand has no value to type.
     */
    @Override
    public Type visitStarNode(StarNode node) {
        return Types.UNKNOWN;
    }

    @Override
    public Type visitRedoNode(RedoNode iVisited) {
        return Types.NIL;
    }

    @Override
    public Type visitRegexpNode(RegexpNode iVisited) {
        return Types.REGEXP;
    }

    /**
     * Required keyword markers are handled by bindParams; reaching one here is only logged.
     */
    @Override
    public Type visitRequiredKeywordArgumentValueNode(RequiredKeywordArgumentValueNode node) {
        LOGGER.debug("Visiting required keyword argument node {} in {}. This should not happen. >_<", node, node.getPosition());
        return Types.UNKNOWN;
    }

    /**
     * The clause's body and any chained rescue clause are unioned; absent nodes are skipped by
     * union.
     */
    @Override
    public Type visitRescueBodyNode(RescueBodyNode iVisited) {
        return union(Arrays.<Node>asList(iVisited.getBodyNode(), iVisited.getOptRescueNode()));
    }

    /**
     * The protected body, the else clause and the rescue clauses are all unioned, starting from
     * UNKNOWN.
     */
    @Override
    public Type visitRescueNode(RescueNode iVisited) {
        List<Node> nodes = Arrays.<Node>asList(iVisited.getBodyNode(), iVisited.getElseNode(), iVisited.getRescueNode());
        return union(nodes);
    }

    @Override
    public Type visitRestArgNode(RestArgNode iVisited) {
        return null;
    }

    @Override
    public Type visitRetryNode(RetryNode iVisited) {
        return Types.NIL;
    }

    /**
     * A return takes its value's type; a bare return yields UNKNOWN through visitNode.
     */
    @Override
    public Type visitReturnNode(ReturnNode iVisited) {
        return visitNode(iVisited.getValueNode());
    }

    @Override
    public Type visitRootNode(RootNode iVisited) {
        return visitNode(iVisited.getBodyNode());
    }

    /**
     * class << self is turned into equivalent singleton method definitions, and only those
     * generated definitions are visited. isStatic is set while they are visited and restored
     * afterwards.
     */
    @Override
    public Type visitSClassNode(SClassNode iVisited) {
        final List<DefsNode> defsNodes = CodeGenerator.sClassNodeToDefsNodes(iVisited);
        boolean wasStatic = isStatic;
        isStatic = true;
        for (DefsNode defsNode : defsNodes) {
            visitDefsNode(defsNode);
        }
        isStatic = wasStatic;
        return Types.CONT;
    }

    /**
     * self resolves through the scope chain to whatever was bound as "self", such as the module
     * bound in visitModuleNode.
     */
    @Override
    public Type visitSelfNode(SelfNode iVisited) {
        String selfName = iVisited.getName();
        return lookup(selfName);
    }

    // TODO: Refactor converting and splitting to be a subclass of ListType.
    @Override
    public Type visitSplatNode(SplatNode iVisited) {
        final Node value = iVisited.getValue();
        Type valueType = visitNode(value);
        if (valueType == null) {
            return Types.UNKNOWN;
        } else if (valueType instanceof ListType) {
            return valueType;
        }
        return new ListType(state.getGlobalTable(), valueType);
    }

    /**
     * String literals are STR.
     */
    @Override
    public Type visitStrNode(StrNode iVisited) {
        return Types.STR;
    }

    /**
     * super works only inside a function state and needs the current function's name, which apply
     * sets. The method with that name is looked up in the parent's supers table, and any failed
     * step logs and returns UNKNOWN.
     */
    @Override
    public Type visitSuperNode(SuperNode iVisited) {
        if (state.stateType != State.StateType.FUNCTION) {
            // TODO: print out surrounding AST nodes like class name?
            LOGGER.trace("super invoked in a non-function scope");
            return Types.UNKNOWN;
        }
        Option<String> functionName = state.getFunctionName();
        if (functionName.isEmpty()) {
            LOGGER.trace("Couldn't find current function's name");
            return Types.UNKNOWN;
        }
        if (state.getParent() == null || state.getParent().supers == null) {
            LOGGER.trace("Unable to get parent or supers.");
            return Types.UNKNOWN;
        }

        Type superType = state.getParent().supers.lookupAttrType(functionName.get());
        if (superType == null) {
            LOGGER.trace("Unable to get super's type");
            return Types.UNKNOWN;
        }

        // Only a FunType can be applied; any other binding found under the method's name stops
        // here.
        if (!(superType instanceof FunType)) {
            LOGGER.trace("super is not a function");
            return Types.UNKNOWN;
        }

        Option<Type> iterType = Options.none();
        Node iterNode = iVisited.getIterNode();
        if (iterNode != null) {
            iterType = Options.of(visitNode(iterNode));
        }

        // super with no argument list is applied with the shared empty arguments.
        Node argsNode = iVisited.getArgsNode();
        if (argsNode == null) {
            argsNode = EMPTY_ARGS;
        }

        return apply((FunType) superType, argsNode, iterType);
    }


    /**
     * A single-value wrapper takes its inner value's type.
     */
    @Override
    public Type visitSValueNode(SValueNode iVisited) {
        return visitNode(iVisited.getValue());
    }

    /**
     * Symbol literals are typed as SYMBOL.
     */
    @Override
    public Type visitSymbolNode(SymbolNode iVisited) {
        return Types.SYMBOL;
    }

    @Override
    public Type visitSyntaxNode(SyntaxNode iVisited) {
        return Types.UNKNOWN;
    }

    @Override
    public Type visitTrueNode(TrueNode iVisited) {
        return Types.TRUE;
    }

    /**
     * undef removes nothing from the tables and falls through.
     */
    @Override
    public Type visitUndefNode(UndefNode iVisited) {
        return Types.CONT;
    }

    /**
     * Loop condition and body are visited once in the current state, so assignments inside the
     * loop persist after it; the loop itself is always nil.
     */
    @Override
    public Type visitUntilNode(UntilNode untilNode) {
        visitNode(untilNode.getConditionNode());
        Node bodyNode = untilNode.getBodyNode();
        if (bodyNode != null) {
            visitNode(bodyNode);
        }
        return Types.NIL;
    }

    /**
     * Each binding of the old global is copied into a new Binding with the same type and kind
     * under the new qualified name and stored in the global table. With no bindings for the old
     * name nothing is copied.
     */
    @Override
    public Type visitVAliasNode(VAliasNode iVisited) {
        final String oldName = iVisited.getOldName();
        final String newName = iVisited.getNewName();
        List<Binding> bindings = state.lookup(oldName);
        if (bindings != null) {
            for (Binding oldBinding : bindings) {
                Binding b = new Binding(iVisited, oldBinding.type, oldBinding.kind);
                b.setQname(newName);
                state.getGlobalTable().update(newName, b);
            }
        }
        return Types.NIL;
    }

    /**
     * A bare identifier that is not a local is treated as a call with no arguments and no block.
     */
    @Override
    public Type visitVCallNode(VCallNode iVisited) {
        return inferFunctionCall(iVisited.getName(), EMPTY_ARGS, Options.<Node>none());
    }

    /**
     * Only the when body is typed; its test expressions are not visited.
     */
    @Override
    public Type visitWhenNode(WhenNode whenNode) {
        return visitNode(whenNode.getBodyNode());
    }

    @Override
    public Type visitWhileNode(WhileNode whileNode) {
        visitNode(whileNode.getConditionNode());
        Node bodyNode = whileNode.getBodyNode();
        if (bodyNode != null) {
            visitNode(bodyNode);
        }
        return Types.NIL;
    }

    @Override
    public Type visitXStrNode(XStrNode iVisited) {
        return Types.STR;
    }

    /**
     * yield becomes blockParam.call(args), using the block parameter name recorded by
     * bindParamsAndBlockParam. Without a block, yield types as UNKNOWN.
     */
    @Override
    public Type visitYieldNode(YieldNode iVisited) {
        //TODO: bind params
        if (state.blockGiven()) {
            String blockParameterName = state.getBlockParameterName();
            CallNode call = CodeGenerator.generateCallToLocalReceiverNode(blockParameterName, "call", iVisited.getArgsNode(), null, iVisited.getPosition());
            return visitCallNode(call);
        } else {
            LOGGER.trace("Block not given. Node: {}, Path: {}", iVisited, state.path);
            return Types.UNKNOWN;
        }
    }

    /**
     * An empty array literal is an empty list.
     */
    @Override
    public Type visitZArrayNode(ZArrayNode iVisited) {
        return new ListType(state.getGlobalTable());
    }

    /**
     * Implicit super is typed as super with empty arguments, keeping the block.
     */
    @Override
    public Type visitZSuperNode(ZSuperNode iVisited) {
        SuperNode superNode = new SuperNode(iVisited.getPosition(), EMPTY_ARGS, iVisited.getIterNode());
        return visitSuperNode(superNode);
    }

    /**
     * Every node kind that can appear must have its own visit method; anything that falls through
     * to here throws.
     */
    @Override
    protected Type defaultVisit(Node node) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setState(State state) {
        this.state = state;
    }


    /**
     * Drains the global queue of methods never reached by a call and applies each with empty
     * arguments, so pre parameters bind to UNKNOWN and optional ones to their defaults. Applying a
     * body can queue further definitions, so the loop runs until the queue is empty.
     */
    @Override
    public void finish() {
        final Queue<FunType> uncalledMethods = state.getGlobalTable().getUncalledMethods();
        final EmptyArgsNode emptyArgsNode = new EmptyArgsNode();
        while (!uncalledMethods.isEmpty()) {
            final FunType funType = uncalledMethods.remove();
            apply(funType, emptyArgsNode, Options.none());
        }
    }

    /**
     * The lookup depends on the receiver. A class or module receiver searches its own attributes
     * tagged "class", where def self.m puts them. An instance searches its class's attributes. Any
     * other type uses a plain lookup in its own table.
     */
    private Type callMethod(Type receiverType, String methodName, Node argsNode, Option<Type> iterType) {
        List<Binding> bindings;
        boolean isStaticMethod = receiverType instanceof ClassType || receiverType instanceof ModuleType;
        if (isStaticMethod) {
            bindings = receiverType.getTable().lookupAttrTagged(methodName, "class");
        } else if (receiverType instanceof InstanceType) {
            bindings = ((InstanceType) receiverType).getClassType().getTable().lookupAttr(methodName);
        } else {
            bindings = receiverType.getTable().lookup(methodName);
        }

        if (bindings == null) {
            return Types.UNKNOWN;
        }

        // Self is set on each candidate FunType before apply, which clears it again when the call
        // finishes.
        for (Binding binding : bindings) {
            if (binding.type instanceof FunType) {
                ((FunType) binding.type).setSelfType(receiverType);
            }
        }

        // Several bindings that do not collapse to one FunType give UNKNOWN instead of being
        // applied.
        Type instanceMethodType = State.makeUnion(bindings);
        if (!(instanceMethodType instanceof FunType)) {
            LOGGER.trace("Method {}.{} is not a FunType", receiverType, methodName);
            return Types.UNKNOWN;
        }

        return apply((FunType) instanceMethodType, argsNode, iterType);
    }

    /**
     * For x ||= v the first node reads x and the second assigns x. The read type and the value
     * type are unioned and x is rebound to that union, so with x an int, x ||= "s" leaves x as int
     * or STR.
     */
    @NotNull
    private Type inferOpAsgnOrAndNode(BinaryOperatorNode iVisited) {
        final Type lhsType = visitNode(iVisited.getFirstNode());

        final AssignableNode secondNode = (AssignableNode) iVisited.getSecondNode();
        final Type valueType = visitNode(secondNode.getValueNode());
        final Type unifiedType = UnionType.newUnion(Arrays.asList(lhsType, valueType));
        Binder.bind(state, secondNode, unifiedType);

        return unifiedType;
    }

    /**
     * A null child yields UNKNOWN, so optional parts such as a missing else or receiver need no
     * separate check.
     */
    private Type visitNode(Node node) {
        if (node != null) {
            return node.accept(this);
        } else {
            return Types.UNKNOWN;
        }
    }

    /**
     * Applies a function to one call's arguments by re-inferring its body with those argument
     * types. A function without a definition node returns its stored return type directly.
     * Otherwise a fresh FUNCTION state is built over the function's environment, and the
     * function's path becomes the call's identity.
     */
    public Type apply(@NotNull FunType func, Node argsNode, Option<Type> iterType) {
//      trying to apply a builtIn function
        if (func.getMethodDefNode() == null) {
            return func.getReturnType();
        }
        final State globalTable = func.getTable().getGlobalTable();
        State functionStateTable = new State(func.getEnv(), State.StateType.FUNCTION);
        if (!func.getTable().path.isEmpty()) {
            functionStateTable.path = func.getTable().path;
        }
        String methodQualifiedName = functionStateTable.path;

        // The path serves as the call-stack key. A call already on the stack, whether direct or
        // mutual recursion, returns UNKNOWN at once, so def f(n) f(n - 1) end applied once infers
        // the inner f call as UNKNOWN.
        if (globalTable.inCallStack(methodQualifiedName)) {
            func.setSelfType(null);
            // Avoid calling the same function again.
            return Types.UNKNOWN;
        }
        // The function name is recorded so visitSuperNode can find the overridden method.
        functionStateTable.setFunctionName(func.getMethodDefNode().getName());
        globalTable.pushCallStack(methodQualifiedName);
        final Type fromType = bindParamsAndBlockParam(functionStateTable, func.getMethodDefNode().getArgsNode(), argsNode, iterType);
        // The body runs in a static inferencer over the function state, so receiverless calls
        // inside it resolve through "class"-tagged lookups.
        TypeInferencer typeInferencer = new TypeInferencer(functionStateTable, true);
        Type toType = typeInferencer.visitNode(func.getMethodDefNode().getBodyNode());
        // Popping before recording keeps the stack balanced for later calls. Each call adds one
        // mapping from the argument tuple to the result, so calling id with int and then with STR
        // records two mappings.
        globalTable.popCallStack(methodQualifiedName);
        func.addMapping(fromType, toType);

        func.setSelfType(null);

        // A function that has been applied is dropped from the uncalled queue so finish does not
        // infer it again.
        globalTable.getUncalledMethods().remove(func);
        return toType;
    }

    /**
     * A plain lookup is made first and replaced by a "class"-tagged lookup in static mode. The
     * block is typed only after the name has resolved to a FunType, so a call that fails to
     * resolve leaves its block unvisited.
     */
    private Type inferFunctionCall(String functionName, Node argsNode, Option<Node> iterNode) {
        List<Binding> functionBinding = state.lookup(functionName);
        if (isStatic) {
            functionBinding = state.lookupTagged(functionName, "class");
        }
        if (functionBinding == null) {
            return Types.UNKNOWN;
        }

        Type funType = State.makeUnion(functionBinding);
        if (!(funType instanceof FunType)) {
            return Types.UNKNOWN;
        }
        Option<Type> iterType = iterNode.isDefined() ? Options.of(visitNode(iterNode.get())) : Options.<Type>none();
        return apply((FunType) funType, argsNode, iterType);
    }

    /**
     * Iterate over children nodes of a functionCallNode and collect the names of symbol and string arguments.
     *
     * @param functionCallNode FCallNode to extract values from
     * @return Values of the argument nodes as list of Strings
     */
    private static List<String> argumentValues(FCallNode functionCallNode) {
        // Arguments other than symbols and strings are skipped: attr_reader :a, "b", x gives ["a",
        // "b"].
        ArrayList<String> values = new ArrayList<>();
        for (Node node : functionCallNode.getArgsNode().childNodes()) {
            if (node instanceof SymbolNode || node instanceof StrNode) {
                String value = valueOf(node);
                values.add(value);
            }
        }
        return values;
    }

    /**
     * Gives a symbol's name or a string's text, and null for anything else; both callers check the
     * node kind first.
     */
    private static String valueOf(Node node) {
        String value;
        if (node instanceof SymbolNode) {
            //TODO: make our SymbolNode better
            value = ((SymbolNode) node).getName();
        } else if (node instanceof StrNode) {
            value = ((StrNode) node).getValue().toString();
        } else {
            value = null;
        }
        return value;
    }

    /**
     * binds param types with the function's formal parameter.
     * <p/>
     * At the moment, doesn't support non-(reg|kw) post arguments, multi assignment
     * before the rest argument.
     * <p/>
     * Keyword arguments must be specified as an assignment with some value in the
     * last slot to which the hash type will be bound.
     *
     * @param functionStateTable State in which the function's body is executed
     * @param formalArgs         Formal parameters of the function
     * @param suppliedArgs       Parameters that are provided by the caller
     * @param iterType           Type of the block passed to the function, if any
     * @return a TupleType of all the arguments
     */
    private Type bindParamsAndBlockParam(State functionStateTable, ArgsNode formalArgs, Node suppliedArgs, Option<Type> iterType) {
        // Positional and keyword parameters are bound first. A given block is then bound either to
        // the method's &param or, when there is none, to a fresh lambda name, so yield can still
        // find it through the recorded block parameter name. The block's type is appended last to
        // the argument tuple.
        TupleType fromType = bindParams(functionStateTable, formalArgs, suppliedArgs);

        // Bind block type TODO: What if it's false? or UNKNOWN?
        final boolean blockGiven = iterType.isDefined();
        if (blockGiven) {
            BlockArgNode blockArgument = formalArgs.getBlock();
            final Type type = iterType.get();
            String name;
            if (blockArgument != null) {
                Binder.bind(functionStateTable, blockArgument, type, Binding.Kind.PARAMETER);
                name = blockArgument.getName();
            } else {
                name = functionStateTable.freshLambdaName();
                Binder.bind(functionStateTable, new BlockArgNode(formalArgs.getPosition(), 0, name), type, Binding.Kind.PARAMETER);
            }
            functionStateTable.setBlockParameterName(name);
            fromType.add(type);
        }
        return fromType;
    }

    /**
     * Supplied arguments are flattened and consumed left to right by one iterator in this order:
     * pre, optional, then post or rest, then keywords. Argument expressions are typed by this
     * inferencer in the caller's state, while default values go through funcInferencer in the
     * function's state, where earlier parameters are already bound.
     */
    private TupleType bindParams(State functionStateTable, ArgsNode formalArgs, Node suppliedArgs) {
        TupleType fromType = new TupleType();
        Node[] pre = formalArgs.getPre().children();
        Node[] opt = formalArgs.getOptArgs().children();
        Node[] post = formalArgs.getPost().children();
        Node[] keywords = formalArgs.getKeywords().children();
        ArgumentNode restArgNode = formalArgs.getRestArgNode();
        // TODO: optimize this for the common case of a list node
        List<Node> suppliedArgsList = suppliedArgs.accept(ArgsFlattener.INSTANCE);
        Iterator<Node> iterator = suppliedArgsList.iterator();
        for (Node node : pre) {
            // A missing pre argument is bound to UNKNOWN so the tuple still has one entry per
            // parameter.
            final Type type = iterator.hasNext() ? visitNode(iterator.next()) : Types.UNKNOWN;
            Binder.bind(functionStateTable, node, type, Binding.Kind.PARAMETER);
            fromType.add(type);
        }
        TypeInferencer funcInferencer = new TypeInferencer(functionStateTable, true);
        for (Node node : opt) {
            final Type type;
            // A supplied optional argument wins; otherwise an OptArgNode's default value is typed
            // in the function's state.
            if (iterator.hasNext()) {
                type = visitNode(iterator.next());
            } else if (node instanceof OptArgNode) {
                type = ((OptArgNode) node).getValue().accept(funcInferencer);
            } else {
                type = Types.UNKNOWN;
            }
            Binder.bind(functionStateTable, node, type, Binding.Kind.PARAMETER);
            fromType.add(type);
        }
        // TODO: understand exactly what this does and extract this logic above

        if (restArgNode == null) {
            // Linear binding
            for (Node node : post) {
                final Type type;
                if (iterator.hasNext()) {
                    type = visitNode(iterator.next());
                } else {
                    type = Types.UNKNOWN;
                }
                Binder.bind(functionStateTable, node, type, Binding.Kind.PARAMETER);
                fromType.add(type);
            }
        } else {
            // With a rest parameter, post parameters are taken from the end of the supplied list.
            // Example: def f(a, *r, z) called as f(1, "s", 2.0, :k) has size 4 and startOfPost 3,
            // so z is SYMBOL; startOfRest is 1, so r is a list of STR and FLOAT, and the tuple is
            // [int, that list, SYMBOL].
            int postArgCount = post.length;
            int startOfPost = suppliedArgsList.size() - postArgCount;
            List<Type> postTypes = new ArrayList<>();
            // Fewer supplied arguments than post parameters, as with f(1) against def f(a, *r, y,
            // z), gives startOfPost -1, and every post parameter becomes UNKNOWN.
            if (startOfPost < 0) {
                // Bind everything to UNKNOWN
                for (Node node : post) {
                    Binder.bind(functionStateTable, node, Types.UNKNOWN, Binding.Kind.PARAMETER);
                    postTypes.add(Types.UNKNOWN);
                }
            } else {
                final ListIterator<Node> suppliedPost = suppliedArgsList.listIterator(startOfPost);
                for (Node node : post) {
                    final Type type;
                    if (suppliedPost.hasNext()) {
                        type = visitNode(suppliedPost.next());
                    } else {
                        // This shouldn't happen. Right?
                        type = Types.UNKNOWN;
                    }
                    Binder.bind(functionStateTable, node, type, Binding.Kind.PARAMETER);
                    postTypes.add(type);
                }
            }

            // Extract rest arguments
            int startOfRest = pre.length + opt.length;
            List<Node> rest;
            // The rest slice exists only when it fits between the pre/optional prefix and the post
            // suffix. def f(a, b, *r, z) called as f(1, 2) gives startOfRest 2 and startOfPost 1,
            // so r is bound to a list built from an empty union.
            if (startOfRest <= startOfPost && startOfPost <= suppliedArgsList.size()) {
                rest = suppliedArgsList.subList(startOfRest, startOfPost);
            } else {
                rest = Collections.emptyList();
            }

            List<Type> restTypes = new ArrayList<>();
            for (Node node : rest) {
                restTypes.add(visitNode(node));
            }

            Type restType = new ListType(state.getGlobalTable(), UnionType.newUnion(restTypes));
            Binder.bind(functionStateTable, restArgNode, restType, Binding.Kind.PARAMETER);

            // In this branch the tuple order is pre, optional, rest, then post.
            fromType.add(restType);
            for (Type postType : postTypes) {
                fromType.add(postType);
            }
        }

        // Handle keyword arguments.
        Node nextArg = iterator.hasNext() ? iterator.next() : null;
        boolean keywordArgSupplied = nextArg instanceof HashNode;
        for (Node keyword : keywords) {
            if (keyword instanceof KeywordArgNode) {
                KeywordArgNode keywordArgNode = (KeywordArgNode) keyword;
                AssignableNode assignable = keywordArgNode.getAssignable();
                Type keywordType;
                if (keywordArgSupplied) {
                    Type argType = visitNode(nextArg);
                    if (argType instanceof HashType) {
                        HashType hash = (HashType) argType;
                        // FIXME: Should implicit keyword arguments be seen as symbolic?
                        keywordType = hash.getValueType();
                    } else {
                        keywordType = argType;
                    }
                } else {
                    // Without a supplied hash, a required keyword becomes UNKNOWN. An optional
                    // keyword's assignable node is visited in the function's state, which types
                    // its default value.
                    Node valueNode = assignable.getValueNode();
                    if (valueNode instanceof RequiredKeywordArgumentValueNode) {
                        // Required keyword argument
                        LOGGER.trace("Required keyword argument {} not supplied at {}", valueNode, valueNode.getPosition());
                        keywordType = Types.UNKNOWN;
                    } else {
                        keywordType = assignable.accept(funcInferencer);
                    }
                }
                Binder.bind(functionStateTable, assignable, keywordType, Binding.Kind.PARAMETER);
                fromType.add(keywordType);
            }
        }
        return fromType;
    }

    /**
     * Folds the node types into one union starting from UNKNOWN and skips null nodes, so an empty
     * collection gives UNKNOWN.
     */
    @NotNull
    private Type union(Collection<Node> nodes) {
        Type result = Types.UNKNOWN;
        for (Node node : nodes) {
            if (node != null) {
                Type type = visitNode(node);
                result = UnionType.union(result, type);
            }
        }
        return result;
    }

    /**
     * Chooses the state that owns the class, then finds or creates it there. For A::B::C the left
     * part is resolved, and a left part that is neither a class nor a module is created as a
     * module. Otherwise a class written directly inside a class or module body belongs to that
     * body's table, found through its "self" binding.
     */
    private ClassType lookupOrCreateClass(ClassNode classNode) {
        Colon3Node colon3Node = classNode.getCPath();

        State parentState = state;
        boolean stateTableChanged = false;

        // Class name like FirstLevel::SecondLevel::ClassName
        if (colon3Node instanceof Colon2Node) {
            Colon2Node colon2Node = (Colon2Node) colon3Node;
            Node leftNode = colon2Node.getLeftNode();
            if (leftNode != null) {
                Type type = visitNode(leftNode);
                if (type instanceof ModuleType || type instanceof ClassType) {
                    // If the class path is described with module names and other classes, copy
                    // the class definition into an immediate parent.
                    // FIXME: This should set the leftmost parent as the parent state table, which
                    //        is not supported by type.getTable()
                    parentState = type.getTable();
                } else {
                    ModuleType moduleType = lookupOrCreateModule(leftNode);
                    parentState = moduleType.getTable();
                }
                stateTableChanged = true;
            }
        }

        // TODO: investigate how and if this differs from module node
        if (!stateTableChanged) {
            // Inner class within class and module nodes
            State selfTable = state.lookupLocalType("self").getTable();
            State.StateType stateType = selfTable.getStateType();
            if (stateType == State.StateType.MODULE || stateType == State.StateType.CLASS) {
                parentState = selfTable;
                stateTableChanged = true;
            }
        }

        // Local-only lookup is used when the owner was changed, so a same-named class elsewhere in
        // the scope chain is not picked up.
        boolean shouldLookupLocal = stateTableChanged;
        Type existing = colon3Node.accept(new TypeInferencer(parentState, false, shouldLookupLocal));
        // A module of the same name is promoted to a class: its binding in its parent is replaced
        // with a new ClassType, which takes over the module's table contents and path.
        if (existing instanceof ModuleType) {
            ModuleType module = (ModuleType) existing;
            State parent = module.getTable().getParent();
            ClassType classType = new ClassType(module.getName(), parent);
            if (parent != null) {
                parent.table.remove(module.getName());
                parent.insert(classType.getName(), classNode, classType, Binding.Kind.CLASS);
            }
            State classTable = classType.getTable();
            classTable.table = module.getTable().table;
            classTable.setPath(module.getTable().path);
            return classType;
        } else if (existing instanceof ClassType && !inParentChain(parentState, existing.getTable())) {
            return (ClassType) existing;
        } else {
            // Class does not exist
            String name = colon3Node.getLexicalName();
            ClassType classType = new ClassType(name, parentState);
            parentState.insert(name, classNode, classType, Binding.Kind.CLASS);
            return classType;
        }
    }

    /**
     * Reuses an existing module, otherwise creates one named after the constant; a node of any
     * other kind gets a fixed placeholder name. For X::Y the parent is X's table when X is a
     * class, otherwise X is created as a module recursively, so module X::Y::Z creates X, then Y,
     * then Z.
     */
    private ModuleType lookupOrCreateModule(Node node) {
        ModuleType existingModule = lookupModule(node);
        if (existingModule != null) return existingModule;

        String name;

        if (node instanceof Colon3Node) {
            name = ((Colon3Node) node).getLexicalName();
        } else if (node instanceof ConstNode) {
            name = ((ConstNode) node).getLexicalName();
        } else {
            name = "RubySonarUnknown";
        }


        State parent;
        if (node instanceof Colon2Node) {
            Colon2Node colon2Node = (Colon2Node) node;
            Node leftNode = colon2Node.getLeftNode();
            if (leftNode != null) {
                ClassType classType = lookupClass(leftNode);
                if (classType != null) {
                    parent = classType.getTable();
                } else {
                    parent = lookupOrCreateModule(leftNode).getTable();
                }
            } else {
                parent = state;
            }
        } else {
            parent = state;
        }

        // The module records the source file of its defining node and is inserted into its parent
        // with MODULE kind.
        String file = node.getPosition().getFile();
        ModuleType moduleType = new ModuleType(name, file, parent);
        parent.insert(name, node, moduleType, Binding.Kind.MODULE);
        return moduleType;
    }

    /**
     * Resolves the node with local-only lookup from the current state and accepts a class only if
     * its table is not the current state or one of its ancestors; lookupModule applies the same
     * rule to modules.
     */
    @Nullable
    private ClassType lookupClass(Node node) {
        Type existing = node.accept(new TypeInferencer(state, isStatic, true));
        if (existing instanceof ClassType && !inParentChain(state, existing.getTable())) {
            return (ClassType) existing;
        } else {
            // Class does not exist
            return null;
        }
    }

    @Nullable
    private ModuleType lookupModule(Node node) {
        Type existing = node.accept(new TypeInferencer(state, isStatic, true));
        if (existing instanceof ModuleType && !inParentChain(state, existing.getTable())) {
            return (ModuleType) existing;
        } else {
            // Module does not exist
            return null;
        }
    }

    /**
     * Walks parent links from start up to, but not including, the global table and reports whether
     * the given state is met on the way. A missing parent or reaching the global table gives
     * false, so the global table itself never counts.
     */
    private boolean inParentChain(@NotNull State start, @NotNull State state) {
        State current = start;
        State global = current.getGlobalTable();
        while (current != global) {
            if (current == state) {
                return true;
            }
            if (current.getParent() == null) {
                return false;
            }
            current = current.getParent();

        }
        return false;
    }


    /**
     * Each integer literal gets a fresh IntType tied to the global table.
     */
    private IntType intType() {
        return new IntType(state.getGlobalTable());
    }

    /**
     * An empty element list gives a plain empty list. Otherwise each element's type becomes one
     * positional entry of the built list.
     */
    private Type createListType(List<Node> elements) {

        if (elements.isEmpty()) {
            return new ListType(state.getGlobalTable());
        }

        ListType.ListTypeBuilder builder = ListType.builder();
        for (Node element : elements) {
            builder.addElementType(visitNode(element));
        }

        builder.withGlobalTable(state.getGlobalTable());
        return builder.build();

    }

    /**
     * Local mode searches only the current table; chained mode searches through enclosing scopes.
     * lookupTagged does the same for tagged names.
     */
    private Type lookup(String name) {
        if (shouldLookupLocal) {
            return state.lookupLocalType(name);
        } else {
            return state.lookupType(name);
        }
    }

    private Type lookupTagged(String name, String tag) {
        if (shouldLookupLocal) {
            return state.lookupLocalTypeTagged(name, tag);
        } else {
            return state.lookupTypeTagged(name, tag);
        }
    }
}

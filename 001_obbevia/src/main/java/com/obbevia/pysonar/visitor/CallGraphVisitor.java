package com.obbevia.pysonar.visitor;

import com.google.common.base.Joiner;
import com.obbevia.methods.CallSite;
import com.obbevia.methods.MethodInfo;
import com.obbevia.pysonar.Analyzer;
import com.obbevia.pysonar.Binding;
import com.obbevia.pysonar.ast.Alias;
import com.obbevia.pysonar.ast.Assert;
import com.obbevia.pysonar.ast.Assign;
import com.obbevia.pysonar.ast.Attribute;
import com.obbevia.pysonar.ast.Await;
import com.obbevia.pysonar.ast.BinOp;
import com.obbevia.pysonar.ast.Block;
import com.obbevia.pysonar.ast.Break;
import com.obbevia.pysonar.ast.Bytes;
import com.obbevia.pysonar.ast.Call;
import com.obbevia.pysonar.ast.ClassDef;
import com.obbevia.pysonar.ast.Comprehension;
import com.obbevia.pysonar.ast.Continue;
import com.obbevia.pysonar.ast.Delete;
import com.obbevia.pysonar.ast.Dict;
import com.obbevia.pysonar.ast.DictComp;
import com.obbevia.pysonar.ast.Dummy;
import com.obbevia.pysonar.ast.Ellipsis;
import com.obbevia.pysonar.ast.Exec;
import com.obbevia.pysonar.ast.Expr;
import com.obbevia.pysonar.ast.ExtSlice;
import com.obbevia.pysonar.ast.For;
import com.obbevia.pysonar.ast.FunctionDef;
import com.obbevia.pysonar.ast.GeneratorExp;
import com.obbevia.pysonar.ast.Global;
import com.obbevia.pysonar.ast.Handler;
import com.obbevia.pysonar.ast.If;
import com.obbevia.pysonar.ast.IfExp;
import com.obbevia.pysonar.ast.Import;
import com.obbevia.pysonar.ast.ImportFrom;
import com.obbevia.pysonar.ast.Index;
import com.obbevia.pysonar.ast.Keyword;
import com.obbevia.pysonar.ast.ListComp;
import com.obbevia.pysonar.ast.Module;
import com.obbevia.pysonar.ast.Name;
import com.obbevia.pysonar.ast.Node;
import com.obbevia.pysonar.ast.Pass;
import com.obbevia.pysonar.ast.Print;
import com.obbevia.pysonar.ast.PyComplex;
import com.obbevia.pysonar.ast.PyFloat;
import com.obbevia.pysonar.ast.PyInt;
import com.obbevia.pysonar.ast.PyList;
import com.obbevia.pysonar.ast.PySet;
import com.obbevia.pysonar.ast.Raise;
import com.obbevia.pysonar.ast.Repr;
import com.obbevia.pysonar.ast.Return;
import com.obbevia.pysonar.ast.SetComp;
import com.obbevia.pysonar.ast.Slice;
import com.obbevia.pysonar.ast.Starred;
import com.obbevia.pysonar.ast.Str;
import com.obbevia.pysonar.ast.Subscript;
import com.obbevia.pysonar.ast.Try;
import com.obbevia.pysonar.ast.Tuple;
import com.obbevia.pysonar.ast.UnaryOp;
import com.obbevia.pysonar.ast.Unsupported;
import com.obbevia.pysonar.ast.Url;
import com.obbevia.pysonar.ast.While;
import com.obbevia.pysonar.ast.With;
import com.obbevia.pysonar.ast.Withitem;
import com.obbevia.pysonar.ast.Yield;
import com.obbevia.pysonar.ast.YieldFrom;
import com.obbevia.pysonar.types.ClassType;
import com.obbevia.pysonar.types.FunType;
import com.obbevia.pysonar.types.Type;
import com.obbevia.pysonar.types.UnionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks a Python AST and records, for each call expression, a call site from the enclosing
 * function to every method the analyzer's bindings resolve the callee to. Every function and class
 * seen along the way is also collected as a MethodInfo.
 */
public class CallGraphVisitor extends Visitor1 {

    // Keep a stack of classes so we can extract their fully-qualified name
    private Stack<String> classes = new Stack<>();
    // Keep track of the current module so we can extract its qualified name.
    private String module = null;
    // Keep a stack of functions so that we can determine the calling function.
    private Stack<FunctionDef> functions = new Stack<>();

    private final Analyzer analyzer;

    // Results are stored in a final Set of MethodInfo.
    private final Set<MethodInfo> methods;

    public CallGraphVisitor(Analyzer analyzer) {
        super();
        this.analyzer = analyzer;
        this.methods = new HashSet<>();
    }

    // No code that would generate a function call
    @Override public void visit(Alias node) {}

    @Override
    public void visit(Assert node) {
        // Recurse into children expressions
        visit(node.msg);
        visit(node.test);
    }

    /**
     * Targets are skipped, so a call inside a target such as a[f()] = x records no call site.
     */
    @Override
    public void visit(Assign node) {
        // Ignore targets
        // Recurse into children expressions
        visit(node.value);
    }

    /**
     * The attribute name needs no visit here. When it is called, bindingsFromNode resolves it from
     * the Call node.
     */
    @Override
    public void visit(Attribute node) {
        // Recurse into children expressions
        visit(node.target);
        // Ignore attributename, since that is basically a variable name
    }

    @Override
    public void visit(Await node) {
        // Recurse into children expressions
        visit(node.value);
    }

    @Override
    public void visit(BinOp node) {
        // Recurse into children expressions
        visit(node.left);
        visit(node.right);
        Type type = analyzer.state.getOverriddenOperatorTypes().get(node);
        final boolean isOverriden = type != null;
    }

    @Override
    public void visit(Block node) {
        // Recurse into children expressions
        visit(node.seq);
    }

    @Override public void visit(Break node) {}
    @Override public void visit(Bytes node) {}

    /**
     * The caller is the innermost enclosing function. Code directly in a class body is charged to
     * that class's __init__, and module-level code gets a MethodInfo with null class and method
     * names.
     */
    @Override
    public void visit(Call node) {
        // Recurse into children expressions
        visit(node.func);
        visit(node.args);
        // Extract the line number to supply to the CallSite.
        final int lineNumber = node.lineNumber;
        // Extract the caller. If there are no functions on the stack, use the default constructor of the classes on the stack.
        final MethodInfo caller = functions.isEmpty() && !classes.isEmpty() ? defaultConstructor() : methodFromFunctionDef(currentFunction());
        // Extract the callee/
        final List<Binding> bindings = bindingsFromNode(node.func);
        // A callee whose type is a union yields one entry per member, and an unresolved callee
        // yields none.
        final List<MethodInfo> callees = bindingsToMethodInfos(bindings);
        // Convert the Path to a String format relative to the project dir.
        final String fileName = analyzer.projectDir.relativize(node.getFile()).toString();
        // Record a call site for each callee
        for (MethodInfo callee : callees) {
            // Func and args were visited first, so a call nested in an argument, as in f(g()), is
            // recorded before this one, with the same caller. With no resolved callees this call
            // records nothing.
            analyzer.state.addCallSite(new CallSite(caller,callee,fileName,lineNumber));
        }
    }

    @Override
    public void visit(ClassDef node) {
        if (node != null) {
            // Register the default constructor of the class.
            classes.push(node.name.id);
            // The class is pushed before this, so the name includes every enclosing class, e.g.
            // Outer.Inner. An __init__ is registered whether or not the body defines one.
            methods.add(defaultConstructor());
            visit(node.body);
            // Popped after the body so that sibling definitions are not qualified with this class.
            classes.pop();
        }
    }

    @Override
    public void visit(Comprehension node) {
        // Recurse into children expressions
        visit(node.target);
        visit(node.iter);
        visit(node.ifs);
    }

    @Override public void visit(Continue node) {}
    @Override
    public void visit(Delete node) {
        // Recurse into children expressions
        visit(node.targets);
    }

    @Override
    public void visit(Dict node) {
        // Recurse into children expressions
        visit(node.keys);
        visit(node.values);
    }

    @Override
    public void visit(DictComp node) {
        // Recurse into children expressions
        visit(node.key);
        visit(node.value);
        visit(node.generators);
    }

    @Override public void visit(Dummy node) {}
    @Override public void visit(Ellipsis node) {}
    @Override public void visit(Exec node) {}

    @Override
    public void visit(Expr node) {
        // Recurse into children expressions
        visit(node.value);
    }

    @Override
    public void visit(ExtSlice node) {
        // Recurse into children expressions
        visit(node.dims);
    }

    @Override
    public void visit(For node) {
        // Recurse into children expressions
        visit(node.iter);
        visit(node.target);
        visit(node.body);
        if (node.orelse != null) {
            visit(node.orelse);
        }
    }

    /**
     * Defaults are visited before the push, so calls in them are charged to the enclosing scope
     * rather than to this function.
     */
    @Override
    public void visit(FunctionDef node) {
        // Default values are evaluated at the definition site
        visit(node.defaults);

        // The class part comes only from the class stack, so a function nested in another function
        // is named as if it sat directly in the class or module.
        final MethodInfo methodInfo = methodFromFunctionDef(node);
        methods.add(methodInfo);

        // While on the stack this function is the caller for every call in its body, until a
        // nested function is pushed over it.
        functions.push(node);
        visit(node.body);
        functions.pop();
    }

    @Override
    public void visit(GeneratorExp node) {
        // Recurse into children expressions
        visit(node.generators);
        visit(node.elt);
    }

    @Override public void visit(Global node) {}

    @Override
    public void visit(Handler node) {
        // Recurse into children expressions
        visit(node.exceptions);
        visit(node.binder);
        visit(node.body);
    }

    @Override
    public void visit(If node) {
        // Recurse into children expressions
        visit(node.test);
        visit(node.body);
        if (node.orelse != null) {
            visit(node.orelse);
        }
    }

    @Override
    public void visit(IfExp node) {
        // Recurse into children expressions
        visit(node.test);
        visit(node.body);
        if (node.orelse != null) {
            visit(node.orelse);
        }
    }

    @Override public void visit(Import node) {}
    @Override public void visit(ImportFrom node) {}

    @Override
    public void visit(Index node) {
        // Recurse into children expressions
        visit(node.value);
    }

    @Override
    public void visit(Keyword node) {
        // Recurse into children expressions
        visit(node.value);
    }

    @Override
    public void visit(ListComp node) {
        // Recurse into children expressions
        visit(node.elt);
        visit(node.generators);
    }

    @Override
    public void visit(Module node) {
        if (node.body != null) {
            // Set only for a module with a body. The qualified name is made relative to the
            // project directory, as in Utils.relativizeQname.
            module = Utils.relativizeQname(analyzer.projectDir, Utils.moduleQname(node.getFile()));
            visit(node.body);
        }
    }

    /**
     * A bare name makes no call. Names are resolved only as the func of a Call.
     */
    @Override public void visit(Name node) {}
    @Override public void visit(Pass node) {}

    @Override
    public void visit(Print node) {
        // Recurse into children expressions
        visit(node.dest);
        visit(node.values);
    }

    @Override public void visit(PyComplex node) {}
    @Override public void visit(PyFloat node) {}
    @Override public void visit(PyInt node) {}

    @Override
    public void visit(PyList node) {
        // Recurse into children expressions
        visit(node.elts);
    }

    @Override
    public void visit(PySet node) {
        // Recurse into children expressions
        visit(node.elts);
    }

    @Override
    public void visit(Raise node) {
        // Recurse into children expressions
        visit(node.exceptionType);
        visit(node.inst);
        visit(node.traceback);
    }

    @Override
    public void visit(Repr node) {
        // Recurse into children expressions
        visit(node.value);
    }

    @Override
    public void visit(Return node) {
        // Recurse into children expressions
        visit(node.value);
    }

    @Override
    public void visit(SetComp node) {
        // Recurse into children expressions
        visit(node.elt);
        visit(node.generators);
    }

    @Override
    public void visit(Slice node) {
        // Recurse into children expressions
        visit(node.lower);
        visit(node.step);
        visit(node.upper);
    }

    @Override
    public void visit(Starred node) {
        // Recurse into children expressions
        visit(node.value);
    }

    @Override public void visit(Str node) {}

    @Override
    public void visit(Subscript node) {
        // Recurse into children expressions
        visit(node.value);
        visit(node.slice);
    }

    @Override
    public void visit(Try node) {
        // Recurse into children expressions
        visit(node.handlers);
        if (node.body != null) {
            visit(node.body);
        }
        if (node.orelse != null) {
            visit(node.orelse);
        }
        if (node.finalbody != null) {
            visit(node.finalbody);
        }
    }

    @Override
    public void visit(Tuple node) {
        // Recurse into children expressions
        visit(node.elts);
    }

    @Override
    public void visit(UnaryOp node) {
        // Recurse into children expressions
        visit(node.operand);
    }

    @Override public void visit(Unsupported node) {}
    @Override public void visit(Url node) {}

    @Override
    public void visit(While node) {
        // Recurse into children expressions
        visit(node.test);
        visit(node.body);
        if (node.orelse != null) {
            visit(node.orelse);
        }
    }

    @Override
    public void visit(With node) {
        // Recurse into children expressions
        for (Withitem item : node.items) {
            // Only context expressions are visited. The as-targets are skipped, in line with the
            // empty Withitem visit.
            visit(item.context_expr);
        }
        // XXX may need to include context vars
        visit(node.body);
    }

    @Override public void visit(Withitem node) {}

    @Override
    public void visit(Yield node) {
        // Recurse into children expressions
        visit(node.value);
    }

    @Override
    public void visit(YieldFrom node) {
        // Recurse into children expressions
        visit(node.value);
    }

    /**
     * Class names are joined outermost first, so a stack holding Outer then Inner gives
     * "Outer.Inner". A null function yields a null method name, which stands for module-level
     * code.
     */
    @NotNull
    private MethodInfo methodFromFunctionDef(FunctionDef functionDef) {
        final String className = classes.isEmpty() ? null : Joiner.on(".").join(classes);
        final String methodName = functionDef != null && functionDef.name != null ? functionDef.name.id : null;
        return Utils.makeMethodInfo(module, className, methodName);
    }

    /**
     * Both callers invoke this with at least one class on the stack, so className is not null
     * there.
     */
    @NotNull
    private MethodInfo defaultConstructor() {
        final String className = classes.isEmpty() ? null : Joiner.on(".").join(classes);
        final String methodName = "__init__";
        return Utils.makeMethodInfo(module, className, methodName);
    }

    /**
     * Null at module level and directly in a class body.
     */
    @Nullable
    private FunctionDef currentFunction() {
        return functions.isEmpty() ? null : functions.peek();
    }

    @NotNull
    private List<MethodInfo> bindingsToMethodInfos(List<Binding> bindings) {
        final List<MethodInfo> result = new ArrayList<>();
        for (Binding binding : bindings) {
            final Type type = binding.type;
            result.addAll(typeToMethodInfo(type, binding));
        }
        return result;
    }

    /**
     * Calling a class constructs it, hence its __init__. Unions are flattened recursively, and any
     * other type yields nothing.
     */
    private List<MethodInfo> typeToMethodInfo(Type type, Binding binding) {
        final List<MethodInfo> result = new ArrayList<>();
        if (type instanceof FunType) {
            result.add(funTypeToMethodInfo((FunType) type, binding));
        } else if (type instanceof ClassType) {
            result.add(classTypeToMethodInfo((ClassType) type));
        } else if (type instanceof UnionType) {
            final UnionType unionType = (UnionType) type;
            for (Type t : unionType.types) {
                result.addAll(typeToMethodInfo(t, binding));
            }
        }
        return result;
    }

    private MethodInfo classTypeToMethodInfo(ClassType type) {
        final String className = type.name;
        final String methodName = "__init__";
        // XXX i don't know why "parent" in this instance means module or package.
        // parent of bad_calls.bad_calls means just bad_calls
        final String moduleName = Utils.relativizeQname(analyzer.projectDir, Utils.getQnameParent(type.table.path)); // XXX probably breaks in the case of a function in a repl line.
        return Utils.makeMethodInfo(moduleName, className, "__init__");
    }

    /**
     * Transform the {@link Analyzer} function bindings to a {@link MethodInfo}.
     *
     * @param type the funType to transform.
     * @param binding the binding for the function.
     * @return the converted MethodInfo.
     */
    private MethodInfo funTypeToMethodInfo(FunType type, Binding binding) {
        final FunctionDef func = type.func;
        if (func != null) {
            // The class comes from the FunType, not from the visitor's stack, so the callee is
            // named where it is defined.
            final String className = type.cls != null ? type.cls.name : null;
            final String methodName = func.name != null ? func.name.id : null;
            final String moduleName = Utils.relativizeQname(analyzer.projectDir, type.env.path);
            return Utils.makeMethodInfo(moduleName, className, methodName);
        } else {
            // With no FunctionDef, the name comes from the binding and the module from the parent
            // of its qualified name, e.g. "os.path.join" gives module "os.path". No class is
            // recorded.
            final String methodName = binding.name;
            final String moduleName = Utils.getQnameParent(binding.qname);
            return Utils.makeMethodInfo(moduleName, null, methodName);
        }
    }

    /**
     * Try to extract the bindings from a node.
     *
     * @param node the node to extract a binding from.
     * @return the bindings.
     */
    @NotNull
    private List<Binding> bindingsFromNode(@Nullable Node node) {
        if (node == null) {
            return Collections.emptyList();
        }
        // Only a plain name or an attribute access is resolved. Other callee forms such as f()()
        // or a[0]() yield no bindings.
        switch (node.nodeType) {
            case NAME:
                break;
            case ATTRIBUTE:
                final Attribute attribute = (Attribute) node;
                // For obj.m the lookup uses the attribute's Name node m, not the whole Attribute.
                node = attribute.attr;
                break;
            default:
                return Collections.emptyList();
        }
        final List<Binding> bindings = analyzer.state.getReferences().get(node);
        // Unresolved names give an empty list, so callers never need a null check.
        if (bindings == null) {
            return Collections.emptyList();
        }
        return bindings;
    }

    // Returns the methods discovered so far.
    public Set<MethodInfo> getMethods() {
        // This is the internal set itself, not a copy, and later visits keep adding to it.
        return methods;
    }
}

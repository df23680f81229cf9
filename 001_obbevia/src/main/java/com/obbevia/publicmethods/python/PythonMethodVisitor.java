package com.obbevia.publicmethods.python;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.obbevia.methods.MethodInfo;
import com.obbevia.publicmethods.PublicMethods;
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
import com.obbevia.pysonar.visitor.Visitor1;

import java.util.Stack;

/**
 * Visits all publicly-callable {@link MethodInfo}s in a Python source file.
 *
 * Python method calls can vary from simple calls, like {@code this()}, to quite complex:
 *
 * <pre>
 *     {@code
 *         getattr(getattr(getattr(getattr(getattr(getattr(part_1, 'call')(
 *             part_2), 'call')(part_3), 'call')(part_4), 'call')(part_5), 'call'), 'call')()
 *     }
 * </pre>
 *
 */
public abstract class PythonMethodVisitor extends Visitor1 {

    /**
     * Keeps track of the hierarchy of classes.
     */
    private final Stack<String> classes = new Stack<>();

    /**
     * The name of the module currently being scanned.
     */
    private final String moduleName;

    /**
     * Create a new Method visitor instance with an empty stack of classes and the given module name set.
     *
     * @param moduleName name of the module under analysis
     */
    public PythonMethodVisitor(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * Nested class definitions are supported, so the current class name is pushed onto the stack,
     * the call goes deeper, then the current class is popped-off the stack.
     *
     * If the below code is analyzed, the popping and pushing puts things in the right context.
     *
     * <pre>
     *     {@code
     *          class Myclass(object):
     *              class Myclass2(object):
     *                  def func():
     *                      pass
     *     }
     * </pre>
     *
     */
    @Override
    public void visit(ClassDef node) {
        String classId = node.name.id;
        classes.push(classId);
        visit(node.body);
        classes.pop();
        // Runs after the pop, so whatever the base visitor reaches from here is outside this
        // class's name context.
        super.visit(node);
    }

    /**
     * Function bodies should be visited in case anything interesting is stored in default values, but
     * parameters should not be visited as Python considers calls in parameter lists to be part of the
     * enclosing scope, not the function itself.
     *
     */
    public void visit(FunctionDef node) {
        visit(node.defaults);
        // The body is traversed before visitMethod is called, so defs nested inside are reported
        // before this one.
        visit(node.body);

        // function full name
        String classId = Strings.emptyToNull(Joiner.on(".").join(classes));
        // Functions never push onto the class stack, so a def nested inside a method gets the same
        // class part as that method.
        String methodId = node.name.id;

        visitMethod(PublicMethods.pythonMethod(moduleName, classId, methodId), node.body);
    }

    public void visit(Module node) {
        // A module without a body yields no callbacks at all.
        if (node.body != null) {
            visit(node.body);
        }
    }

    public void visit(Alias node) {
    }

    public void visit(Assert node) {
        visit(node.msg);
        visit(node.test);
    }

    /**
     * Only the right-hand side is visited; assignment targets are skipped.
     */
    public void visit(Assign node) {
        visit(node.value);
    }

    /**
     * Only the object before the dot is followed; the attribute name itself is not visited.
     */
    public void visit(Attribute node) {
        visit(node.target);
    }

    public void visit(Await node) {
        visit(node.value);
    }

    public void visit(BinOp node) {
        visit(node.left);
        visit(node.right);
    }

    public void visit(Block node) {
        visit(node.seq);
    }

    public void visit(Break node) {
    }

    public void visit(Bytes node) {
    }

    /**
     * Because arguments are skipped, a call nested inside arguments, as in f(g()), is not reached
     * from here.
     */
    public void visit(Call node) {
        // only the called expression is visited, not the arguments
        visit(node.func);
    }

    public void visit(Comprehension node) {
        visit(node.target);
        visit(node.iter);
        if (node.ifs != null) {
            visit(node.ifs);
        }
    }

    public void visit(Continue node) {
    }

    public void visit(Delete node) {
        visit(node.targets);
    }

    public void visit(Dict node) {
        visit(node.keys);
        visit(node.values);
    }

    public void visit(DictComp node) {
        visit(node.key);
        visit(node.value);
        visit(node.generators);
    }

    public void visit(Dummy node) {
    }

    public void visit(Ellipsis node) {
    }

    public void visit(Exec node) {
    }

    public void visit(Expr node) {
        visit(node.value);
    }

    public void visit(ExtSlice node) {
        visit(node.dims);
    }

    public void visit(For node) {
        visit(node.iter);
        visit(node.target);
        visit(node.body);
        if (node.orelse != null) {
            visit(node.orelse);
        }
    }

    public void visit(GeneratorExp node) {
        visit(node.generators);
        visit(node.elt);
    }

    public void visit(Global node) {
    }

    public void visit(Handler node) {
        visit(node.exceptions);
        visit(node.binder);
        visit(node.body);
    }

    public void visit(If node) {
        visit(node.test);
        visit(node.body);
        if (node.orelse != null) {
            visit(node.orelse);
        }
    }

    public void visit(IfExp node) {
        visit(node.test);
        visit(node.body);
        if (node.orelse != null) {
            visit(node.orelse);
        }
    }

    public void visit(Import node) {
    }

    public void visit(ImportFrom node) {
    }

    public void visit(Index node) {
        visit(node.value);
    }

    public void visit(Keyword node) {
        visit(node.value);
    }

    public void visit(ListComp node) {
        visit(node.elt);
        visit(node.generators);
    }

    /**
     * Names are leaves, so traversal stops here.
     */
    public void visit(Name node) {
    }

    public void visit(Pass node) {
    }

    public void visit(Print node) {
        visit(node.dest);
        visit(node.values);
    }

    public void visit(PyComplex node) {
    }

    public void visit(PyFloat node) {
    }

    public void visit(PyInt node) {
    }

    public void visit(PyList node) {
        visit(node.elts);
    }

    public void visit(PySet node) {
        visit(node.elts);
    }

    public void visit(Raise node) {
        visit(node.exceptionType);
        visit(node.inst);
        visit(node.traceback);
    }

    public void visit(Repr node) {
        visit(node.value);
    }

    public void visit(Return node) {
        visit(node.value);
    }

    public void visit(SetComp node) {
        visit(node.elt);
        visit(node.generators);
    }

    public void visit(Slice node) {
        visit(node.lower);
        visit(node.step);
        visit(node.upper);
    }

    public void visit(Starred node) {
        visit(node.value);
    }

    public void visit(Str node) {
    }

    public void visit(Subscript node) {
        visit(node.value);
        visit(node.slice);
    }

    public void visit(Try node) {
        // Handlers are visited before the try body, so defs in except blocks are reported before
        // defs in the body.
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

    public void visit(Tuple node) {
        visit(node.elts);
    }

    public void visit(UnaryOp node) {
        visit(node.operand);
    }

    public void visit(Unsupported node) {
    }

    public void visit(Url node) {
    }

    public void visit(While node) {
        visit(node.test);
        visit(node.body);
        if (node.orelse != null) {
            visit(node.orelse);
        }
    }

    public void visit(With node) {
        // items is iterated directly and must not be null; only each context expression is
        // visited, not its "as" target.
        for (Withitem item : node.items) {
            visit(item.context_expr);
        }
        visit(node.body);
    }

    /**
     * With items are handled inside visit(With), so a Withitem reached on its own is not descended
     * into.
     */
    public void visit(Withitem node) {
    }

    public void visit(Yield node) {
        visit(node.value);
    }

    public void visit(YieldFrom node) {
        visit(node.value);
    }

    /**
     * A call-back method for a new method discovered in the code.
     *
     * @param methodInfo The method information
     * @param body The body of the method
     */
    public abstract void visitMethod(final MethodInfo methodInfo, Node body);
}

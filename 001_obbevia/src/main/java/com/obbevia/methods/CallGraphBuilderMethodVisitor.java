/*
 * Builds call-graph edges for one method's bytecode as ASM walks it, adding CallSite records to a
 * set it shares with the owning class visitor. Each call instruction is handled by the first case
 * that fits: reflective Method.invoke fans out to every known reflected method, Class.forName
 * after a string constant links to that class's static initializer, static or special calls and
 * receivers without a cone bind directly, and other virtual calls fan out over the receiver's
 * cone, limited to instantiated classes. Thread and executor entry points also get edges to run or
 * call across the Runnable or Callable cone. visitLdcInsn and visitLineNumber keep the last string
 * constant and source line, which later call sites read.
 */
package com.obbevia.methods;

import com.google.common.base.Strings;
import com.obbevia.analysis.utils.Utils;
import com.zaxxer.sparsebits.SparseBitSet;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

class CallGraphBuilderMethodVisitor extends MethodVisitor {

  // desc - (Ljava/util/concurrent/Callable;)
  private static final String SUBMIT_CALLABLE_DESC = "(Ljava/util/concurrent/Callable;)";

  // desc - (Ljava/lang/Runnable;Ljava/lang/Object;)
  private static final String SUBMIT_RUNNABLE_DESC = "(Ljava/lang/Runnable;Ljava/lang/Object;)";

  private final MethodInfo caller;
  /**
   * Maps a class internal name to the bit set of integer class indices in its cone; a receiver
   * missing from this map takes the direct-binding path in visitMethodInsn.
   */
  private final Map<String, SparseBitSet> cones;
  /**
   * For a method, the indices of the classes it applies to; read when per-class call sites are
   * replaced by the method itself.
   */
  private final Map<MethodInfo, SparseBitSet> appliesTos;
  /**
   * Index-to-name table; every bit position in cones, appliesTos and instantiatedTypes is an index
   * into it.
   */
  private final List<String> integerToClass;
  private final Map<String, ClassInfo> classNameToClassInfo;
  private final Map<String, Set<MethodInfo>> classToAppliesToMethods;
  private final Collection<MethodInfo> reflectedMethods;
  /**
   * Inverse of integerToClass, used by isInConeSet to find a class's bit.
   */
  private final Map<String, Integer> classToInteger;
  /**
   * One bit per class index that is instantiated; cone members without a bit get no virtual edge.
   */
  private final SparseBitSet instantiatedTypes;
  /**
   * Last line reported by visitLineNumber; stays 0 until the first one, for example in bytecode
   * with no line table.
   */
  private int currentLine;
  /**
   * Most recent String constant pushed by LDC in this method; it is never cleared, so a later
   * Class.forName uses it even when other instructions come in between.
   */
  private String currentLoadedString;
  private final String fileName;
  /**
   * Shared with the class visitor, so every method of a class adds to the same set.
   */
  private final Set<CallSite> callSites;

  CallGraphBuilderMethodVisitor(
      final int version,
      final MethodInfo caller,
      final Map<String, SparseBitSet> cones,
      final Map<MethodInfo, SparseBitSet> appliesTos,
      final List<String> integerToClass,
      final Map<String, ClassInfo> classNameToClassInfo,
      final SparseBitSet instantiatedTypes,
      final Map<String, Set<MethodInfo>> classToAppliesToMethods,
      final Collection<MethodInfo> reflectedMethods,
      final Map<String, Integer> classToInteger,
      final Set<CallSite> callSites) {
    super(version);
    this.caller = caller;
    // For example, caller class "com/x/Foo" gives "com/x/Foo.class"; every call site from this
    // method carries it.
    this.fileName = this.toFileName(caller.getClassName());
    this.cones = cones;
    this.appliesTos = appliesTos;
    this.integerToClass = integerToClass;
    this.classNameToClassInfo = classNameToClassInfo;
    this.instantiatedTypes = instantiatedTypes;
    this.classToAppliesToMethods = classToAppliesToMethods;
    this.reflectedMethods = reflectedMethods;
    this.classToInteger = classToInteger;
    this.callSites = callSites;
  }

  @Override
  public void visitMethodInsn(
      final int opcode,
      final String receiver,
      final String name,
      final String desc,
      final boolean itf) {
    super.visitMethodInsn(opcode, receiver, name, desc, itf);

    // Pairs the opcode with the callee signature, minus its return type, so it can be compared
    // with the invocations in Constants.
    MethodInvocation invocation =
        new MethodInvocation(opcode, new MethodInfo(receiver, name, Utils.stripReturnType(desc)));

    // A reflective Method.invoke cannot be resolved from the bytecode, so it links to every
    // collected reflected method at the current line and skips all later handling.
    if (invocation.equals(Constants.INVOKE_METHOD_INVOCATION)) {
      for (MethodInfo method : this.reflectedMethods) {
        CallSite callSite = new CallSite(this.caller, method, this.fileName, this.currentLine);
        this.callSites.add(callSite);
      }
      return;
    }

    // With no string loaded yet, or an empty one, forName falls through; being INVOKESTATIC, it is
    // then bound directly to Class.forName itself.
    if (invocation.equals(Constants.FOR_NAME_METHOD_INVOCATION)
        && !Strings.isNullOrEmpty(this.currentLoadedString)) {

      // This gets the method <clinit> so that static initialization of a class
      // can be captured. Examples of static initializations are variable definition,
      // static blocks, singleton pattern.
      MethodInfo clinit =
          new MethodInfo(Utils.classNameToInternalName(this.currentLoadedString), "<clinit>", "()");
      CallSite callSite = new CallSite(this.caller, clinit, this.fileName, this.currentLine);
      this.callSites.add(callSite);
      return;
    }

    MethodInfo callee = new MethodInfo(receiver, name, Utils.stripReturnType(desc));

    // The cone is looked up by the instruction's owner class, not by the runtime type.
    final SparseBitSet cone = this.cones.get(receiver);

    // Special and static invocations, and receivers without a cone, are bound directly,
    // preferring the method resolved by the receiver's class info when it is known.
    if (cone == null || opcode == Opcodes.INVOKESPECIAL || opcode == Opcodes.INVOKESTATIC) {
      // A method found through the ClassInfo is preferred because it is the one that class
      // records; if the class or method is not known, the callee built from the instruction is
      // used.
      if (this.classNameToClassInfo.containsKey(receiver)) {
        final ClassInfo classInfo = this.classNameToClassInfo.get(receiver);
        final MethodInfo m =
            classInfo.getMethodFromNameAndDesc(callee.getMethodName(), callee.getDesc());
        if (m != null) {
          CallSite callSite = new CallSite(this.caller, m, this.fileName, this.currentLine);
          this.callSites.add(callSite);
          return;
        }
      }
      CallSite callSite = new CallSite(this.caller, callee, this.fileName, this.currentLine);
      this.callSites.add(callSite);
      return;
    }

    // These Runnable edges are added on top of the edges below, so Thread.start also keeps its
    // edges to start across the Thread cone.
    if (isStartingThread(callee)
        || isExecutingThreadThroughExecutor(callee)
        || isExecutingThreadThroughExecutorService(callee)
        || isExecutingThreadThroughCompletionService(callee)) {
      addVirtualEdge("run", "()", this.cones.get(Constants.RUNNABLE_CLASS_NAME));
    }

    // Callable submit, invokeAll and invokeAny link only to call() in the Callable cone; every
    // other call, including the Runnable cases above, gets edges to the named method across the
    // receiver's cone.
    if (isExecutingCallableThroughExecutorService(callee)
        || isExecutingCallableThroughCompletionService(callee)) {
      addVirtualEdge("call", "()", this.cones.get(Constants.CALLABLE_CLASS_NAME));
    } else {
      addVirtualEdge(callee.getMethodName(), callee.getDesc(), cone);
    }

    // For each concrete method with the callee's name and desc that applies to the receiver,
    // drop the call sites to the classes it applies to and add a call site to that method.
    Collection<MethodInfo> methods =
        this.classToAppliesToMethods.getOrDefault(receiver, Collections.<MethodInfo>emptySet());

    for (MethodInfo method : methods) {
      boolean hasSameNameAndDesc =
          method.getMethodName().equals(callee.getMethodName())
              && method.getDesc().equals(callee.getDesc());
      boolean isAbstract = method.getAttributes().contains(MethodInfo.Attribute.ABSTRACT);

      if (hasSameNameAndDesc && !isAbstract) {
        SparseBitSet appliesTo = this.appliesTos.get(method);
        // Each removed site is built the same way addVirtualEdge builds one (class, name, stripped
        // desc), so it can match those; if no such site exists, the remove does nothing.
        for (Integer i : new BitSetIterator(appliesTo)) {
          final String className = this.integerToClass.get(i);
          MethodInfo m = new MethodInfo(className, name, Utils.stripReturnType(desc));
          CallSite callSite = new CallSite(this.caller, m, this.fileName, this.currentLine);
          this.callSites.remove(callSite);
        }
        this.callSites.add(new CallSite(this.caller, method, this.fileName, this.currentLine));
      }
    }
  }

  /**
   * Adds a site for each cone class that is instantiated, has a ClassInfo and resolves methodName
   * with desc. Example: cone bits {3,5}, only bit 5 set in instantiatedTypes, and
   * integerToClass[5] = "B", where B defines foo(I): one site to B.foo(I) is added and class 3 is
   * skipped. The site names the cone class, not the resolved MethodInfo.
   */
  private void addVirtualEdge(final String methodName, final String desc, final SparseBitSet cone) {
    for (Integer i : new BitSetIterator(cone)) {
      final boolean classNotInstantiated = !this.instantiatedTypes.get(i);
      final String className = this.integerToClass.get(i);
      if (classNotInstantiated) {
        continue;
      }

      final ClassInfo classInfo = this.classNameToClassInfo.get(className);
      if (classInfo == null) {
        continue;
      }

      // Generic method representing the callee
      MethodInfo coneCallee = new MethodInfo(className, methodName, Utils.stripReturnType(desc));

      MethodInfo method =
          classInfo.getMethodFromNameAndDesc(
              coneCallee.getMethodName(), coneCallee.getDesc());

      if (method != null) {
        // Only add the call site if the class info resolves the method.
        CallSite callSite = new CallSite(this.caller, coneCallee, this.fileName, this.currentLine);
        this.callSites.add(callSite);
      }
    }
  }

  private boolean isExecutingCallableThroughCompletionService(final MethodInfo callee) {
    return isExecutingThroughCompletionService(callee, SUBMIT_CALLABLE_DESC);
  }

  private boolean isExecutingThreadThroughCompletionService(final MethodInfo callee) {
    return isExecutingThroughCompletionService(callee, SUBMIT_RUNNABLE_DESC);
  }

  /**
   * True for submit with the given descriptor on CompletionService itself or on any class in its
   * cone.
   */
  private boolean isExecutingThroughCompletionService(
      final MethodInfo callee, String submitMethodDesc) {
    final String methodName = callee.getMethodName();
    final String desc = callee.getDesc();
    final String className = callee.getClassName();
    final boolean implementsCompletionService =
        isInConeSet(Constants.COMPLETION_SERVICE_CLASS_NAME, className);

    final boolean isCallingSubmit = methodName.equals("submit") && desc.equals(submitMethodDesc);

    return isCallingSubmit
        && (className.equals(Constants.COMPLETION_SERVICE_CLASS_NAME)
            || implementsCompletionService);
  }

  /**
   * Determines if a class is a subtype of ExecutorService, and if that class calls submit with a
   * runnable. If so, edges to the cone of Runnable are added as well.
   */
  private boolean isExecutingThreadThroughExecutorService(final MethodInfo callee) {
    final String methodName = callee.getMethodName();
    final String desc = callee.getDesc();
    final String className = callee.getClassName();
    final boolean implementsExecutorService =
        isInConeSet(Constants.EXECUTOR_SERVICE_CLASS_NAME, className);

    final boolean isCallingSubmit =
        methodName.equals("submit")
            && (desc.equals(SUBMIT_RUNNABLE_DESC) || desc.equals("(Ljava/lang/Runnable;)"));

    return isCallingSubmit
        && (className.equals(Constants.EXECUTOR_SERVICE_CLASS_NAME) || implementsExecutorService);
  }

  /**
   * Matches submit(Callable) and invokeAll or invokeAny, with or without a timeout, on
   * ExecutorService or any class in its cone.
   */
  private boolean isExecutingCallableThroughExecutorService(final MethodInfo callee) {
    final String methodName = callee.getMethodName();
    final String desc = callee.getDesc();
    final String className = callee.getClassName();
    final boolean implementsExecutorService =
        isInConeSet(Constants.EXECUTOR_SERVICE_CLASS_NAME, className);
    final boolean isCallingSubmit = methodName.equals("submit") && desc.equals(SUBMIT_CALLABLE_DESC);
    final boolean isCallingInvokeAll =
        methodName.equals("invokeAll")
            && (desc.equals("(Ljava/util/Collection;)")
                || desc.equals("(Ljava/util/Collection;JLjava/util/concurrent/TimeUnit;)"));
    final boolean isCallingInvokeAny =
        methodName.equals("invokeAny")
            && (desc.equals("(Ljava/util/Collection;)")
                || desc.equals("(Ljava/util/Collection;JLjava/util/concurrent/TimeUnit;)"));
    return (isCallingInvokeAll || isCallingInvokeAny || isCallingSubmit)
        && (className.equals(Constants.EXECUTOR_SERVICE_CLASS_NAME) || implementsExecutorService);
  }

  /**
   * Determines if a class is a subtype of Executor, and if that class calls execute w/ a runnable
   * arg. If so, edges to the cone of Runnable are added as well.
   */
  private boolean isExecutingThreadThroughExecutor(final MethodInfo callee) {
    boolean implementsExecutor = isInConeSet(Constants.EXECUTOR_CLASS_NAME, callee.getClassName());

    return callee.getMethodName().equals("execute")
        && callee.getDesc().equals("(Ljava/lang/Runnable;)")
        && (callee.getClassName().equals(Constants.EXECUTOR_CLASS_NAME) || implementsExecutor);
  }

  /**
   * Determines if a class is a subtype of a Thread, and if that class calls start. If so, edges to
   * the cone of Runnable are added as well.
   */
  private boolean isStartingThread(final MethodInfo callee) {
    // Matches a no-argument start() on any class in the Thread cone.
    final boolean isAThread = isInConeSet(Constants.THREAD_CLASS_NAME, callee.getClassName());
    return callee.getMethodName().equals("start") && callee.getDesc().equals("()") && isAThread;
  }

  @Override
  public void visitLdcInsn(final Object arg) {
    // Constants of other types, such as numbers or class literals, leave the last string
    // unchanged.
    if (arg instanceof String) {
      this.currentLoadedString = (String) arg;
    }
  }

  @Override
  public void visitLineNumber(final int line, final Label start) {
    super.visitLineNumber(line, start);
    // Every call site created after this uses this line until the next line-number entry.
    this.currentLine = line;
  }

  /**
   * True when classB's index is set in classA's cone; for example, isInConeSet(THREAD_CLASS_NAME,
   * "MyThread") tests bit classToInteger["MyThread"] of the Thread cone. Returns false when classA
   * has no cone.
   */
  private boolean isInConeSet(final String classA, final String classB) {
    final SparseBitSet cone = this.cones.get(classA);
    return cone != null && this.cones.get(classA).get(this.classToInteger.get(classB));
  }

  private String toFileName(final String className) {
    return className + ".class";
  }
}

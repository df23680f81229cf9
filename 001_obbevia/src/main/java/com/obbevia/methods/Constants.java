/*
 * Holds the fixed signatures and JDK concurrency class names that the call-graph visitors match
 * against. Descriptors leave out the return type, so they match callee descriptors after
 * Utils.stripReturnType. Each method invocation pairs such a signature with the opcode the call
 * instruction must use for equality to hold.
 */
package com.obbevia.methods;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

import org.objectweb.asm.Opcodes;

class Constants {

  static final String OBJECT_CLASS_NAME = "java/lang/Object";
  /**
   * Entry method of a class named exactly Main, in no package.
   */
  static final MethodInfo MAIN_CLASS_MAIN_METHOD =
      new MethodInfo("Main", "main", "([Ljava/lang/String;)");

  private static final MethodInfo INVOKE =
      new MethodInfo("java/lang/reflect/Method", "invoke", "(Ljava/lang/Object;[Ljava/lang/Object;)");
  /**
   * Only an INVOKEVIRTUAL call matches; the call-graph builder links it to every reflected method.
   */
  static final MethodInvocation INVOKE_METHOD_INVOCATION =
      new MethodInvocation(Opcodes.INVOKEVIRTUAL, INVOKE);

  private static final MethodInfo FOR_NAME =
      new MethodInfo("java/lang/Class", "forName", "(Ljava/lang/String;)");
  /**
   * Only an INVOKESTATIC call matches; after a string constant, the builder links it to that
   * class's <clinit>.
   */
  static final MethodInvocation FOR_NAME_METHOD_INVOCATION =
      new MethodInvocation(Opcodes.INVOKESTATIC, FOR_NAME);

  private static final MethodInfo GET_METHOD =
      new MethodInfo("java/lang/Class", "getMethod", "(Ljava/lang/String;[Ljava/lang/Class;)");
  static final MethodInvocation GET_METHOD_INVOCATION =
          new MethodInvocation(Opcodes.INVOKEVIRTUAL, GET_METHOD);

  static final String THREAD_CLASS_NAME = "java/lang/Thread";
  static final String RUNNABLE_CLASS_NAME = "java/lang/Runnable";
  static final String EXECUTOR_CLASS_NAME = "java/util/concurrent/Executor";
  static final String EXECUTOR_SERVICE_CLASS_NAME = "java/util/concurrent/ExecutorService";
  static final String CALLABLE_CLASS_NAME = "java/util/concurrent/Callable";

  static final String COMPLETION_SERVICE_CLASS_NAME = "java/util/concurrent/CompletionService";

  private static final String ABSTRACT_EXECUTOR_SERVICE_CLASS_NAME =
      "java/util/concurrent/AbstractExecutorService";
  private static final String THREAD_POOL_EXECUTOR_CLASS_NAME =
      "java/util/concurrent/ThreadPoolExecutor";
  private static final String SCHEDULED_THREAD_POOL_CLASS_NAME =
      "java/util/concurrent/ScheduledThreadPoolExecutor";
  private static final String FORK_JOIN_POOL_CLASS_NAME = "java/util/concurrent/ForkJoinPool";

  /**
   * JDK classes, abstract or concrete, that implement ExecutorService.
   */
  static final ImmutableSet<String> EXECUTOR_SERVICE_IMPLEMENTORS =
      ImmutableSet.of(
          THREAD_POOL_EXECUTOR_CLASS_NAME,
          SCHEDULED_THREAD_POOL_CLASS_NAME,
          FORK_JOIN_POOL_CLASS_NAME,
          ABSTRACT_EXECUTOR_SERVICE_CLASS_NAME);

  /**
   * JDK classes implementing Executor.
   */
  static final ImmutableSet<String> EXECUTOR_IMPLEMENTORS =
      ImmutableSet.of(
          THREAD_POOL_EXECUTOR_CLASS_NAME, SCHEDULED_THREAD_POOL_CLASS_NAME, FORK_JOIN_POOL_CLASS_NAME);

  /**
   * Names the class that implements COMPLETION_SERVICE_CLASS_NAME.
   */
  private static final String EXECUTOR_COMPLETION_SERVICE_CLASS_NAME =
      "java/util/concurrent/ExecutorCompletionService";

  static final Set<String> COMPLETION_SERVICE_IMPLEMENTORS =
      Collections.singleton(EXECUTOR_COMPLETION_SERVICE_CLASS_NAME);

  /**
   * Every concurrency name above, including the implementation classes, whose private names are
   * exposed only through these sets.
   */
  static final ImmutableSet<String> CONCURRENT_CLASSES =
      ImmutableSet.of(
          THREAD_CLASS_NAME,
          RUNNABLE_CLASS_NAME,
          CALLABLE_CLASS_NAME,
          EXECUTOR_SERVICE_CLASS_NAME,
          EXECUTOR_CLASS_NAME,
          EXECUTOR_COMPLETION_SERVICE_CLASS_NAME,
          COMPLETION_SERVICE_CLASS_NAME,
          THREAD_POOL_EXECUTOR_CLASS_NAME,
          SCHEDULED_THREAD_POOL_CLASS_NAME,
          FORK_JOIN_POOL_CLASS_NAME);

}

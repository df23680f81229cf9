/*
 * Holds the fixed method signatures that the visitors match against, plus a small hand-built model
 * of java/lang/Object and the JDK threading and executor types. Signatures use internal class
 * names and descriptors with no return type, the same form the visitors build, so a bytecode call
 * can be compared to them with equals. The ClassInfo stubs are merged with the analysed classes in
 * JavaCallGraphBuilder.build, and several name sets group the executor types.
 */
package com.obbevia.methods.java;

import com.google.common.collect.ImmutableSet;
import com.obbevia.methods.ClassInfo;
import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.MethodInfoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.objectweb.asm.Opcodes;

public class Constants {

    public static final String OBJECT_CLASS_NAME = "java/lang/Object";

    /**
     * A main(String[]) in a class named exactly Main, in the default package.
     */
    public static final MethodInfo MAIN_CLASS_MAIN_METHOD
            = MethodInfoImpl.builder().withClassName("Main").withMethodName("main").withDesc("([Ljava/lang/String;)").build();

    public static final MethodInfo METHOD_INVOKE
            = MethodInfoImpl.builder().withClassName("java/lang/reflect/Method").withMethodName("invoke").withDesc("(Ljava/lang/Object;[Ljava/lang/Object;)").build();

    /**
     * Only the one-argument forName has this descriptor; forName(String, boolean, ClassLoader) has
     * a different one and is not recognised by the visitors.
     */
    private static final MethodInfo FOR_NAME = MethodInfoImpl.builder().withClassName("java/lang/Class").withMethodName("forName").withDesc("(Ljava/lang/String;)").build();

    /**
     * Pairs the signature with INVOKESTATIC. CallGraphBuilderMethodVisitor and
     * ReflectionMethodVisitor compare calls against this to spot classes loaded by a constant
     * name.
     */
    static final MethodInvocation FOR_NAME_METHOD_INVOCATION = new MethodInvocation(Opcodes.INVOKESTATIC, FOR_NAME);

    private static final MethodInfo GET_METHOD = MethodInfoImpl.builder()
            .withClassName("java/lang/Class")
            .withMethodName("getMethod")
            .withDesc("(Ljava/lang/String;[Ljava/lang/Class;)").build();

    /**
     * Paired with INVOKEVIRTUAL; only getMethod(String, Class...) is covered, and
     * getDeclaredMethod is not.
     */
    static final MethodInvocation GET_METHOD_INVOCATION = new MethodInvocation(Opcodes.INVOKEVIRTUAL, GET_METHOD);

    public static final String THREAD_CLASS_NAME = "java/lang/Thread";

    public static final String RUNNABLE_CLASS_NAME = "java/lang/Runnable";

    public static final String EXECUTOR_CLASS_NAME = "java/util/concurrent/Executor";

    public static final String EXECUTOR_SERVICE_CLASS_NAME = "java/util/concurrent/ExecutorService";

    public static final String CALLABLE_CLASS_NAME = "java/util/concurrent/Callable";

    public static final String COMPLETION_SERVICE_CLASS_NAME = "java/util/concurrent/CompletionService";

    private static final String ABSTRACT_EXECUTOR_SERVICE_CLASS_NAME = "java/util/concurrent/AbstractExecutorService";

    private static final String THREAD_POOL_EXECUTOR_CLASS_NAME = "java/util/concurrent/ThreadPoolExecutor";

    private static final String SCHEDULED_THREAD_POOL_CLASS_NAME = "java/util/concurrent/ScheduledThreadPoolExecutor";

    private static final String FORK_JOIN_POOL_CLASS_NAME = "java/util/concurrent/ForkJoinPool";

    private static final String EXECUTOR_COMPLETION_SERVICE_CLASS_NAME = "java/util/concurrent/ExecutorCompletionService";

    /**
     * Each stub pairs a type name with one other type name. Following the second arguments gives
     * chains such as ScheduledThreadPoolExecutor, ThreadPoolExecutor, AbstractExecutorService,
     * ExecutorService, Executor, Object.
     */
    public static final ClassInfo THREAD_CLASS =
            new ClassInfo(THREAD_CLASS_NAME, RUNNABLE_CLASS_NAME);

    public static final ClassInfo RUNNABLE_CLASS =
            new ClassInfo(RUNNABLE_CLASS_NAME, OBJECT_CLASS_NAME);

    public static final ClassInfo EXECUTOR_CLASS =
            new ClassInfo(EXECUTOR_CLASS_NAME, OBJECT_CLASS_NAME);

    public static final ClassInfo EXECUTOR_SERVICE_CLASS =
            new ClassInfo(EXECUTOR_SERVICE_CLASS_NAME, EXECUTOR_CLASS_NAME);

    public static final ClassInfo CALLABLE_CLASS =
            new ClassInfo(CALLABLE_CLASS_NAME, OBJECT_CLASS_NAME);
    public static final ClassInfo COMPLETION_SERVICE_CLASS =
            new ClassInfo(COMPLETION_SERVICE_CLASS_NAME, OBJECT_CLASS_NAME);
    private static final ClassInfo ABSTRACT_EXECUTOR_SERVICE_CLASS =
            new ClassInfo(ABSTRACT_EXECUTOR_SERVICE_CLASS_NAME, EXECUTOR_SERVICE_CLASS_NAME);
    private static final ClassInfo THREAD_POOL_EXECUTOR_CLASS =
            new ClassInfo(THREAD_POOL_EXECUTOR_CLASS_NAME, ABSTRACT_EXECUTOR_SERVICE_CLASS_NAME);
    private static final ClassInfo SCHEDULED_THREAD_POOL_CLASS =
            new ClassInfo(SCHEDULED_THREAD_POOL_CLASS_NAME, THREAD_POOL_EXECUTOR_CLASS_NAME);
    private static final ClassInfo FORK_JOIN_POOL_CLASS =
            new ClassInfo(FORK_JOIN_POOL_CLASS_NAME, ABSTRACT_EXECUTOR_SERVICE_CLASS_NAME);
    private static final ClassInfo EXECUTOR_COMPLETION_SERVICE_CLASS =
            new ClassInfo(EXECUTOR_COMPLETION_SERVICE_CLASS_NAME, COMPLETION_SERVICE_CLASS_NAME);

    /**
     * Built from twelve entries: Object, made with the four-argument constructor and a null third
     * argument, plus the eleven stubs above. build() merges these into the analysed classes, so
     * the JDK types appear beside the classes read from input.
     */
    public static final Set<ClassInfo> JAVA_CLASSES =
            new HashSet<>(Arrays.asList(
                    new ClassInfo(OBJECT_CLASS_NAME,
                            Collections.emptySet(),
                            null,
                            Collections.emptySet()),
                    THREAD_CLASS,
                    RUNNABLE_CLASS,
                    EXECUTOR_CLASS,
                    EXECUTOR_SERVICE_CLASS,
                    CALLABLE_CLASS,
                    COMPLETION_SERVICE_CLASS,
                    ABSTRACT_EXECUTOR_SERVICE_CLASS,
                    THREAD_POOL_EXECUTOR_CLASS,
                    SCHEDULED_THREAD_POOL_CLASS,
                    FORK_JOIN_POOL_CLASS,
                    EXECUTOR_COMPLETION_SERVICE_CLASS));

    /**
     * Unlike EXECUTOR_IMPLEMENTORS, this set includes AbstractExecutorService.
     */
    static final ImmutableSet<String> EXECUTOR_SERVICE_IMPLEMENTORS
            = ImmutableSet.of(

            THREAD_POOL_EXECUTOR_CLASS_NAME,
            SCHEDULED_THREAD_POOL_CLASS_NAME,
            FORK_JOIN_POOL_CLASS_NAME,
            ABSTRACT_EXECUTOR_SERVICE_CLASS_NAME
    );

    /**
     * The three concrete pool classes, without AbstractExecutorService.
     */
    static final ImmutableSet<String> EXECUTOR_IMPLEMENTORS
            = ImmutableSet.of(
            THREAD_POOL_EXECUTOR_CLASS_NAME,
            SCHEDULED_THREAD_POOL_CLASS_NAME,
            FORK_JOIN_POOL_CLASS_NAME
    );

    static final Set<String> COMPLETION_SERVICE_IMPLEMENTORS
            = Collections.singleton(
            EXECUTOR_COMPLETION_SERVICE_CLASS_NAME
    );

    /**
     * Ten names; apart from Object, AbstractExecutorService is the only modelled type left out.
     */
    public static final ImmutableSet<String> CONCURRENT_CLASSES
            = ImmutableSet.of(
            THREAD_CLASS_NAME,
            RUNNABLE_CLASS_NAME,
            CALLABLE_CLASS_NAME,

            EXECUTOR_SERVICE_CLASS_NAME,
            EXECUTOR_CLASS_NAME,
            COMPLETION_SERVICE_CLASS_NAME,
            EXECUTOR_COMPLETION_SERVICE_CLASS_NAME,

            THREAD_POOL_EXECUTOR_CLASS_NAME,
            SCHEDULED_THREAD_POOL_CLASS_NAME,
            FORK_JOIN_POOL_CLASS_NAME);

    /**
     * Equals the value ASM defines for its ASM9 API level; every visitor created in this package
     * receives it as its api version.
     */
    public static final int ASM_VERSION_OPCODE = 9 << 16;
}

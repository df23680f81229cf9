/*
 * Builds a call graph from class files read with ASM. Each constructor gathers ClassReaders and
 * then runs a hierarchy pass. That pass records superclass and interface edges, method
 * definitions, instantiated types and reflective lookups, and gives every known class a bit index.
 * From these it derives a cone for each type and an applies-to bit set for each method. build()
 * must be called afterwards: it hands these read-only structures to a CallGraphClassVisitor for
 * each class and appends the returned call sites to the shared CallGraph. In both passes, class
 * files that fail to parse are logged and skipped, and the work can run on parallel streams.
 */
package com.obbevia.methods;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.obbevia.analysis.utils.Utils;
import com.zaxxer.sparsebits.SparseBitSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The constructor does all the hierarchy work, so an instance already holds the complete analysis
 * state before build() is invoked.
 */
public class JavaCallGraphBuilder implements CallGraphBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(JavaCallGraphBuilder.class);


    /**
     * getCallGraph hands out this same instance, so callers see edges as build() appends them.
     */
    private final CallGraph callGraph;  // calculated when build() is called
    private final List<ClassReader> classReaders;
    /**
     * Only the Path constructor fills this, so only classes read from files can have their
     * location reported by handleClassFileError.
     */
    private final Map<ClassReader, Path> classReaderPathMap;
    private Map<String, Set<String>> classToDirectSubclasses;  // classToDirectSubclasses[class] # many
    private Map<String, Set<String>> interfaceToImplementers;  // interfaceToImplementers[interface] # many
    private Set<MethodInfo> methodsDefined;
    /**
     * For each defined method, the classes whose calls resolve to that definition: the declaring
     * type's cone minus the cones of the nearest subclasses that redefine the same name and
     * descriptor.
     */
    private Map<MethodInfo, SparseBitSet> appliesTos;
    /**
     * Bit indices covered by each type: a class holds its own index plus those of all transitive
     * subclasses, while an interface holds the union of its implementers' and sub-interfaces'
     * cones but never its own index.
     */
    private final Map<String, SparseBitSet> cones;
    /**
     * The value is the methods for which Utils.setDifference(cone, appliesTo) came out empty for
     * that key's cone.
     */
    private Map<String, Set<MethodInfo>> classToAppliesToMethods;  // classToAppliesToMethods[class] # many
    /**
     * Methods of input classes whose names were looked up reflectively, paired globally as
     * described in collectClassHierarchyInformation.
     */
    private Set<MethodInfo> reflectedMethods;

    // Mapping between classes to integers, and vice-versa
    private ImmutableMap<String, Integer> classToInteger;
    /**
     * Index 0 is always java/lang/Object, and list positions agree with the map values, so bit i
     * in any set names integerToClassNames.get(i).
     */
    private ImmutableList<String> integerToClassNames;

    // Data to track instantiated types
    private SparseBitSet instantiatedTypes;
    /**
     * Keyed by internal name; only classes that parsed successfully appear.
     */
    private Map<String, ClassInfo> classNameToClassInfo;
    /**
     * When true, the passes over readers, class infos, methods, cones and applies-to entries all
     * use parallel streams.
     */
    private final boolean parallel;

    /**
     * Stores the supplied list itself rather than a copy, and computes all analysis data before
     * returning.
     */
    public JavaCallGraphBuilder(List<ClassReader> classReaders, boolean parallel) {
        this.callGraph = new CallGraph();
        this.cones = new HashMap<>();
        this.classReaderPathMap = new HashMap<>();
        this.classReaders = classReaders;
        this.parallel = parallel;
        collectClassHierarchyInformation();
    }

    public JavaCallGraphBuilder(final JarInputStream jarInputStream, boolean parallel) throws IOException {
        this.callGraph = new CallGraph();
        this.cones = new HashMap<>();
        this.classReaderPathMap = new HashMap<>();
        this.parallel = parallel;

        final List<ClassReader> classReaders = new ArrayList<>();

        // Every reader handed to the callback is collected; parse errors only surface later in the
        // hierarchy pass.
        Utils.readEntries(jarInputStream, (classReader) -> {
            classReaders.add(classReader);
            return Optional.empty();
        });

        this.classReaders = classReaders;
        collectClassHierarchyInformation();
    }


    /**
     * An IOException while opening or reading any path aborts construction, whereas a
     * RuntimeException from ASM only skips that file with a warning.
     */
    public JavaCallGraphBuilder(Collection<Path> classPaths, boolean parallel) throws IOException {

        this.callGraph = new CallGraph();
        this.cones = new HashMap<>();
        this.classReaderPathMap = new HashMap<>();
        this.parallel = parallel;

        final List<ClassReader> classReaders = new ArrayList<>();

        for (Path p : classPaths) {

            final ClassReader cr;

            try (InputStream in = Files.newInputStream(p)) {
                cr = new ClassReader(in);
                cr.getClassName(); // Invoke the getter to confirm this is a class file
            } catch (RuntimeException e) {
                handleClassFileError(e, p);
                continue;
            }

            classReaders.add(cr);
            // Remembering the path lets a later failure in either visitor pass name the offending
            // file.
            classReaderPathMap.put(cr, p);
        }

        this.classReaders = classReaders;
        collectClassHierarchyInformation();
    }

    public JavaCallGraphBuilder(JarFile jar, boolean parallel) {
        this.callGraph = new CallGraph();
        this.cones = new HashMap<>();
        this.classReaderPathMap = new HashMap<>();
        this.classReaders = Utils.classReaders(jar);
        this.parallel = parallel;
        collectClassHierarchyInformation();
    }

    @Override
    public void build() {
        // Every visitor gets the same shared structures and only reads them; a class that throws
        // during its visit contributes no call sites, while the others still do.
        this.getClassReaderStream()
                .flatMap((ClassReader classReader) -> {
                    try {
                        String className = classReader.getClassName();
                        CallGraphClassVisitor visitor = CallGraphClassVisitor.builder()
                                .withVersion(Opcodes.ASM5)
                                .withClassName(className)
                                .withCones(this.cones)
                                .withAppliesTo(this.appliesTos)
                                .withIntegerToClass(this.integerToClassNames)
                                .withClassNameToClassInfo(this.classNameToClassInfo)
                                .withInstantiatedTypes(this.instantiatedTypes)
                                .withClassToAppliesToMethods(this.classToAppliesToMethods)
                                .withReflectedMethods(this.reflectedMethods)
                                .withClassToInteger(this.classToInteger)
                                .build();

                        classReader.accept(visitor, 0);
                        return visitor.getCallSites().stream();
                    } catch (RuntimeException e) {
                        handleClassFileError(e, classReader);
                        return Stream.empty();
                    }
                })
                .forEachOrdered(callSite -> this.callGraph.addEdge(callSite));

    }

    /**
     * Matches on name only, so every overload of a reflected name is returned whatever its
     * descriptor.
     */
    private Set<MethodInfo> getMethodsWithName(Collection<MethodInfo> methods, String methodName) {
        Set<MethodInfo> result = new HashSet<>();
        for (MethodInfo method : methods) {
            if (method.getMethodName().equals(methodName)) {
                result.add(method);
            }
        }
        return result;
    }

    /**
     * Each step reads what earlier steps built, so the order must be kept: initializeMappers needs
     * classNameToClassInfo and classToDirectSubclasses, and the bit sets and cones need the index
     * mapping.
     */
    private void collectClassHierarchyInformation() {

        // First, visit every class and gather information
        final Set<ClassInfo> classInfos = this.getClassReaderStream()
                .map(classReader -> {
                    try {
                        String className = classReader.getClassName();
                        ClassHierarchyClassVisitor classHierarchyVisitor =
                                new ClassHierarchyClassVisitor(Opcodes.ASM5, className);
                        classReader.accept(classHierarchyVisitor, 0);
                        return Optional.of(classHierarchyVisitor.getClassInfo());
                    } catch (RuntimeException e) {
                        handleClassFileError(e, classReader);
                        return Optional.<ClassInfo>empty();
                    }
                })
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toSet());

        // If two readers declare the same class name, one ClassInfo is kept and the other is
        // dropped silently.
        this.classNameToClassInfo = Collections.unmodifiableMap(
                this.getClassInfoStream(classInfos)
                .collect(Collectors.toMap(ClassInfo::getClassName, Function.identity(), (c1, c2) -> c1))
        );

        // Unions the sets key by key, copying each one so neither input map changes; because union
        // is idempotent, merging the seeded entries more than once in a parallel reduce does no
        // harm.
        BinaryOperator<HashMap<String, Set<String>>> mergeMultiMaps = (x, y) -> {
            final HashMap<String, Set<String>> result = new HashMap<>(x);
            for (final Map.Entry<String, Set<String>> entry : y.entrySet()) {
                final HashSet<String> xValue = new HashSet<>(result.getOrDefault(entry.getKey(), Collections.emptySet()));
                xValue.addAll(entry.getValue());
                result.put(entry.getKey(), xValue);
            }
            return result;
        };

        // Build Multimap representing direct subclass relationships
        final HashMap<String, Set<String>> initialClasses = new HashMap<>();
        // Seeds Object's direct subclasses so that those classes get bit indices and cones even
        // when they are not in the input.
        initialClasses.put("java/lang/Object", Constants.CONCURRENT_CLASSES);

        this.classToDirectSubclasses = Collections.unmodifiableMap(
                this.getClassInfoStream(classInfos)
                .reduce(
                        initialClasses,
                        (accum, classInfo) -> {
                            // The accumulator copies instead of mutating because the seed map is
                            // the reduce identity, which every parallel partition shares.
                            HashMap<String, Set<String>> result = new HashMap<>(accum);
                            // A class whose super name is absent adds no edge.
                            classInfo.getSuperName().ifPresent(superName -> {
                                HashSet<String> subclasses = new HashSet<>(result.computeIfAbsent(superName, x -> Collections.emptySet()));
                                subclasses.add(classInfo.getClassName());
                                result.put(superName, subclasses);
                            });
                            return result;
                        },
                        mergeMultiMaps
                ));

        // Gather all known method definitions in set
        this.methodsDefined = Collections.unmodifiableSet(
                this.getClassInfoStream(classInfos)
                .flatMap(ci -> ci.getMethods().stream())
                .collect(Collectors.toSet()));

        // Build Multimap representing interface implementers
        final HashMap<String, Set<String>> initial = new HashMap<>();
        // These seeded keys make the listed interfaces count in isInterface even when no input
        // class implements them.
        initial.put("java/lang/Runnable", Collections.singleton("java/lang/Thread"));
        initial.put("java/util/concurrent/Executor", Constants.EXECUTOR_IMPLEMENTORS);
        initial.put("java/util/concurrent/ExecutorService", Constants.EXECUTOR_SERVICE_IMPLEMENTORS);
        initial.put("java/util/concurrent/CompletionService", Constants.COMPLETION_SERVICE_IMPLEMENTORS);

        this.interfaceToImplementers = Collections.unmodifiableMap(
                this.getClassInfoStream(classInfos)
                        .reduce(
                                initial,
                                (accum, classInfo) -> {
                                    HashMap<String, Set<String>> result = new HashMap<>(accum);
                                    // Interfaces record their super-interfaces in this list, so
                                    // sub-interfaces land here next to implementing classes; every
                                    // key of this map is later treated as an interface.
                                    for (final String i : classInfo.getImplementedInterfaces()) {
                                        Set<String> implementers = new HashSet<>(result.computeIfAbsent(i, x -> Collections.emptySet()));
                                        implementers.add(classInfo.getClassName());
                                        result.put(i, implementers);
                                    }
                                    return result;
                                },
                                mergeMultiMaps
                        ));

        // Gather instantiated types
        final Set<String> instantiatedTypes = Collections.unmodifiableSet(this.getClassInfoStream(classInfos)
                .flatMap(ci -> ci.getInstantiatedTypes().stream())
                .collect(Collectors.toSet()));

        // Initialize the class/integer mappers for our bitstrings
        this.initializeMappers();

        // Map the instantiated types into a bit set
        this.instantiatedTypes = this.mapClassesToBitSet(instantiatedTypes);

        // Extract reflected classes used in calls to `Class.forName`
        final Set<Type> reflectedClasses = Collections.unmodifiableSet(this.getClassInfoStream(classInfos)
                .flatMap(ci -> ci.getReflectedClasses().stream())
                .collect(Collectors.toSet()));

        // Extract reflected methods used in calls to `reflectedClass.getMethod(methodName)`
        final Set<String> reflectedMethodNames = Collections.unmodifiableSet(this.getClassInfoStream(classInfos)
                .flatMap(ci -> ci.getReflectedMethodNames().stream())
                .collect(Collectors.toSet()));

        // The pairing is global: every reflected class meets every reflected name from the whole
        // input, so if one class calls Class.forName on Foo and another calls getMethod with
        // "run", every method named run in Foo is added, provided Foo was itself in the input.
        final HashSet<MethodInfo> reflectedMethods = new HashSet<>();

        for (final Type classType : reflectedClasses) {
            for (final String methodName : reflectedMethodNames) {
                final String className = classType.getInternalName();

                // Reflected classes outside the input have no ClassInfo and contribute nothing.
                if (this.classNameToClassInfo.containsKey(className)) {
                    final ClassInfo classInfo = this.classNameToClassInfo.get(className);
                    reflectedMethods.addAll(this.getMethodsWithName(classInfo.getMethods(), methodName));
                }

            }
        }

        this.reflectedMethods = Collections.unmodifiableSet(reflectedMethods);

        this.buildDataStructuresForAnalysis();
    }

    private Stream<ClassInfo> getClassInfoStream(Collection<ClassInfo> classInfos) {
        return this.parallel ? classInfos.parallelStream() : classInfos.stream();
    }

    private Stream<ClassReader> getClassReaderStream() {
        return this.parallel ? classReaders.parallelStream() : classReaders.stream();
    }

    /**
     * Order matters: interface cones union class cones, Object's cone then takes in the interface
     * cones, applies-to sets subtract cones, and the cache compares the two.
     */
    private void buildDataStructuresForAnalysis() {
        // Build Cones
        this.buildConesForClasses();
        this.buildConesForInterfaces();
        this.buildConeForObject();

        // Build AppliesTos
        this.buildAppliesTo();

        // Build Cache
        this.buildCache();
    }

    /**
     * Cache for invocation calls from subclass to superclass methods
     */
    private void buildCache() {
        // For every type with a cone this scans all applies-to sets, so its cost grows with types
        // times methods.
        Stream<Map.Entry<String, SparseBitSet>> conesEntries =
                this.parallel ? this.cones.entrySet().parallelStream() : this.cones.entrySet().stream();

        this.classToAppliesToMethods = conesEntries
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        entry -> {
                            SparseBitSet cone = entry.getValue();

                            Stream<Map.Entry<MethodInfo, SparseBitSet>> appliesTosEntries =
                                    this.parallel ? this.appliesTos.entrySet().parallelStream() : this.appliesTos.entrySet().stream();
                            Set<MethodInfo> appliesToMethods = appliesTosEntries
                                    .map((appliesToEntry) -> {
                                        SparseBitSet appliesTo = appliesToEntry.getValue();
                                        MethodInfo methodInfo = appliesToEntry.getKey();
                                        // A method is kept only when this difference is empty; if
                                        // setDifference returns cone minus appliesTo, that means
                                        // every class in the cone dispatches to this definition.
                                        SparseBitSet bs = Utils.setDifference(cone, appliesTo);
                                        return new AbstractMap.SimpleImmutableEntry<>(methodInfo, bs);
                                    })
                                    .filter(pair -> pair.getValue().isEmpty())
                                    .map(AbstractMap.SimpleImmutableEntry::getKey)
                                    .collect(Collectors.toSet());

                            return appliesToMethods;
                        }));
    }

    /**
     * Gives Object index 0 and numbers the other names in the union's iteration order; indices
     * only need to be unique and consistent between the map and the list.
     */
    private void initializeMappers() {
        int count = 0;

        ImmutableMap.Builder<String, Integer> classToIntegerBuilder = ImmutableMap.builder();
        classToIntegerBuilder.put("java/lang/Object", count);

        ImmutableList.Builder<String> integerToClassBuilder = ImmutableList.builder();
        integerToClassBuilder.add("java/lang/Object");
        count++;

        Set<String> classNames = this.classNameToClassInfo.keySet();
        Set<String> subclassNames = new HashSet<>(
                this.classToDirectSubclasses.get("java/lang/Object"));
        // The union covers input classes plus seeded subclasses of Object that may be absent from
        // the input; skipping Object below avoids a duplicate key, which ImmutableMap.Builder
        // would reject at build().
        Set<String> union = Sets.union(classNames, subclassNames);

        for (final String className : union) {
            if (className.equals("java/lang/Object")) {
                continue;
            }
            classToIntegerBuilder.put(className, count);
            integerToClassBuilder.add(className);
            count++;
        }

        this.classToInteger = classToIntegerBuilder.build();
        this.integerToClassNames = integerToClassBuilder.build();
    }

    /**
     * Adds the cones of Object's direct subtypes into Object's existing cone in place; the class
     * pass skipped interfaces, so their cones enter here. Throws NullPointerException if any
     * direct subclass of Object still has no cone.
     */
    private void buildConeForObject() {
        final SparseBitSet bs = this.cones.get("java/lang/Object");

        for (final String subclasses : this.classToDirectSubclasses.get("java/lang/Object")) {
            final SparseBitSet b = Objects.requireNonNull(this.cones.get(subclasses),
                    String.format("Expected cone for \"%s\"", subclasses));
            bs.or(b);
        }

    }

    /**
     * Iterative post-order depth-first walk down superclass edges from Object: a node is expanded
     * on its first peek and its cone is built on the second. For Object -> A -> {B, C}, B and C
     * get {B} and {C}, A gets {A, B, C}, then Object gets bit 0 plus A's cone. Only classes
     * reachable from Object receive cones.
     */
    private void buildConesForClasses() {
        final String root = "java/lang/Object";

        Deque<String> stack = new ArrayDeque<>();
        stack.push("java/lang/Object");

        Set<String> visited = new HashSet<>();

        while (!stack.isEmpty()) {
            String currentClass = stack.peek();

            // Interfaces sit under Object because their class files name it as their superclass.
            if (this.isInterface(currentClass)) {
                // we only focus on classes right now, we'll build the interface cones
                // in the next pass
                stack.pop();
                continue;
            }

            final Collection<String> classChildren = this.classToDirectSubclasses.get(currentClass);

            final boolean isLeafNode = classChildren == null || classChildren.isEmpty();
            // Every node reached here came from Object's seeded children or from a ClassInfo, both
            // of which initializeMappers numbered, so this lookup does not fail.
            final int bitIndex = Objects.requireNonNull(this.classToInteger.get(currentClass));

            if (isLeafNode) {
                SparseBitSet bs = new SparseBitSet();
                bs.set(bitIndex);
                this.cones.put(currentClass, bs);
                visited.add(currentClass);
                stack.pop(); // done with this node

                continue;
            }

            if (visited.contains(currentClass)) {
                SparseBitSet bs = new SparseBitSet();
                bs.set(bitIndex);

                for (final String child : classChildren) {
                    // Interface children have no cone yet and are left out; buildConeForObject
                    // adds them to Object later.
                    if (this.cones.containsKey(child)) {
                        final SparseBitSet childCone = this.cones.get(child);
                        bs.or(childCone);
                    }
                }

                this.cones.put(currentClass, bs);

                // done with this node
                stack.removeFirst();
                continue;
            }

            // Explore child nodes
            visited.add(currentClass);
            for (String className : classChildren) {
                stack.push(className);
            }
        }
    }

    /**
     * Uses the same post-order walk, started from Object's direct subtypes and following the
     * implementer map. Class cones already exist, so classes are popped at once.
     */
    private void buildConesForInterfaces() {
        final String root = "java/lang/Object";
        final Collection<String> subclasses = this.classToDirectSubclasses.get(root);
        final Deque<String> stack = new ArrayDeque<>();
        final Set<String> visited = new HashSet<>();

        stack.addAll(subclasses);

        while (!stack.isEmpty()) {
            final String currentInterface = stack.peek();

            if (!this.isInterface(currentInterface)) {
                // Not an interface.
                // We already know the cone for this class
                stack.pop();
                continue;
            }

            // Unlike classes, an interface can either have an implementer, or a sub-interface (i.e.
            // can either be included in `directSubClasses` or `implementers`).

            final Collection<String> implementersAndDirectSubinterfaces =
                    this.interfaceToImplementers.getOrDefault(currentInterface, Collections.emptySet());

            // the same data structure contains all direct subinterfaces and implementers
            final Collection<String> directSubinterfaces = new HashSet<>();

            for (String i : implementersAndDirectSubinterfaces) {
                if (this.isInterface(i)) {
                    directSubinterfaces.add(i);
                }
            }

            // With no sub-interfaces, the implementing classes already carry finished cones, so
            // the union can be formed immediately.
            final boolean isLeafNode = directSubinterfaces.isEmpty();

            if (isLeafNode) {
                SparseBitSet cone = new SparseBitSet();
                for (final String implementer : implementersAndDirectSubinterfaces) {
                    // Implementers never reached from Object have no cone and are skipped.
                    if (this.cones.containsKey(implementer)) {
                        cone.or(this.cones.get(implementer));
                    }
                }

                this.cones.put(currentInterface, cone);

                stack.pop();  // Done with current interface
                continue;
            }

            // An interface reached again through another super-interface is already marked
            // visited, so it just recomputes the union from whatever child cones exist.
            if (visited.contains(currentInterface)) {

                SparseBitSet cone = new SparseBitSet();

                for (final String implementerOrSubInterface : implementersAndDirectSubinterfaces) {
                    if (this.cones.containsKey(implementerOrSubInterface)) {
                        cone.or(this.cones.get(implementerOrSubInterface));
                    }
                }

                this.cones.put(currentInterface, cone);

                stack.pop();

                continue;
            }

            // Explore child nodes
            visited.add(currentInterface);
            for (final String className : implementersAndDirectSubinterfaces) {
                stack.push(className);
            }
        }
    }

    /**
     * Example: A defines m, subclass B redefines m, and subclass C does not but has a subclass D
     * that redefines m. The overriders are cone(B) and cone(D), so A.m applies to A and C only. A
     * declaring type with no cone gets an empty set.
     */
    private void buildAppliesTo() {
        Stream<MethodInfo> stream = this.parallel ?
                this.methodsDefined.parallelStream() : this.methodsDefined.stream();
        this.appliesTos = stream
                .collect(Collectors.toMap(Function.identity(), method -> {
                    final SparseBitSet overridersCone = this.directlyOverridingClasses(method)
                            .orElse(new SparseBitSet());
                    final SparseBitSet bitSet = this.cones.get(method.getClassName());
                    SparseBitSet coneBS = (bitSet == null) ?  new SparseBitSet() : bitSet;

                    return Utils.setDifference(coneBS, overridersCone);
                }));
    }

    /**
     * Breadth-first over superclass edges from the method's class: each branch stops at the first
     * class that defines the same name and descriptor, and that class's whole cone is added.
     * Returns empty when there are no direct subclasses; interface implementers are not followed.
     */
    private Optional<SparseBitSet> directlyOverridingClasses(MethodInfo method) {
        final String className = method.getClassName();
        final SparseBitSet overridersCone = new SparseBitSet();
        final Set<String> directSubclasses = Collections.unmodifiableSet(
                this.classToDirectSubclasses.getOrDefault(className, Collections.emptySet()));

        if (directSubclasses == null || directSubclasses.isEmpty()) {
            return Optional.empty();
        }

        Deque<String> queue = new ArrayDeque<>(directSubclasses);

        while (!queue.isEmpty()) {
            String currentClass = queue.remove();

            // check to see if the class implements the method
            final MethodInfo overridingMethod = new MethodInfo(
                    currentClass, method.getMethodName(), method.getDesc());

            if (methodsDefined.contains(overridingMethod)) {
                final SparseBitSet bitSet = this.cones.get(currentClass);
                if (bitSet != null) {
                    overridersCone.or(bitSet);
                }
                continue;
            }

            if (this.classToDirectSubclasses.get(currentClass) == null
                    || this.classToDirectSubclasses.get(currentClass).isEmpty()) {
                continue;
            }

            queue.addAll(this.classToDirectSubclasses.get(currentClass));

        }

        return Optional.of(overridersCone);
    }

    /**
     * Names without an index are skipped without error; the size passed is only a capacity hint.
     */
    private SparseBitSet mapClassesToBitSet(Collection<String> classes) {
        final int numberOfClasses = this.classToInteger.size();
        final SparseBitSet bs = new SparseBitSet(numberOfClasses);

        for (String className : classes) {
            if (this.classToInteger.containsKey(className)) {
                final int bitIndex = this.classToInteger.get(className);
                bs.set(bitIndex);
            }
        }

        return bs;
    }

    /**
     * An interface is recognised only as a key of interfaceToImplementers, so an input interface
     * that nothing implements or extends is handled as a class.
     */
    private boolean isInterface(String className) {
        return this.interfaceToImplementers.containsKey(className);
    }

    /**
     * Readers not made by the Path constructor get a warning without a location; the stack trace
     * goes to debug only.
     */
    private void handleClassFileError(Exception e, @NotNull ClassReader cr) {
        final Path path = this.classReaderPathMap.get(cr);

        if (path != null) {
            handleClassFileError(e, path);
        } else {
            LOGGER.debug("Error reading bytecode", e);
            LOGGER.warn("Ignoring invalid class found.");
        }
    }

    private void handleClassFileError(Exception e, @NotNull Path path) {
        LOGGER.debug("Error reading bytecode", e);
        LOGGER.warn("Ignoring invalid class found at path: '{}'", path);
    }

    @Override
    public CallGraph getCallGraph() {
        return this.callGraph;
    }

    @Override
    public Set<MethodInfo> getMethodsDefined() {
        return Collections.unmodifiableSet(this.methodsDefined);
    }

}

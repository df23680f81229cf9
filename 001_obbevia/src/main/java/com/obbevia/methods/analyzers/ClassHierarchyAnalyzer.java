package com.obbevia.methods.analyzers;

import com.obbevia.analysis.utils.Utils;
import com.obbevia.methods.BitSetIterator;
import com.obbevia.methods.CHACallSite;
import com.obbevia.methods.CallSite;
import com.obbevia.methods.ClassInfo;
import com.obbevia.methods.Mapper;
import com.obbevia.methods.MethodDefinition;
import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.MethodInfoImpl;
import com.zaxxer.sparsebits.SparseBitSet;

import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Refinement step, to prune results based on the Class Hierarchy Analysis (CHA)
 * algorithm.
 * <p>
 * The idea of this refinement is to replace virtual methods with a call to all
 * virtual methods defined in a class and its subclasses (the class hierarchy)
 * that actually override 1) that specific method and 2) actually are
 * instantiated somewhere in the codebase.
 * <p>
 * For example, suppose that we have class Base, AbstractA which extends base,
 * B and C, which both extend AbstractA. All classes implement the A#doo method.
 * Suppose that some calling method calls `a.doo()`, and `a` is declared as type
 * Base, but could be instantiated with B or C. A conservative analysis would
 * dictate that we would consider calls to both B#doo and C#doo. However, if
 * only B#doo is instantiated (and not C#doo), that means we can only call B#doo
 * and thus should not have to consider C#doo in our analysis.
 * <p>
 * Due to inheritance though, since AbstractA#doo is not defined (since we only
 * have bytecode access), we would have to consider the call to AbstractA#doo
 * active too. Note that it could be the case that AbstractA#doo is not defined
 * but B and C are. Then if B were instantiated, but C was not, then we would
 * only consider B#doo to be called by the calling method. Similarly, we would
 * treat C#doo as called if and only if C was instantiated.
 * <p>
 * Note that this pruning calls for a batch analysis phase, rather than a visit
 * of a single edge (or method). This means that this Refinement works with
 * regard to the whole set of methods, calls and outputs a new set of calls.
 */
public class ClassHierarchyAnalyzer implements CodeAnalyzer {

	/**
	 * Descriptors in this class hold only the parameter list, without the return type, as the "()"
	 * checks for start, run and call show.
	 */
	private static final String SUBMIT_CALLABLE_DESC = "(Ljava/util/concurrent/Callable;)";
	/**
	 * Used only for CompletionService.submit(Runnable, Object); the ExecutorService check lists
	 * its Runnable descriptors inline.
	 */
	private static final String SUBMIT_RUNNABLE_DESC =
			"(Ljava/lang/Runnable;Ljava/lang/Object;)";
	/**
	 * Held as passed, not copied. cones, mapper and instantiatedTypes below are filled by analyze
	 * and overwritten by every later call to it; the thread and executor checks read cones and
	 * mapper, so they only work once analyze has built them.
	 */
	private final Set<ClassInfo> classInfos;

	// A flag to use parallel streams
	private final boolean parallel;

	// For a class C, the cones map lets us know all classes that C could be.
	// The set includes C itself and all classes that implement/subclass C,
	// directly or transitively.
	// The class string names are internal names of classes.
	private Map<String, SparseBitSet> cones;

	// Maps class names to bit indices for the bitsets
	private Mapper<String> mapper;

	// Represents the classes that have been instantiated in the codebase.
	private SparseBitSet instantiatedTypes;

	/**
	 * Sequential streams by default.
	 */
	public ClassHierarchyAnalyzer(Set<ClassInfo> classInfos) {
		this(classInfos, false);
	}

	public ClassHierarchyAnalyzer(Set<ClassInfo> classInfos,
			boolean parallel) {
		this.classInfos = classInfos;
		this.parallel   = parallel;
	}

	/**
	 * Analyzes the set of call sites with Class Hierarchy Analysis.
	 * <p>
	 * See the summary of this class for our motivations. In doing this
	 * analysis, we only consider the class hierarchy itself. We actually want
	 * to consider 1) the types a variable could be, 2) the types that are
	 * instantiated in the code, and 3) the methods 'defined' in each of those
	 * types (determined using method.appliesTo).
	 * <p>
	 * The resulting set of call sites is the original set of call sites but
	 * replacing all virtual call sites with new/refined virtual call sites.
	 * This new set of code sites is potentially smaller than the original set
	 * of code sites, since we would be considering calls to fewer types/classes
	 * as a result of our analysis.
	 * 
	 * @param callSites
	 *            The set of call sites to analyze
	 */
	@Override
	public Set<CHACallSite> analyze(Set<CHACallSite> callSites) {

		// Same object as the field; the local only shadows it.
		Set<ClassInfo> classInfos = this.classInfos;

		// First, determine the class hierarchy.
		Map<String, Set<String>> classHierarchy =
				buildClassHierarchy(getClassInfoStream(classInfos));
		// Then build a mapper for our classes
		this.mapper = initializeMapper();

		// Next, build up the cones; the cone of a class A represents which
		// classes a point of type A could be: A itself and all of its
		// subclasses/implementors.
		// The keys are the name (internal names) of the classes.
		this.cones = buildCones(classHierarchy, mapper);

		// Collect all of the methods defined in the classes.
		Set<MethodInfo> allMethodInfos =
				getClassInfoStream(classInfos).flatMap(c -> c.getMethods().stream())
				.map(MethodDefinition::getMethod)
				.collect(Collectors.toSet());

		// Builds a mapping from method definitions to bitsets; if the corresponding
		// bitset has a 1 at index i, then the method appliesTo class i; else it
		// doesn't.
		// Note that if a certain method defined in class A overloads another method
		// defined in class A, they will hash to different values in this mapping
		// since they have different descriptors.
		Map<MethodDefinition, SparseBitSet> appliesTos =
				buildAppliesTo(getClassInfoStream(classInfos), allMethodInfos, classHierarchy);

		// Cache the translation of classes to methods, returning the refined set
		Map<String, Set<MethodDefinition>> classToAppliesToMethods =
				buildCache(appliesTos);

		// Map from class names to concrete class infos
		Map<String, ClassInfo> classNameToClassInfo =
				Collections.unmodifiableMap(getClassInfoStream(classInfos)
						.collect(Collectors.toMap(
								ci -> ci.getClassName(), Function.identity(),
								(c1, ignored) -> c1)));

		// Collect the names of all instantiated types and convert them to a bitset
		Set<String> instantiatedTypeNames =
				Collections.unmodifiableSet(getClassInfoStream(this.classInfos)
						.flatMap(ci -> ci.getInstantiatedTypes().stream())
						.collect(Collectors.toSet()));

		// Instantiated names the mapper does not know are dropped here, so they never turn up as
		// callees from a cone.
		this.instantiatedTypes =
				mapClassesToBitSet(instantiatedTypeNames, mapper);

		HashSet<CHACallSite> result = new HashSet<>();

		// For each of the call sites, we either retain them (if they are not
		// virtual calls or if the called method/class pair does not apply to
		// the class hierarchy) or we replace them (if the called method/class
		// pair does apply to classes in the hierarchy).
		for (CHACallSite callSite : callSites) {
			// Only virtual calls are refined; every other call type passes through unchanged.
			if (callSite.getCallType().equals(CHACallSite.CallType.VIRTUAL)) {
				MethodInfo callee = callSite.getCallee();
				MethodInfo caller = callSite.getCaller();
				String receiver = callee.getClassName();

				// In case someone tries to CHA-ify a call to a class that is
				// not defined, keep the call site as it is.
				// Want to cut off further analysis, since CHA checks will not
				// work on this code path.
				if (!classNameToClassInfo.containsKey(receiver)) {
					result.add(callSite);
					continue;
				}

				// Get the type cone, representing the instances of `receiver`
				// that could exist. 
				SparseBitSet cone = cones.get(receiver);
				
				// Ensures that we don't determine the CHACallSites for an
				// unknown class.
				if (cone == null) {
					// A defined class has no cone when it is neither a parent in the hierarchy nor
					// reachable as a child of one.
					result.add(callSite);
					continue;
				}

				// Thread starts and executor submissions are redirected to the
				// `run` or `call` methods of all instantiated Runnable or
				// Callable classes; we don't want false negatives, so include
				// all of these methods no matter what the receiver's class
				// hierarchy is.
				Set<CHACallSite> allVirtualCalls;
				// These redirections swap the receiver's cone for the cone of Runnable or
				// Callable, so the callees become the instantiated implementors of those
				// interfaces, not the thread or executor class.
				if (isStartingThread(callee) ||
						isExecutingThreadThroughExecutor(callee) ||
						isExecutingThreadThroughExecutorService(callee) ||
						isExecutingThreadThroughCompletionService(callee)) {
					allVirtualCalls =
							toVirtualCallSites("run", "()",
									cones.get("java/lang/Runnable"),
									callSite, classNameToClassInfo);
				} else if (isExecutingCallableThroughExecutorService(callee) ||
						isExecutingCallableThroughCompletionService(callee)) {
					allVirtualCalls =
							toVirtualCallSites("call", "()",
									cones.get("java/util/concurrent/Callable"),
									callSite,
									classNameToClassInfo);
				} else {
					// One call site per instantiated class in the receiver's cone, each naming
					// that class even when the method is only inherited there.
					allVirtualCalls =
							toVirtualCallSites(callee.getMethodName(),
									callee.getDesc(), cone,
									callSite, classNameToClassInfo);
				}

				// Get all of the methods in the type cone, i.e. all of the
				// methods the current class could refer to.
				Collection<MethodDefinition> methods =
						classToAppliesToMethods.getOrDefault(receiver, Collections.emptySet());

				// In this case, add the single virtual call which represents
				// the entire cone.
				for (MethodDefinition methodDefinition : methods) {
					// Only methods whose appliesTo covers the receiver's whole cone are listed, so
					// a match stands for every class in the cone it applies to.
					MethodInfo method = methodDefinition.getMethod();
					boolean hasSameNameAndDesc = method.getMethodName().equals(callee.getMethodName()) &&
							method.getDesc().equals(callee.getDesc());
					boolean isAbstract = methodDefinition.getAttributes().contains(MethodDefinition.Attribute.ABSTRACT);
					if (hasSameNameAndDesc && !isAbstract) {
						SparseBitSet appliesTo = appliesTos.get(methodDefinition);

						/* The set of methods that appear in this specific method
						 * along with appliesTo may actually be a cone at this
						 * layer of the type hierarchy.  Consider a class A, with a
						 * superclass B, where A and B both override abstract
						 * lifecycle method as defined in the interface, I.  The
						 * appliesTo set for I.lifecycleMethod would contain both A
						 * and B, since they both don't have an implementation.  If
						 * our CHA for the class hierarchy determined that the
						 * upper bound on the type of `a` in the call stack
						 *
						 *      Object a = ...
						 *      a.lifecycleMethod()
						 *
						 * was Object, the cones for Object would contain only
						 * Object.  However, we would add CallSites from Object to
						 * both I.lifecycleMethod, A.lifecycleMethod, and
						 * B.lifecycleMethod -- we add I.lifecycleMethod as part
						 * of the virtual call and we add A.lifecycleMethod and
						 * B.lifecycleMethod as part of our appliesTos/cone
						 * analysis above.
						 *
						 * To avoid this unsoundness, we remove all call sites of
						 * the form Object -> [I|A|B].lifecycleMethod and add the
						 * one CallSite Object -> I.lifecycleMethod (since either
						 * is technically sound/correct, and only Object will be
						 * instantiated).
						 *
						 * The values MUST be a bitset, since we need to
						 * subtract prior to determining whether the CallSite
						 * truly applies to the current class in the class
						 * hierarchy.  Not doing this will give unsound results. */
						for (Integer i : new BitSetIterator(appliesTo)) {
							// Rebuild the per-class call that toVirtualCallSites made for this
							// class, so it can give way to the single call to the defining method.
							String className = mapper.reverseLookup(i);
							MethodInfo m = MethodInfoImpl.builder()
									.withClassName(className)
									.withMethodName(callee.getMethodName())
									.withDesc(callee.getDesc())
									.build();
							CallSite removableCallSite = new CallSite(caller, m,
									callSite.getFileName(), callSite.getLineNumber());
							allVirtualCalls.remove(removableCallSite);
						}
						// Added after the removals: the defining class is in its own appliesTo, so
						// adding first could let the loop above remove this very call.
						allVirtualCalls.add(new CHACallSite(caller, method,
								callSite.getFileName(),
								callSite.getLineNumber(),
								CHACallSite.CallType.VIRTUAL));
					}
				}
				// When no class in the cone is instantiated and no applicable method matches,
				// allVirtualCalls is empty and the original call site is not kept.
				result.addAll(allVirtualCalls);
			} else {
				result.add(callSite);
			}
		}
		return result;
	}
	
	// Creates a virtual call site from the type cone, the current method
	// definition, and the call site
	private Set<CHACallSite> toVirtualCallSites(String methodName,
			String desc, SparseBitSet cone, CHACallSite oldCallSite,
			Map<String, ClassInfo> classNameToClassInfo) {
		// For each of the classes in the type cone, if they are instantiated,
		// convert each concrete class to a virtual call site by mapping the
		// class name to a method info.
		BitSetIterator bitSetIterator = new BitSetIterator(cone);
		// Indices outside instantiatedTypes are skipped, and so are names with no ClassInfo, such
		// as parents known only by name. An empty cone gives an empty set.
		return StreamSupport.stream(bitSetIterator.spliterator(), false)
		.filter(i -> this.instantiatedTypes.get(i))
		.map(i -> classNameToClassInfo.get(mapper.reverseLookup(i)))
		.filter(Objects::nonNull)
		.map(classInfo -> {
			// Generate a new method info to replace the current method.
			MethodInfo coneCallee = MethodInfoImpl.builder()
					.withClassName(classInfo.getClassName())
					.withMethodName(methodName)
					.withDesc(desc)
					.build();
			// Build a new call site, where we use the same caller as before,
			// but now we have a virtual call which uses the new coneCallee.
			return new CHACallSite(oldCallSite.getCaller(), coneCallee,
					oldCallSite.getFileName(),
					oldCallSite.getLineNumber(),
					CHACallSite.CallType.VIRTUAL);
		}).collect(Collectors.toSet());
	}

	// Build the cache, which is a mapping between a class name and the
	// applicable methods for the class.
	// A method applies to a class if its appliesTo set covers the whole cone
	// of that class.
	private Map<String, Set<MethodDefinition>> buildCache(
			Map<MethodDefinition, SparseBitSet> appliesTos) {

		// Depending on whether we need to parallel, pull streams from cones and
		// appliesTos accordingly.
		Stream<Map.Entry<String, SparseBitSet>> conesEntries =
				parallel ? cones.entrySet().parallelStream() : cones.entrySet()
						.stream();

		// Example: B has subclass A, A has subclass C, and both B and A declare foo. cone(B) = {B,
		// A, C}, cone(A) = {A, C}, cone(C) = {C}; appliesTo(B#foo) = {B}, appliesTo(A#foo) = {A,
		// C}. The cache maps A and C to A#foo and B to nothing, since no single foo covers B's
		// whole cone. Work grows with cones times methods.
		return conesEntries
				.collect(Collectors.toMap(e -> e.getKey(),
						entry -> {
							SparseBitSet cone = entry.getValue();

							// The difference of the current cone set and the
							// appliesTo set represents the classes of the
							// cone that the method does not apply to.
							// If it is empty, the method is included in the
							// cache, indicating that the current class has
							// the method, minding overrides.

							Stream<Map.Entry<MethodDefinition, SparseBitSet>> appliesTosEntries =
									parallel ? appliesTos.entrySet().parallelStream() : appliesTos.entrySet()
											.stream();
							Set<MethodDefinition> appliesToMethods =
									appliesTosEntries
											// Subtract the appliesTo set of each
											// method from the cone
											.map(appliesToEntry -> {
												SparseBitSet appliesTo =
														appliesToEntry.getValue();
												MethodDefinition methodDefinition =
														appliesToEntry.getKey();
												SparseBitSet bs = Utils.setDifference(cone, appliesTo);
												return new AbstractMap.SimpleImmutableEntry<>(methodDefinition, bs);
											})

											// Keep only the methods whose
											// difference is empty.
											.filter(pair -> pair.getValue().isEmpty())
											// Extract the methods from the remaining
											// pairs
											.map(AbstractMap.SimpleImmutableEntry::getKey)
											.collect(Collectors.toSet());
							return appliesToMethods;
						}
				));
	}

	/**
	 * A method's appliesTo is the cone of its declaring class minus the cones of the nearest
	 * subclasses that redeclare it, e.g. {B, A, C} - {A, C} = {B} for B#foo above. A declaring
	 * class with no cone gives an empty set; equal keys are merged by union.
	 */
	private Map<MethodDefinition, SparseBitSet> buildAppliesTo(Stream<ClassInfo> classInfoStream, Set<MethodInfo> methodInfos,
			Map<String, Set<String>> classHierarchy) {
		return classInfoStream
				.flatMap(classInfo -> classInfo.getMethods().stream())
				.collect(Collectors.toMap(Function.identity(),
						methodDefinition -> {
							// If the current method is known to be overridden in a class
							// `C`, a sub-class of the containing class, then `C`'s member
							// must not be in set `T(m)` for every `m` that is defined in
							// `C`.
							SparseBitSet overridersCone =
									this.directlyOverridingClasses(methodDefinition,
											cones, methodInfos, classHierarchy).orElse(new SparseBitSet());

							SparseBitSet bitSet = cones.get(methodDefinition.getMethod()
									.getClassName());

							SparseBitSet coneBS = bitSet == null ? new SparseBitSet() : bitSet;
							return Utils.setDifference(coneBS, overridersCone);
						}, (bs1, bs2) -> {
							SparseBitSet result = new SparseBitSet();
							result.or(bs1);
							result.or(bs2);
							return result;
						}));
	}

	/**
	 * Parents known only by name are added too: buildCones looks up every hierarchy key, and those
	 * keys are super and interface names that may not be among the defined classes.
	 */
	private Mapper<String> initializeMapper() {
		// Start with the class names of the defined classes.
		Set<String> classNames =
				new HashSet<String>(getClassInfoStream(classInfos).map(ClassInfo::getClassName)
						.collect(Collectors.toSet()));

		// Add all super names, and implemented interface names.
		classNames.addAll(getClassInfoStream(classInfos)
				.map(ClassInfo::getSuperName)
				.filter(Optional::isPresent)
				.map(Optional::get)
				.collect(Collectors.toSet()));
		classNames.addAll(getClassInfoStream(classInfos)
				.flatMap(ci -> ci.getImplementedInterfaces().stream())
				.collect(Collectors.toSet()));
		return new Mapper<>(classNames);
	}

	/**
	 * Builds the class hierarchy from a list of classes, building up a mapping
	 * between a class and the inputs that extend it (not recursively).
	 * 
	 * @param classInfos
	 *            - a collection of all of the classes defined in the codebase.
	 * @return A map from a class name to the classes that directly extend
	 *         it.
	 */
	static Map<String, Set<String>>
			buildClassHierarchy(Stream<ClassInfo> classInfos) {

		// Each step copies the accumulator, so the identity map is never written; a parallel
		// reduce reuses the identity, and writing into it would leak entries between branches. The
		// copying makes cost grow with classes times map size.
		HashMap<String, Set<String>> initialClasses = new HashMap<>();
		return Collections.unmodifiableMap(
				classInfos
						.reduce(initialClasses, (accum, classInfo) -> {
							HashMap<String, Set<String>> result =
									new HashMap<>(accum);

							Set<String> superClasses = new HashSet<>(classInfo
									.getImplementedInterfaces());

							classInfo.getSuperName()
									.ifPresent(superName -> superClasses
											.add(superName));
							// Interfaces and the superclass are treated alike, so a class becomes
							// a child of each of them.
							for (String superClass : superClasses) {
								HashSet<String> subclasses =
										new HashSet<>(
												result.computeIfAbsent(superClass,
														x -> Collections.emptySet()));

								subclasses.add(classInfo.getClassName());
								result.put(superClass, subclasses);
							}
							return result;
						}, ClassHierarchyAnalyzer::mergeMultiMaps));
	}

	/**
	 * Iterative post-order walk. Example: Object -> {A}, A -> {B} gives cones B = {B}, A = {A, B},
	 * Object = {Object, A, B}.
	 */
	private Map<String, SparseBitSet> buildCones(
			Map<String, Set<String>> classHierarchy, Mapper<String> mapper) {
		HashMap<String, SparseBitSet> cones = new HashMap<>();
		Deque<String> stack = new ArrayDeque<>();
		for (String cls : classHierarchy.keySet()) {
			stack.push(cls);
		}
		Set<String> visited = new HashSet<>();
		while (!stack.isEmpty()) {
			// Peek, not pop: a non-leaf class stays on the stack while its children are processed
			// above it.
			String currentClass = stack.peek();
			Collection<String> classChildren = classHierarchy.get(currentClass);
			boolean isLeafNode =
					classChildren == null || classChildren.isEmpty();
			// Every class on the stack must be known to the mapper; initializeMapper adds all
			// parent and child names for this.
			int bitIndex = mapper.lookup(currentClass);
			if (isLeafNode) {
				SparseBitSet bs = new SparseBitSet();
				bs.set(bitIndex);
				cones.put(currentClass, bs);

				// Store the fact that the current class has been visited
				visited.add(currentClass);
				stack.pop();
			} else {
				// A non-leaf reaches the top twice and the visited check tells the two apart: the
				// first time pushes its children, the second, after they are popped, merges their
				// cones with its own bit. A cycle therefore still ends.
				if (visited.contains(currentClass)) {
					SparseBitSet bs = new SparseBitSet();
					bs.set(bitIndex);

					for (String child : classChildren) {
						// Children whose cone is not built yet are skipped rather than failing.
						if (cones.containsKey(child)) {
							SparseBitSet childCone = cones.get(child);
							bs.or(childCone);
						}
					}

					cones.put(currentClass, bs);
					// Remove the top of the stack.
					stack.removeFirst();
				} else {
					visited.add(currentClass);
					for (String className : classChildren) {
						stack.push(className);
					}
				}
			}
		}

		return cones;
	}

	/**
	 * Searches all overriding classes to see if the application directly
	 * declares the methodInfo.
	 * 
	 * For example, suppose that class A extends B and we have method B#foo and
	 * A#foo. Then, this method would return the bitset corresponding to the
	 * cone of A, since A#foo directly overrides B#foo (now it doesn't matter
	 * is A is an abstract class or interface, e.g. depends on the directly
	 * invoked method). Suppose that we have also defined C which extends A but
	 * does not declare foo. C is already part of the cone of A, so the
	 * subclasses of A are not searched any further.
	 * 
	 * @param methodDefinition
	 *            the method in question
	 * @param cones
	 *            the map of all cones in the application, indexed by class
	 *            names.
	 * @param allMethodInfos
	 *            all of the methods in the application.
	 * @param classHierarchy
	 *            the map from a class name to its direct subclasses.
	 * @return The bitset as described in the summary, or empty if the class
	 *         has no direct subclasses.
	 */
	Optional<SparseBitSet> directlyOverridingClasses(
			MethodDefinition methodDefinition, Map<String, SparseBitSet> cones,
			Set<MethodInfo> allMethodInfos,
			Map<String, Set<String>> classHierarchy) {
		// For each subclass, determine if the same method is defined in the
		// subclass with the current method
		MethodInfo method = methodDefinition.getMethod();
		String className = method.getClassName();
		SparseBitSet overridersCone = new SparseBitSet();
		Set<String> directSubclasses =
				Collections.unmodifiableSet(classHierarchy.getOrDefault(
						className, Collections.emptySet()));
		if (directSubclasses == null || directSubclasses.isEmpty()) {
			// Empty means no direct subclasses; the caller substitutes an empty bitset, so the
			// method's appliesTo is then its class's whole cone.
			return Optional.empty();
		} else {
			// We will perform a BFS, since we want to stop descending a branch
			// once we find a sub-class that overrides the same method.
			// Add all of the direct sub-classes to the queue, since those are
			// the ones we are interested in.
			Deque<String> queue = new ArrayDeque<>(directSubclasses);
			while (!queue.isEmpty()) {
				String currentClass = queue.remove();
				MethodInfo overridingMethod = MethodInfoImpl.builder()
						.withClassName(currentClass)
						.withMethodName(method.getMethodName())
						.withDesc(method.getDesc())
						.build();
				// Checks to see if the actual method info exists in the set of
				// all methods defined in the classes. If so, skip the entire
				// cone of the found class and include the direct overriding
				// class in the set.
				if (allMethodInfos.contains(overridingMethod)) {
					// The first redeclaring class on a branch contributes its whole cone, which
					// already covers its subclasses, so that branch is not searched further.
					SparseBitSet bitSet = cones.get(currentClass);
					if (bitSet != null) {
						overridersCone.or(bitSet);
					}
				} else {
					// Only consider the non-null classes that have children.
					if (classHierarchy.get(currentClass) == null ||
							classHierarchy.get(currentClass).isEmpty()) {
						continue;
					}
					// Only classes that do not redeclare the method are descended into. A class
					// reached through two parents is checked twice; or-ing the same cone again
					// changes nothing.
					queue.addAll(classHierarchy.get(currentClass));
				}
			}
			return Optional.of(overridersCone);
		}
	}
	
	private Stream<ClassInfo> getClassInfoStream(Collection<ClassInfo> classInfos) {
		return parallel ? classInfos.parallelStream() : classInfos.stream();
	}

	/**
	 * Merges the two multimaps into one multimap. For a key k, if x has a value
	 * and y does not have a value, then the x value is used; if y has a value
	 * and x does not have a value, then the y value is used; if both have a
	 * value, the union of both is used. This method does not mutate x or y.
	 * 
	 * @param x
	 *            A multimap mapping from a -> sets of b
	 * @param y
	 *            A multimap mapping from a -> sets of b
	 * @return The merged image of x and y; no values are lost
	 */
	private static <K, V> HashMap<K, Set<V>> mergeMultiMaps(
			HashMap<K, Set<V>> x, HashMap<K, Set<V>> y) {
		// Create a new map and collect
		HashMap<K, Set<V>> result = new HashMap<>(x);
		// Push elements from y into the result; if a key already exists in
		// the map, the values from x and y are merged into a new set.
		for (Map.Entry<K, Set<V>> entry : y.entrySet()) {
			// A fresh set per key keeps both inputs unchanged, which the parallel reduce in
			// buildClassHierarchy relies on.
			HashSet<V> xValue = new HashSet<>(
					result.getOrDefault(entry.getKey(), Collections.emptySet()));
			xValue.addAll(entry.getValue());
			result.put(entry.getKey(), xValue);
		}
		return result;
	}

	private SparseBitSet mapClassesToBitSet(Collection<String> classes,
			Mapper<String> mapper) {
		// Generate a new bitset sized to the number of mapped classes
		int numberOfClasses = mapper.size();
		SparseBitSet bs = new SparseBitSet(numberOfClasses);
		for (String className : classes) {
			// Names the mapper does not know are skipped, so lookup is only asked for mapped
			// names.
			if (mapper.contains(className)) {
				int bitIndex = mapper.lookup(className);
				bs.set(bitIndex);
			}
		}
		return bs;
	}

	private boolean isExecutingCallableThroughCompletionService(
			MethodInfo callee) {
		return isExecutingThroughCompletionService(callee,
				SUBMIT_CALLABLE_DESC);
	}

	private boolean isExecutingThreadThroughCompletionService(
			MethodInfo callee) {
		return isExecutingThroughCompletionService(callee,
				SUBMIT_RUNNABLE_DESC);
	}

	// Whether the given method is a submit call with the given descriptor on
	// a CompletionService or one of its implementations.
	private boolean isExecutingThroughCompletionService(MethodInfo callee,
			String submitMethodDesc) {
		String methodName = callee.getMethodName();
		String desc = callee.getDesc();
		String className = callee.getClassName();
		boolean implementsCompletionService =
				isInConeSet("java/util/concurrent/CompletionService", className);

		boolean isCallingSubmit =
				methodName.equals("submit") && desc.equals(submitMethodDesc);
		// The exact-name test catches calls declared on the interface itself when no analyzed
		// class implements it, since isInConeSet is false without a cone.
		return isCallingSubmit &&
				(className.equals("java/util/concurrent/CompletionService")
						|| implementsCompletionService);
	}

	private boolean isExecutingThreadThroughExecutorService(final MethodInfo callee) {
		String methodName = callee.getMethodName();
		String desc = callee.getDesc();
		String className = callee.getClassName();
		boolean implementsExecutorService =
				isInConeSet("java/util/concurrent/ExecutorService", className);

		// Covers both submit(Runnable, Object) and submit(Runnable).
		boolean isCallingSubmit =
				methodName.equals("submit") &&
				(desc.equals("(Ljava/lang/Runnable;Ljava/lang/Object;)") ||
					desc.equals("(Ljava/lang/Runnable;)"));

		return isCallingSubmit &&
				(className.equals("java/util/concurrent/ExecutorService")
						|| implementsExecutorService);
	}

	private boolean isExecutingCallableThroughExecutorService(
			MethodInfo callee) {
		String methodName = callee.getMethodName();
		String desc = callee.getDesc();
		String className = callee.getClassName();
		boolean implementsExecutorService =
				isInConeSet("java/util/concurrent/ExecutorService", className);
		boolean isCallingSubmit =
				methodName.equals("submit") && desc.equals("(Ljava/util/concurrent/Callable;)");
		// invokeAll and invokeAny take a collection of Callables, so they are redirected to call
		// as well.
		boolean isCallingInvokeAll = methodName.equals("invokeAll") &&
				(desc.equals("(Ljava/util/Collection;)") || desc
						.equals("(Ljava/util/Collection;JLjava/util/concurrent/TimeUnit;)"));
		boolean isCallingInvokeAny = methodName.equals("invokeAny") &&
				(desc.equals("(Ljava/util/Collection;)") || desc
						.equals("(Ljava/util/Collection;JLjava/util/concurrent/TimeUnit;)"));
		return (isCallingInvokeAll || isCallingInvokeAny || isCallingSubmit) &&
				(className.equals("java/util/concurrent/ExecutorService") ||
						implementsExecutorService);

	}

	private boolean isExecutingThreadThroughExecutor(MethodInfo callee) {
		boolean implementsExecutor =
				isInConeSet("java/util/concurrent/Executor", callee.getClassName());
		return callee.getMethodName().equals("execute")
				&& callee.getDesc().equals("(Ljava/lang/Runnable;)")
				&& (callee.getClassName().equals("java/util/concurrent/Executor")
						|| implementsExecutor);
	}

	private boolean isStartingThread(MethodInfo callee) {
		boolean isAThread =
				isInConeSet("java/lang/Thread", callee.getClassName());
		// No exact-name fallback here: start is redirected only when java/lang/Thread has a cone,
		// that is, when some analyzed class extends it.
		return callee.getMethodName().equals("start") && callee.getDesc().equals("()") && isAThread;
	}

	/**
	 * classB must be a name the mapper knows; the callers pass the receiver, which analyze has
	 * already checked to be a defined class.
	 */
	private boolean isInConeSet(String classA, String classB) {
		SparseBitSet cone = cones.get(classA);
		return cone != null && cones.get(classA).get(mapper.lookup(classB));
	}
}

package com.obbevia.methods.analyzers;

import com.obbevia.methods.CHACallSite;
import com.obbevia.methods.ClassInfo;
import com.obbevia.methods.MethodDefinition;
import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.java.Constants;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.objectweb.asm.Type;

/**
 * This visitor visits the set of reflected classes. It then adds a call to each
 * of the reflected methods, on each of the reflected classes.
 * <p>
 * This adds a method resolution for each reflected method name in every
 * reflected class. This adds a lot of code to the call graph that might not
 * actually be called at runtime.
 */
public class ReflectedMethodsAnalyzer implements CodeAnalyzer {

	private final Set<ClassInfo> classInfos;

	private final boolean parallel;

	public ReflectedMethodsAnalyzer(Set<ClassInfo> classInfos,
			boolean parallel) {
		super();
		this.classInfos = classInfos;
		this.parallel = parallel;
	}

	/**
	 * Analyzes the set of call sites for reflected classes and reflected
	 * methods.
	 * <p>
	 * This method does NOT attempt to determine the liveness or lack of
	 * liveness of a reflected method/class. Whenever a reflection invocation of
	 * the form Method.invoke is detected, it is replaced by calls to ALL
	 * methods with a reflected name defined in ALL reflected classes. This is
	 * an extremely conservative assumption and may lead to false positives.
	 * 
	 * @param callSites
	 *            the set of call sites in the application
	 * @return A refined set of call sites
	 */
	@Override
	public Set<CHACallSite> analyze(Set<CHACallSite> callSites) {
		Set<Type> reflectedClasses =
				Collections.unmodifiableSet(getClassInfoStream(classInfos)
						.flatMap(ci -> ci.getReflectedClasses().stream())
						.collect(Collectors.toSet()));

		// With no reflected classes the input set itself is returned, not a copy, and no
		// Method.invoke call is replaced.
		if (reflectedClasses.isEmpty()) {
			return callSites;
		}

		Set<String> reflectedMethodNames =
				Collections.unmodifiableSet(getClassInfoStream(classInfos)
						.flatMap(ci -> ci.getReflectedMethodNames().stream())
						.collect(Collectors.toSet()));

		// Duplicate class names keep the first ClassInfo.
		Map<String, ClassInfo> classNameToClassInfo =
				Collections.unmodifiableMap(getClassInfoStream(classInfos)
						.collect(Collectors.toMap(
								ci -> ci.getClassName(), Function.identity(),
								(c1, ignored) -> c1)));

		// Generate a set of all the MethodInfo that could be reflected methods.
		// This is the cross product of the reflected method names and the
		// reflected classes, restricted to the methods that actually exist in
		// the loaded classes.
		HashSet<MethodInfo> reflectedMethods = new HashSet<>();
		for (Type classType : reflectedClasses) {
			for (String methodName : reflectedMethodNames) {
				// Internal names use slashes, the same form as ClassInfo class names.
				String className = classType.getInternalName();
				// If the reflected class appears in the visitor, we can find
				// all of the reflected methods inside that class, i.e.
				// Class.getMethod("lookThisUp") will have some corresponding
				// method in the classInfo with the name "lookThisUp".
				if (classNameToClassInfo.containsKey(className)) {
					ClassInfo classInfo = classNameToClassInfo.get(className);
					// Only methods the class itself declares are found; a reflected name that is
					// only inherited from a parent adds nothing here.
					List<MethodInfo> methods = classInfo.getMethods().stream()
							.map(MethodDefinition::getMethod)
							.collect(Collectors.toList());
					// Get all of the available methods defined as part of the class,
					// add and filter those which correspond to the correct name.
					reflectedMethods.addAll(getMethodsWithName(methods, methodName));
				}
			}
		}

		HashSet<CHACallSite> result = new HashSet<>();
		for (CHACallSite callSite : callSites) {
			// Every virtual Method.invoke call becomes one call to each reflected method, whatever
			// the receiver or arguments. If reflectedMethods is empty, the invoke call site is
			// dropped with no replacement.
			if (callSite.getCallType().equals(CHACallSite.CallType.VIRTUAL)
					&& callSite.getCallee().equals(Constants.METHOD_INVOKE)) {
				// For each of the reflected methods, create a new invoked call
				// site with the reflected method and virtual invocation, since
				// we are invoking a method.
				for (MethodInfo method : reflectedMethods) {
					CHACallSite newCallSite = new CHACallSite(callSite.getCaller(), method,
							callSite.getFileName(),
							callSite.getLineNumber(),
							CHACallSite.CallType.VIRTUAL);
					result.add(newCallSite);
				}
			} else {
				result.add(callSite);
			}
		}

		return result;
	}

	private Set<MethodInfo> getMethodsWithName(Collection<MethodInfo> methods,
			String methodName) {
		Set<MethodInfo> result = new HashSet<>();
		for (MethodInfo method : methods) {
			if (method.getMethodName().equals(methodName)) {
				result.add(method);
			}
		}
		return result;
	}

	private Stream<ClassInfo> getClassInfoStream(Set<ClassInfo> classInfos) {
		return parallel ? classInfos.parallelStream() :
				classInfos.stream();
	}
}

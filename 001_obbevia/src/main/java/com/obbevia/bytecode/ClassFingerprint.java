package com.obbevia.bytecode;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.io.Serializable;

/**
 * Represents a class consisting of set of fields and map of methods and their signatures.
 */
public class ClassFingerprint implements Serializable {
	/**
	 * Kept fixed so that class maps serialized earlier still deserialize; changing it or the field
	 * layout makes those streams unreadable.
	 */
	private static final long serialVersionUID = -3110202617431674528L;
	/**
	 * Guava immutable collections are used so that serialized fingerprints contain only classes
	 * that the deserialization filters in CompFingerprint and HashedCompFingerprint accept.
	 */
	private final ImmutableMap<String, MethodFingerprint> methodsMap;
	private final ImmutableSet<String> fieldsSet;
	private final ImmutableSet<String> calledMethodsSet;
	private final ImmutableSet<String> importsSet;
	private final ImmutableSet<String> algorithmsSet;


	public ClassFingerprint(ImmutableMap<String, MethodFingerprint> methodsMap,
			ImmutableSet<String> fieldsSet, ImmutableSet<String> calledMethodsSet, ImmutableSet<String> importsSet, ImmutableSet<String> algoSet){
		this.methodsMap = methodsMap;
		this.fieldsSet = fieldsSet;
		this.calledMethodsSet = calledMethodsSet;
		this.importsSet = importsSet;
		this.algorithmsSet = algoSet;
	}

	/**
	 * Nothing is read from hcfp for algorithms, so fingerprints built this way always have an
	 * empty algorithms set.
	 */
	public ClassFingerprint(HashedClassFingerprint hcfp) {
		// converting hashedclassfingerprint into class fingerprint
		this.methodsMap = Util.immutableMapInttoString(hcfp.getMethodsMap());
		this.fieldsSet = Util.immutableSetInttoString(hcfp.getFieldsSet());
		this.calledMethodsSet = Util.immutableSetInttoString(hcfp.getCalledMethodsSet());
		this.importsSet = Util.immutableSetInttoString(hcfp.getImportsSet());
		this.algorithmsSet = new ImmutableSet.Builder().build();
	}

	/**
	 * Getter for set of calledMethods
	 * @return set ImmutableSet<String> of calledMethods.
	 */
	public ImmutableSet<String> getCalledMethodsSet(){
		return calledMethodsSet;
	}

	/** Getter for set of importStrings
	 * @return set ImmutableSet<String> of importStrings.
	 */
	public ImmutableSet<String> getImportsSet(){
		return importsSet;
	}

	/**Getter for class Fingerprint
	 * @return ImmutableMap<String, MethodFingerprint> methodsMap
	 */
	public ImmutableMap<String, MethodFingerprint> getMethodsMap(){
		return methodsMap;
	}

	/**Getter for class Fingerprint
	 * @return ImmutableSet<String> fieldsSet
	 */
	public ImmutableSet<String> getFieldsSet(){
		return fieldsSet;
	}
	
	/**Getter for algorithm Fingerprint
	 * @return ImmutableSet<String> algorithmsSet
	 */
	public ImmutableSet<String> getAlgorithmsSet(){
		return algorithmsSet;
	}

	/**
	 * diffClass method creates a ClassDiffInfo object, with list of Methods Added / Removed, Fields Added / Removed 
	 * and changed methods between 'this' class and a given class fingerprint(that)
	 * @param that ClassFingerprint of which 'this' fingerprint is compared to
	 * @return ClassDiffInfo object containing list of Added / Removed Methods , Fields and changed methods.
	 */
	public ClassDiffInfo diffClass(ClassFingerprint that) {
		// Each pair of calls passes the same two sets in swapped order, so one list holds one
		// direction of the set difference and its partner holds the other.
		final ImmutableList<String> fieldsAdded = Util.addedItems(this.fieldsSet, that.fieldsSet);
		final ImmutableList<String> fieldsRemoved = Util.addedItems(that.fieldsSet, this.fieldsSet);
		final ImmutableList<String> methodsAdded = Util.addedItems(this.methodsMap.keySet(), that.methodsMap.keySet());
		final ImmutableList<String> methodsRemoved = Util.addedItems(that.methodsMap.keySet(), this.methodsMap.keySet());
		final ImmutableMap<String, MethodDiffInfo> methodsChanged = Util.changedMethods(this.methodsMap, that.methodsMap);
		// Imports, called methods and algorithms are not compared; only fields, method keys and
		// per-method changes reach the diff.
		return new ClassDiffInfo(methodsAdded, methodsRemoved, fieldsAdded, fieldsRemoved, methodsChanged);
	}

}

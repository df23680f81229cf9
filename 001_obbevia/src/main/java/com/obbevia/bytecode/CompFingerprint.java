/*
 * Builds a map from class key to ClassFingerprint, either from a jar stream or from raw class
 * bytes. Each class runs through an ASM ClassReader into a ClassRemapper, which is given the
 * imports set to fill, and then into a CompClassVisitor that records fields, methods, per-method
 * opcode lists, called method names and algorithm strings. Nested .jar and .aar entries go into
 * jarMap unparsed. The map can be written with Java serialization and read back through a filtered
 * ObjectInputStream. diff compares it with another map, and isSimilar and getSimilarity turn the
 * resulting CompDiffInfo into a threshold test or a weighted score; both look up modified classes
 * in this classMap, so the diff must come from this instance.
 */
package com.obbevia.bytecode;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.veracode.security.logging.SecureLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarInputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;

/**
 * It generates fingerprints for files in jar.
 * 
 */
public class CompFingerprint {
	private static final SecureLogger LOGGER = SecureLogger.getLogger(CompFingerprint.class);
	/**
	 * The only java.lang classes isFingerprintClass lets through when reading serialized data; any
	 * other java.lang class is rejected.
	 */
	private static final ImmutableSet<String> JAVA_LANG_TYPES = ImmutableSet.of(
			"java.lang.Object", "java.lang.String", "java.lang.Number", "java.lang.Integer", "java.lang.Long",
			"java.lang.Short", "java.lang.Byte", "java.lang.Character", "java.lang.Boolean", "java.lang.Double",
			"java.lang.Float", "java.lang.Enum");

	/**
	 * Nested .jar and .aar entries keyed by entry name and kept as stream generators; read stores
	 * them but never opens them.
	 */
	private Map<String, JarInputStreamGenerator> jarMap;
	/**
	 * Class key to fingerprint. read and readSetOfClasses add to it, a repeated key overwrites the
	 * earlier value, and deserializeClassMap replaces the whole map.
	 */
	private Map<String, ClassFingerprint> classMap;

	/**
	 * Default Constructor
	 */
	public CompFingerprint() {
		// Starts from an empty mutable map so that read can add to it.
		this(new HashMap<String, ClassFingerprint>());
	}

	/**
	 * Constructor for a map of class and their signature
	 */
	public CompFingerprint(Map<String, ClassFingerprint> classMap) {
		this.jarMap  = Maps.newHashMap();
		this.classMap = Maps.newHashMap();
		// Keeps the given map itself, so later reads fill the caller's map; with an immutable map,
		// such as the one convertHashedCompFingerprint passes, read and readSetOfClasses throw
		// UnsupportedOperationException on put.
		this.classMap = classMap;
	}

	/**
	 * Reads a jar input stream and creates a class signature corresponding to each entry. Jar and aar entries
	 * are added to the jarmap instead.
	 * @param is InputStream object of jar.
	 * @throws IOException
	 */
	public void read(InputStream is) throws IOException {
	  // try-with-resources closes the JarInputStream, and with it the caller's stream, when all
	  // entries are done or an exception escapes.
	  try (JarInputStream jis = new JarInputStream(is)) {

  	  // Util.readEntries gives entry name to generator; a jar or aar entry whose generator is not
  	  // a JarInputStreamGenerator makes the cast throw ClassCastException.
  	  for (Map.Entry<String, InputStreamGenerator> entry: Util.readEntries(jis).entrySet()) {

	    // Only the extension of the entry name is tested; every other entry that readEntries
	    // returns is parsed as a class file.
	    if(Util.hasJarExtension(new File(entry.getKey())) ||  Util.hasAarExtension(new File(entry.getKey()))) {
	      jarMap.put(entry.getKey(),(JarInputStreamGenerator) entry.getValue());
	    } else {

	      // Fresh collections for each entry so that nothing carries over between classes; the
	      // visitors fill them in place during accept.
	      final Set<String> imports = new HashSet<>();
	      final Set<String> calledMethods = new HashSet<>();
	      final Set<String> algorithmsSet = new HashSet<>();
	      final Set<String> methodsSet = new HashSet<>();
	      final Set<String> fieldsSet = new HashSet<>();
	      final Map<String, List<Integer>> methodsMap = new HashMap<>();

	      CompClassRemapper entryCCR = new CompClassRemapper(imports);
	      CompClassVisitor ccv;
	      try {

	        ClassReader entryCR = new ClassReader(entry.getValue().getInputStream());
	        // The class name starts empty and is set by CompClassVisitor.visit to the internal
	        // name and super name it receives from the remapper, joined by a colon.
	        ccv = new CompClassVisitor("", fieldsSet, methodsSet, methodsMap, calledMethods, algorithmsSet, Opcodes.ASM5);
	        // Events flow from ClassReader through ClassRemapper to CompClassVisitor, which
	        // returns a CompClassMethodVisitor for each method to record its opcodes, called names
	        // and algorithm strings.
	        ClassVisitor cv = new ClassRemapper(ccv, entryCCR);
	        // EXPAND_FRAMES makes ASM pass stack map frames in expanded form; the visitors here
	        // record only instructions, fields and names.
	        entryCR.accept(cv, ClassReader.EXPAND_FRAMES);
	      } catch (RuntimeException exception) {
	        // ASM reports malformed bytes with unchecked exceptions; wrapping them keeps the
	        // IOException contract, and one bad class ends the whole read with classMap holding
	        // only the classes before it.
	        throw new IOException("Error reading bytecode", exception);
	      }
	      // Copies the mutable collections into immutable ones so the fingerprint cannot change
	      // afterwards; the opcode map is converted by Util.immutableMapConstruct.
	      ClassFingerprint classSig = new ClassFingerprint(Util.immutableMapConstruct(methodsMap), 
	          ImmutableSet.copyOf(fieldsSet), 
	          ImmutableSet.copyOf(calledMethods),
	          ImmutableSet.copyOf(imports),
	          ImmutableSet.copyOf(algorithmsSet)
	          );
	      // Keyed by the recorded class name, so a second class with the same name replaces the
	      // first.
	      classMap.put(ccv.getClassName(), classSig);
	    }
	  }
    }
	}
	
	/**
 	 * Method that converts set of Bytecode of each class into ClassFingerprint signature.
 	 * @param classSet set of class file bytes
 	 * @throws IOException
	 */
	
	public void readSetOfClasses(Set<byte[]> classSet) throws IOException	{
		// Same pipeline as read, for loose class bytes, but without the RuntimeException wrapping,
		// so malformed bytes reach the caller as ASM's unchecked exception.
		for(byte[] barr : classSet) {
			InputStream is = new ByteArrayInputStream(barr);
			final Set<String> imports = new HashSet<String>();
			final Set<String> calledMethods = new HashSet<String>();
			final Set<String> algorithmsSet = new HashSet<String>();
			final Set<String> methodsSet = new HashSet<String>();
			final Set<String> fieldsSet = new HashSet<String>();
			final Map<String, List<Integer>> methodsMap = new HashMap<String, List<Integer>>();

			CompClassRemapper entryCCR = new CompClassRemapper(imports);
			CompClassVisitor ccv; 
			ClassReader entryCR = new ClassReader(is);
			ccv = new CompClassVisitor("", fieldsSet, methodsSet, methodsMap, calledMethods, algorithmsSet, Opcodes.ASM5);
			ClassVisitor cv = new ClassRemapper(ccv, entryCCR);
			entryCR.accept(cv, ClassReader.EXPAND_FRAMES);


			ClassFingerprint classSig = new ClassFingerprint(Util.immutableMapConstruct(methodsMap), 
					ImmutableSet.copyOf(fieldsSet), 
					ImmutableSet.copyOf(calledMethods),
					ImmutableSet.copyOf(imports),
					ImmutableSet.copyOf(algorithmsSet)
					);
			classMap.put(ccv.getClassName(), classSig);
		}
	}

    /**
     * Writes the whole classMap with Java serialization into an in-memory buffer; the stream is
     * closed before returning so all bytes are written, and every object in the map must be
     * serializable.
     */
    public ByteArrayOutputStream serializeClassMap() throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
            oos.writeObject(classMap);
        }
        return baos;
    }

	/**
	 * Reads a map written by serializeClassMap; a class refused by the filter raises
	 * InvalidClassException, an IOException that also leaves classMap unchanged. Closing the
	 * object stream closes the caller's stream.
	 */
	public void deserializeClassMap(InputStream is) throws IOException {
		// deserialize to object
		try (ObjectInputStream ois = fingerprintInputStream(is)) {
			// A ClassNotFoundException is logged, rethrown as an IOException and leaves classMap as it was.
			classMap = (Map<String, ClassFingerprint>) ois.readObject();
		} catch (ClassNotFoundException ex) {
			LOGGER.error("Class not found" + ex.getMessage());
			throw new IOException("Class not found in fingerprint data", ex);
		}
	}

	/**
	 * ObjectInputStream subclass that checks each class descriptor by name before the class is
	 * loaded, so only classes accepted by isFingerprintClass can be created.
	 */
	private static ObjectInputStream fingerprintInputStream(InputStream is) throws IOException {
		return new ObjectInputStream(is) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!isFingerprintClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in fingerprint data");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				// Dynamic proxy classes are refused, whatever interfaces they list.
				throw new InvalidClassException("Unexpected proxy class in fingerprint data");
			}
		};
	}

	private static boolean isFingerprintClass(String name) {
		String n = name;
		boolean array = false;
		while (n.startsWith("[")) {
			n = n.substring(1);
			array = true;
		}
		if (array && n.length() == 1) return true;
		if (array && n.startsWith("L") && n.endsWith(";")) n = n.substring(1, n.length() - 1);
		// The java.util test accepts only direct members such as java.util.HashMap;
		// java.util.concurrent.X fails because a dot follows the prefix, while a nested name such
		// as java.util.Collections$X passes.
		return n.startsWith("com.obbevia.bytecode.")
				|| n.startsWith("com.google.common.collect.")
				|| (n.startsWith("java.util.") && n.indexOf('.', "java.util.".length()) < 0)
				|| JAVA_LANG_TYPES.contains(n);
	}

  /**
   * Classes in othersig but not in classMap are reported as added; classes in both are compared
   * with diffClass, and classes missing from othersig are found with Util.addedItems.
   */
  public CompDiffInfo diff(Map<String, ClassFingerprint> othersig) {
	  final ImmutableList.Builder<String> classesAdded = new ImmutableList.Builder<>();
	  final ImmutableMap.Builder<String, ClassDiffInfo> classesModified = new ImmutableMap.Builder<>();


	  for(final Iterator<String> it = othersig.keySet().iterator(); it.hasNext(); ) {
		final String otherclass = it.next();
		if (!this.classMap.containsKey(otherclass)) {
			classesAdded.add(otherclass);
		} else {
			// Get soft diff for the classes that exist in both the versions.
			final ClassDiffInfo classdiff = this.classMap.get(otherclass).diffClass(othersig.get(otherclass));
			// A class diff is kept only when fields or methods were added or removed, so a class
			// changed only inside method bodies never reaches isSimilar or getSimilarity.
			if (!classdiff.getFieldsAdded().isEmpty() || !classdiff.getFieldsRemoved().isEmpty() ||
				!classdiff.getMethodsAdded().isEmpty() || !classdiff.getMethodsRemoved().isEmpty()) {
				classesModified.put(otherclass, classdiff);
			}
		}
	  }
	  // Compute list of classes removed.
      final ImmutableList<String> classesRemoved = Util.addedItems(ImmutableSet.copyOf(othersig.keySet()), ImmutableSet.copyOf(this.classMap.keySet()));

      return new CompDiffInfo(classesAdded.build(), classesRemoved, classesModified.build());
  }

	/**
	 * Returns true only if the class ratio meets classSim and every modified class meets
	 * methodSim, fieldSim and, for each changed method, insnSim. Each ratio is 1 minus (added plus
	 * removed) over (this side's count plus added); for example 8 classes here with 2 added and 1
	 * removed gives 1 - 3/10 = 0.7.
	 */
	public boolean isSimilar(CompDiffInfo jdf, double classSim, double methodSim, double fieldSim, double insnSim) {

        int numofClasses = this.classMap.size() + jdf.getClassesAdded().size();
        // An empty classMap with nothing added counts as not similar, which also avoids dividing
        // by zero.
        if(numofClasses == 0) return false;
        double classesSame = 1.0 - (double)(jdf.getClassesAdded().size() + jdf.getClassesRemoved().size())/numofClasses;

		if(classesSame >= classSim) {
            MethodDiffInfo mdi;
            ClassDiffInfo di;
            for (Iterator<String> it = jdf.getClassesModified().keySet().iterator(); it.hasNext(); ) {
	            String modifiedClass = it.next();
	    	    di = jdf.getClassesModified().get(modifiedClass);

                int numofMethods = this.classMap.get(modifiedClass).getMethodsMap().size() + di.getMethodsAdded().size();
                // A class with no methods on this side and none added is skipped whole, field and
                // instruction checks included.
                if(numofMethods == 0) continue;
	    	    double methodsSame = 1.0 - (double)(di.getMethodsAdded().size() + di.getMethodsRemoved().size())/numofMethods;
                
                int numofFields = this.classMap.get(modifiedClass).getFieldsSet().size() + di.getFieldsAdded().size();
                // Skipping here also skips this class's instruction checks.
                if(numofFields == 0) continue;
	    	    double fieldsSame = 1.0 - (double)(di.getFieldsAdded().size() + di.getFieldsRemoved().size())/numofFields;

		        if(methodsSame >= methodSim && fieldsSame >= fieldSim) {
		
		            for(Iterator it2 = di.getChangedMethods().keySet().iterator(); it2.hasNext();) {
			            String modifiedMethod = (String) it2.next();
			            mdi = di.getChangedMethods().get(modifiedMethod);
                        
                        // The changed method's opcode list is looked up in this side's
                        // fingerprint, so the method must exist in classMap.
                        int numofInsn = this.classMap.get(modifiedClass).getMethodsMap().get(modifiedMethod).getOpCodes().size() + mdi.getInsnAdded().size();
                        if(numofInsn == 0) continue;
				        double insnSame = 1.0 - (double)(mdi.getInsnAdded().size() + mdi.getInsnRemoved().size())/numofInsn;

				        // A single instruction ratio below insnSim ends the whole test with false.
				        if(insnSame >= insnSim);					
				        else return false;
			        }
		        } 
                else return false; 
	        } 

            return true;
	    } 
        else return false;
	}

    /**
     * Combines the class ratio with running averages of the method, field and instruction ratios,
     * weighted 1, 0.1, 0.1 and 0.01, and rounds the result to two decimals.
     */
    public double getSimilarity(CompDiffInfo jdf) {
        // When jdf reports empty and classMap is empty, the score is 0.0.
        if(jdf.isEmpty() && this.classMap.isEmpty()) return 0.0;
        int numofClasses = this.classMap.size() + jdf.getClassesAdded().size();
        double simMeasure = 1.0;
        double classSim = 1.0 - (double)(jdf.getClassesAdded().size() + jdf.getClassesRemoved().size())/numofClasses;
        double methodSim = 1.0, fieldSim = 1.0, insnSim = 1.0;
        
        // With no classes counted, 1.0 is returned without weighting.
        if(numofClasses == 0) return simMeasure;
        
        MethodDiffInfo mdi;
        ClassDiffInfo di;
        Iterator<String> it = jdf.getClassesModified().keySet().iterator();
        // With no modified classes, every sub-score takes the class ratio, so classSim 0.7 gives
        // (0.7 + 0.07 + 0.07 + 0.007) / 1.21 = 0.7.
        if(!it.hasNext()) {
            methodSim = classSim;
            fieldSim = classSim;
            insnSim = classSim;
        }
        
        for(; it.hasNext(); ) {
            String modifiedClass = it.next();
            di = jdf.getClassesModified().get(modifiedClass);
            int numofMethods = this.classMap.get(modifiedClass).getMethodsMap().size() + di.getMethodsAdded().size();
            if(numofMethods == 0) continue;
            double methodsSame = 1.0 - (double)(di.getMethodsAdded().size() + di.getMethodsRemoved().size())/numofMethods;
            // Running average in which each new class halves the weight of the earlier ones:
            // starting at 1.0, ratios 0.5 and then 1.0 give 0.75 and then 0.875.
            methodSim = (methodSim + methodsSame)/2.0;
            
            int numofFields = this.classMap.get(modifiedClass).getFieldsSet().size() + di.getFieldsAdded().size();
            // Skipping here also leaves this class out of instruction scoring.
            if(numofFields == 0) continue;
            double fieldsSame = 1.0 - (double)(di.getFieldsAdded().size() + di.getFieldsRemoved().size())/numofFields;
            fieldSim = (fieldSim + fieldsSame)/2.0;
            
		    // A modified class with no changed method bodies pulls insnSim toward zero by
		    // averaging in 0.0.
		    if(di.getChangedMethods().isEmpty()) {
                insnSim = (0.0 + insnSim)/2.0;
            }
		    for(Iterator it2 = di.getChangedMethods().keySet().iterator(); it2.hasNext();) {
			    String modifiedMethod = (String) it2.next();
			    mdi = di.getChangedMethods().get(modifiedMethod);
                // The changed method must exist in this side's classMap.
                int numofInsn = this.classMap.get(modifiedClass).getMethodsMap().get(modifiedMethod).getOpCodes().size() + mdi.getInsnAdded().size();
                if(numofInsn == 0) continue;
				double insnSame = 1.0 - (double)(mdi.getInsnAdded().size() + mdi.getInsnRemoved().size())/numofInsn;
                insnSim = (insnSim + insnSame)/2.0;
			}
	    }
        
        simMeasure = (classSim + 0.1 * methodSim + 0.1 * fieldSim + 0.01 * insnSim) / 1.21; // 1.21 is the sum of all possible factors and their weights
        
        // Rounds to two decimals: 0.8467 becomes Math.round(84.67) = 85, then 85 / 100 = 0.85.
        return Math.round(simMeasure*100)/(double)100;
    }

    /**
     * Returns the live map, so callers see later reads and deserializations.
     */
    public Map<String, ClassFingerprint> getClassMap(){
        return classMap;
    }


    public Map<String, JarInputStreamGenerator> getJarMap(){
        return jarMap;
    }

}

/*
 * Holds a TreeMap from each class name's String.hashCode to a HashedClassFingerprint built from a
 * CompFingerprint. It computes a combined hex digest of the map, converts back into a
 * CompFingerprint keyed by those integers as strings, and saves or loads the map as a one-entry
 * zip of Java-serialized data through the same class-name filter that CompFingerprint uses. Two
 * class names with equal hash codes share a key, and the later one replaces the earlier.
 */
package com.obbevia.bytecode;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.veracode.security.logging.SecureLogger;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Hex;

/**
 * HashedCompFingerprint converts CompFingerprint Fields, Methods and their signatures into hashed form.
 * It helps in reducing the memory size and storage of the objects.
 *
 */

public class HashedCompFingerprint {
	private static final SecureLogger LOGGER = SecureLogger.getLogger(HashedCompFingerprint.class);
	private static final ImmutableSet<String> JAVA_LANG_TYPES = ImmutableSet.of(
			"java.lang.Object", "java.lang.String", "java.lang.Number", "java.lang.Integer", "java.lang.Long",
			"java.lang.Short", "java.lang.Byte", "java.lang.Character", "java.lang.Boolean", "java.lang.Double",
			"java.lang.Float", "java.lang.Enum");
	/**
	 * TreeMap keeps keys sorted, so hash and convertHashedCompFingerprint walk classes in
	 * ascending key order whatever the insertion order; deserializeClassMap replaces the whole
	 * map.
	 */
	public TreeMap<Integer, HashedClassFingerprint> hashedClassMap;

	public HashedCompFingerprint(){
		this.hashedClassMap = new TreeMap<Integer, HashedClassFingerprint>();
	}

	/**Constructor that converts methods, fields and their signatures of CompFingerprint
	 * into hashed class fingerprints keyed by the hash code of the class name.
	 * @param jfp compFingerprint CompFingerprint of the class.
	 */
	public HashedCompFingerprint(CompFingerprint jfp){	 
		hashedClassMap = new TreeMap<Integer, HashedClassFingerprint>();
		for(Iterator<String> it = jfp.getClassMap().keySet().iterator(); it.hasNext();) {
			String s = it.next();
			ClassFingerprint cfp = jfp.getClassMap().get(s);
			HashedClassFingerprint hcfp = new HashedClassFingerprint(cfp);
			// Only the hash code of the name is kept, so the name itself cannot be recovered from
			// the key.
			hashedClassMap.put(s.hashCode(), hcfp);
		}

	}  

	/** hash() computes a combined hash over the keys and class hashes of hashedClassMap.
	 * @return hex encoded hash, or null if the map is empty
	 */
	public String hash(){
		// Adds every key as a 4-byte big-endian array first, then every class hash, both in
		// ascending key order, so the digest depends on keys and contents but not on insertion
		// order.
		final List<byte []> hashes = Lists.newArrayList();
		for (final Integer i: hashedClassMap.keySet()) {
			hashes.add(Ints.toByteArray(i));
		}
		for(final HashedClassFingerprint p : hashedClassMap.values()) {
      hashes.add(p.getHash());
		}
		// An empty map gives null instead of a digest.
		if(hashes.isEmpty())  return null;
		return Hex.encodeHexString(Util.hashBytes(hashes));
    }

		/**
		 * Keys become decimal strings, for example 12345 becomes "12345", so the result matches by
		 * key only another converted map; it wraps an immutable map, so reading more classes into
		 * it throws.
		 */
		public CompFingerprint convertHashedCompFingerprint() {
		ImmutableMap.Builder<String, ClassFingerprint> classMap = new ImmutableMap.Builder<>();
		for(Integer i : hashedClassMap.keySet()) {
			HashedClassFingerprint hcfp = hashedClassMap.get(i);
			ClassFingerprint cf = new ClassFingerprint(hcfp);
			classMap.put(i.toString(), cf);
		}
		return new CompFingerprint(classMap.build());

	}

  public ByteArrayOutputStream serializeClassMap() throws IOException {
    final ByteArrayOutputStream  boas = new ByteArrayOutputStream();
    try (final ZipOutputStream zos = new ZipOutputStream(boas)) {
      // Fixed entry name; deserializeClassMap reads the first entry without checking its name.
      final ZipEntry ze = new ZipEntry("_file_");
      zos.putNextEntry(ze);
      final ObjectOutputStream oos = new ObjectOutputStream(zos);
      oos.writeObject(hashedClassMap);
      zos.closeEntry();
    }
    return boas;
  }

	/**
	 * Reads the first zip entry as the serialized map. A missing class becomes
	 * IllegalStateException, other I/O errors become UncheckedIOException, and
	 * FileNotFoundException is only logged, leaving the previous map in place.
	 */
	public void deserializeClassMap(InputStream is) {
		// deserialize to object
		try {
			ZipInputStream zin = new ZipInputStream(is);
			// Moves the stream to the first entry's data; the returned entry is not inspected.
			zin.getNextEntry();
			try (ObjectInputStream ois = fingerprintInputStream(zin)) {
				// A class refused by the filter raises InvalidClassException, which ends as
				// UncheckedIOException.
				hashedClassMap = (TreeMap<Integer, HashedClassFingerprint>) ois.readObject();
				zin.close();
			} catch (ClassNotFoundException ex) {
				LOGGER.error("Class not found"+ex.getMessage());
				throw new IllegalStateException("Cannot deserialize class map", ex);
			}
		} catch (FileNotFoundException ex) {
			LOGGER.error("Hashed fingerprint file not found"+ ex.getMessage());
		} catch (IOException ex) {
			LOGGER.error("Cannot deserialize class map from hashedjarfingerprint" +ex.getMessage());
			throw new UncheckedIOException(ex);
		}
		// Also logged after the FileNotFoundException case, where the map was not changed.
		LOGGER.debug("Deserialized classmap");
	}

	/**
	 * Same filter as CompFingerprint's: every class descriptor must pass isFingerprintClass before
	 * loading, and proxy classes are refused.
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
				throw new InvalidClassException("Unexpected proxy class in fingerprint data");
			}
		};
	}

	/**
	 * Accepts primitive arrays, arrays of accepted types, and the listed packages and java.lang
	 * types; for example [Ljava.util.TreeMap; reduces to java.util.TreeMap and passes, as do the
	 * Integer keys.
	 */
	private static boolean isFingerprintClass(String name) {
		String n = name;
		boolean array = false;
		while (n.startsWith("[")) {
			n = n.substring(1);
			array = true;
		}
		if (array && n.length() == 1) return true;
		if (array && n.startsWith("L") && n.endsWith(";")) n = n.substring(1, n.length() - 1);
		return n.startsWith("com.obbevia.bytecode.")
				|| n.startsWith("com.google.common.collect.")
				|| (n.startsWith("java.util.") && n.indexOf('.', "java.util.".length()) < 0)
				|| JAVA_LANG_TYPES.contains(n);
	}
}

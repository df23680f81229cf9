/*
 * Static helpers for the bytecode code: case-insensitive file-extension tests, SHA-256 digests of
 * int or byte collections, conversions between string keys and their hashCode values for sets,
 * lists and fingerprint maps, a per-method opcode diff, and reading a jar stream into in-memory
 * stream generators keyed by entry name. The hashCode conversions are one-way: going back from int
 * to string yields the decimal text of the hash, not the original key.
 */
package com.obbevia.bytecode;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

public class Util {
    public static final Set<String> JAR_EXTENSIONS = Sets.newHashSet(".jar", ".ear", ".war");
    public static final Set<String> AAR_EXTENSIONS = Sets.newHashSet(".aar");
    public static final String APK_CLASS_EXTENSION = ".dex";
    public static final Set<String> APK_VERSION_FILE_EXTENSION = Sets.newHashSet(".version");
    public static final Set<String> PROPERTIES_FILE_EXTENSION = Sets.newHashSet(".properties");//Obtaining version information
    public static final String CLASS_EXTENSION = ".class";

    /**
     * Both the name and each extension are lowercased, so "LIB.JAR" matches ".jar"; an empty
     * extension set gives false.
     */
    static boolean hasExtension(String fileName, Set<String> extensions) {
        String lowerCaseFileName = fileName.toLowerCase();
        for (String ext : extensions) {
            if (lowerCaseFileName.endsWith(ext.toLowerCase()))
                return true;
        }

        return false;
    }

    public static boolean hasJarExtension(File file) {
        return hasExtension(file.getName(), JAR_EXTENSIONS);
    }

    public static boolean hasAarExtension(File file) {
        return hasExtension(file.getName(), AAR_EXTENSIONS);
    }

    public static boolean hasApkVersionExtension(File file) {
        return hasExtension(file.getName(), APK_VERSION_FILE_EXTENSION);
    }

    public static boolean hasPropertiesExtension(File file) {
        return hasExtension(file.getName(), PROPERTIES_FILE_EXTENSION);
    }

    /**
     * Each int is fed as four big-endian bytes in iteration order, so the same values in another
     * order give a different digest.
     */
    public static byte[] hashInts(Collection<Integer> collection) {
        MessageDigest digest = DigestUtils.getSha256Digest();
        for (Integer i : collection) {
            digest.update(Ints.toByteArray(i));
        }
        return digest.digest();
    }

    public static byte[] hashBytes(Collection<byte[]> collection) {
        MessageDigest digest = DigestUtils.getSha256Digest();
        // Arrays are fed back to back with no separator, in iteration order.
        for (byte[] b : collection) {
            digest.update(b);
        }
        return digest.digest();
    }

    /**
     * Returns the items of dest not contained in source, in dest order, keeping duplicates: source
     * [1,2] and dest [2,3,3] give [3,3]. Membership ignores position, so a mere reordering yields
     * nothing.
     */
    public static final <T> ImmutableList<T> addedItems(ImmutableCollection<T> source, ImmutableCollection<T> dest) {
        ImmutableList.Builder<T> LL = new ImmutableList.Builder<>();
        for (T item : dest) {
            if (!source.contains(item)) {
                LL.add(item);
            }
        }
        return LL.build();
    }

    /**
     * Distinct strings with equal hashCode collapse into one element, since the set builder drops
     * duplicates.
     */
    public static final ImmutableSet<Integer> immutableSetStringtoInt (ImmutableSet<String> stringSet) {
        ImmutableSet.Builder<Integer> builder = new ImmutableSet.Builder<>();
        for (String s : stringSet) {
            builder.add(s.hashCode());
        }
        return builder.build();
    }

    public static final ImmutableSet<String> immutableSetInttoString (ImmutableSet<Integer> integerSet) {
        ImmutableSet.Builder<String> builder = new ImmutableSet.Builder<>();
        for (Integer i : integerSet) {
            builder.add(i.toString());
        }
        return builder.build();
    }

    public static final ImmutableList<String> immutableListInttoString (ImmutableList<Integer> integerList) {
        ImmutableList.Builder<String> builder = new ImmutableList.Builder<>();
        for (Integer i : integerList) {
            builder.add(i.toString());
        }
        return builder.build();
    }

    /**
     * Unlike the set version, order and repeated hashCodes are kept.
     */
    public static final ImmutableList<Integer> immutableListStringtoInt (ImmutableList<String> stringList) {
        ImmutableList.Builder<Integer> builder = new ImmutableList.Builder<>();
        for (String s : stringList) {
            builder.add(s.hashCode());
        }
        return builder.build();
    }

    /**
     * Keys become the decimal text of each int, and each value is rebuilt as a plain
     * MethodFingerprint from the hashed fingerprint's opcodes.
     */
    public static final ImmutableMap<String, MethodFingerprint> immutableMapInttoString(ImmutableMap<Integer, HashedMethodFingerprint> methodsMap) {
        ImmutableMap.Builder<String, MethodFingerprint> builder = new ImmutableMap.Builder<>();
        for (Integer i : methodsMap.keySet()) {
            MethodFingerprint mfp = new MethodFingerprint(methodsMap.get(i).getOpCodes());
            builder.put(i.toString(), mfp);
        }
        return builder.build();
    }

    public static final ImmutableMap<Integer, MethodFingerprint> immutableMapStringtoInt(ImmutableMap<String, MethodFingerprint> methodsMap) {
        ImmutableMap.Builder<Integer, MethodFingerprint> builder = new ImmutableMap.Builder<>();
        // Tracks hashCodes already put: when two keys share a hashCode, only the first in
        // iteration order is kept, which keeps the builder from failing on a duplicate key.
        List<Integer> hashCodes = new LinkedList<Integer>();
        for (String s : methodsMap.keySet()) {
            int hc = s.hashCode();
            if (!hashCodes.contains(hc)) {
                builder.put(hc, methodsMap.get(s));
                hashCodes.add(hc);
            }
        }
        // If building still rejects the entries, callers get null rather than an exception.
        try {
            return builder.build();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static final ImmutableMap<String, MethodFingerprint> immutableMapConstruct(Map<String, List<Integer>> methodsMap) {
        ImmutableMap.Builder<String, MethodFingerprint> builder = new ImmutableMap.Builder<>();
        for (String s: methodsMap.keySet()) {
            // Each opcode list is copied into an ImmutableList, so later changes to the input
            // lists do not reach the fingerprint.
            builder.put(s, new MethodFingerprint(ImmutableList.copyOf(methodsMap.get(s))));
        }
        return builder.build();
    }

    /**
     * Only keys present in both maps are compared; keys on one side only are ignored. Example:
     * source opcodes [1,2] and dest [2,3] give added [3] and removed [1], so the key is kept;
     * [1,2] against [2,1] gives two empty lists and is left out.
     */
    public static ImmutableMap<String, MethodDiffInfo> changedMethods(ImmutableMap<String, MethodFingerprint> source, ImmutableMap<String, MethodFingerprint> dest) {
        ImmutableMap.Builder<String, MethodDiffInfo> builder = new ImmutableMap.Builder<>();
        for (String s : source.keySet()) {
            if (dest.containsKey(s)) {
                MethodDiffInfo mdi = source.get(s).diffMethod(dest.get(s));
                if ((mdi.getInsnAdded().isEmpty() == false) || mdi.getInsnRemoved().isEmpty() == false) {
                    builder.put(s, mdi);
                }
            }
        }
        return builder.build();
    }

    public static ImmutableSortedMap<Integer, HashedMethodFingerprint> immutableMapStringtoimmmutableSortedMapInt(ImmutableMap<String, MethodFingerprint> methodsMap) {
        ImmutableSortedMap.Builder<Integer, HashedMethodFingerprint> builder = ImmutableSortedMap.naturalOrder();
        // Same first-wins handling of shared hashCodes as immutableMapStringtoInt; the result is
        // ordered by ascending hashCode.
        List<Integer> hashCodes = new LinkedList<Integer>();
        for (String s : methodsMap.keySet()) {
            int hc = s.hashCode();
            if (!hashCodes.contains(hc)) {
                HashedMethodFingerprint hmfp = new HashedMethodFingerprint(methodsMap.get(s));
                builder.put(hc, hmfp);
                hashCodes.add(hc);
            }
        }
        try {
            return builder.build();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Duplicate hashCodes collapse, and the set iterates in ascending numeric order.
     */
    public static ImmutableSortedSet<Integer> immutableSetStringtoImmutableSortedSetInt(ImmutableSet<String> stringSet){
        ImmutableSortedSet.Builder<Integer> builder = ImmutableSortedSet.naturalOrder();
        for (String s : stringSet){
            builder.add(s.hashCode());
        }
        return builder.build();
    }

    /**
     * Reads the rest of jis entry by entry, buffering each file entry fully in memory; jis is left
     * open for the caller. Entries named .jar, .ear, .war or .aar are wrapped so their streams
     * start at the zip header, .class entries are kept as raw bytes, and other entries are read
     * and dropped. A repeated entry name replaces the earlier one.
     */
    public static Map<String, InputStreamGenerator> readEntries(JarInputStream jis) throws IOException {
        Map<String, InputStreamGenerator> map = Maps.newHashMap();
        JarEntry jarEntry;
        while ((jarEntry = jis.getNextJarEntry()) != null) {
            if (jarEntry.isDirectory()) {
                jis.closeEntry();
                continue;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Copies only up to the end of the current entry, because the jar stream reports
            // end-of-stream at each entry boundary.
            IOUtils.copy(jis, baos);
            jis.closeEntry();
            ByteArrayInputStreamGenerator baisGenerator = new ByteArrayInputStreamGenerator(baos.toByteArray());

            String jarName = jarEntry.getName();
            if (hasExtension(jarName, JAR_EXTENSIONS) || hasExtension(jarName, AAR_EXTENSIONS)) {
                // The wrapper scans the buffered bytes for the header right here, in its
                // constructor.
                map.put(jarName, new JarInputStreamGenerator(baisGenerator));
            } else if (hasExtension(jarName, Collections.singleton(CLASS_EXTENSION))) {
                map.put(jarName, baisGenerator);
            }
        }

        return map;
    }
}

/*
 * Keeps sequences so that no stored sequence is a whole-element prefix or suffix of another. Each
 * sequence is encoded as its elements' strings joined by NUL. The code is stored forwards in one
 * trie and reversed in the other, so both prefix and suffix checks become trie prefix searches.
 */
package com.obbevia.sgl;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.StreamSupport;

import org.apache.commons.collections4.trie.PatriciaTrie;

public class SubseqSet<T> {

    private final PatriciaTrie<Iterable<T>> prefixes = new PatriciaTrie<>();
    private final PatriciaTrie<Void> suffixes = new PatriciaTrie<>();

    public void add(Iterable<T> things) {

        // A sequence already covered as a prefix or suffix of a stored one changes nothing; an
        // empty one is never stored.
        if(contains(things)) return;

        List<T> ts = reify(things);
        Optional<String> s = encode(ts);
        if(!s.isPresent()) return;

        assert ts.size() > 0;
        // Drops every stored proper prefix and suffix; for [a,b,c] these are [a], [a,b], [c] and
        // [b,c].
        for(int i = 0; i < ts.size(); i++) {
            encode(ts.subList(0, i)).ifPresent(this::remove);
            encode(ts.subList(i + 1, ts.size())).ifPresent(this::remove);
        }


        prefixes.put(s.get(), things);
        suffixes.put(reverse(s.get()), null);
    }

    public boolean contains(Iterable<T> things) {

        List<T> ts = Lists.newArrayList(things);

        Optional<String> s = encode(ts);

        // The added NUL keeps matches on element boundaries: "ab" is not taken as a prefix of
        // "abc\0d".
        return
            s.filter(s1 -> prefixes.containsKey(s1) || !prefixes.prefixMap(s1 + '\0').isEmpty()).isPresent() ||
            s.filter(s1 -> suffixes.containsKey(reverse(s1)) || !suffixes.prefixMap(reverse(s1) + '\0').isEmpty()).isPresent();

    }

    public Collection<Iterable<T>> all() {
        return prefixes.values();
    }

    private void remove(String prefixOrSuffix) {
        prefixes.remove(prefixOrSuffix);
        suffixes.remove(reverse(prefixOrSuffix));
    }

    private static <T> List<T> reify(Iterable<T> things) {
        if(things instanceof List) {
            return (List<T>) things;
        } else {
            return Lists.newArrayList(things);
        }
    }

    /**
     * NULs inside element strings are removed so they cannot pose as separators; empty input gives
     * an empty Optional.
     */
    private static <T> Optional<String> encode(Iterable<T> things) {
        return StreamSupport.stream(things.spliterator(), false)
                .map(Object::toString)
                .map(s -> s.replace("\0", ""))
                .reduce((a, b) -> a + '\0' + b);
    }

    private static String reverse(String s) {
        return new StringBuilder(s)
                .reverse()
                .toString();
    }

}

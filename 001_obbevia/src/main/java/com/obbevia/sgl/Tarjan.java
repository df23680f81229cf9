/*
 * Finds the strongly connected components of a graph with Tarjan's depth-first algorithm and
 * returns each one as a vertex set. An instance holds the visit counter, the discovery numbers,
 * the lowest reachable numbers and the open stack, so it serves one run; the static compute builds
 * a fresh one.
 */
package com.obbevia.sgl;

import com.carrotsearch.hppc.ObjectIntHashMap;
import com.carrotsearch.hppc.ObjectIntMap;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import org.apache.tinkerpop.gremlin.structure.Graph;
import org.apache.tinkerpop.gremlin.structure.Vertex;

public class Tarjan {

    private final ObjectIntMap<Vertex> numbers = new ObjectIntHashMap<>();
    private final ObjectIntMap<Vertex> smallestReachable = new ObjectIntHashMap<>();
    private int i = 0;
    private final Stack<Vertex> stack = new Stack<>();
    private final Set<Vertex> onStack = new HashSet<>();
    private final Set<Set<Vertex>> result = new HashSet<>();
    private final Graph graph;

    private Tarjan(Graph graph) {
        this.graph = graph;
    }

    public static Set<Set<Vertex>> compute(Graph graph) {
        return new Tarjan(graph).compute();
    }

    public Set<Set<Vertex>> compute() {
        // Starts a search at each vertex that has no number yet, so parts not reachable from
        // earlier roots are covered too.
        for(Vertex v : (Iterable<Vertex>) graph.traversal().V().toStream()::iterator) {
            if(!numbers.containsKey(v)) {
                scc(v);
            }
        }
        return result;
    }

    /**
     * Recursion depth follows the longest search path. Example: for a→b→a and b→c, c closes alone
     * as {c}, b takes 0 from a while a is still on the stack, and a then closes {a, b}.
     */
    private void scc(Vertex v) {
        numbers.put(v, i);
        smallestReachable.put(v, i);
        i++;
        stack.push(v);
        onStack.add(v);

        for(Vertex w : (Iterable<Vertex>) graph.traversal().V(v.id()).out().toStream()::iterator) {

            boolean visited = numbers.containsKey(w);

            if(!visited) {
                scc(w);
                smallestReachable.put(v, Math.min(smallestReachable.get(v), smallestReachable.get(w)));
            } else if (onStack.contains(w)) {
                smallestReachable.put(v, Math.min(smallestReachable.get(v), numbers.get(w)));
            }
        }

        // A vertex whose lowest reachable number equals its own is a component root; everything
        // above it on the stack belongs to its component.
        if(numbers.get(v) == smallestReachable.get(v)) {
            Set<Vertex> scc = new HashSet<>();
            Vertex w;
            do {
                w = stack.pop();
                onStack.remove(w);
                scc.add(w);
            } while (w != v);

            result.add(scc);
        }
    }
}

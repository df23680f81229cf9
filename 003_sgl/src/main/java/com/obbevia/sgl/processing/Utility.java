/*
 * Static helpers for JavaPoet code generation: shared type names, name-case conversion, failure by
 * unchecked exception, and emitting an if/else-if chain into a method builder.
 */
package com.obbevia.sgl.processing;

import com.squareup.javapoet.ArrayTypeName;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;

import java.util.Iterator;
import java.util.function.Function;

class Utility {
    static final ClassName STRING = ClassName.get("java.lang", "String");
    static final ClassName OVERRIDE = ClassName.get("java.lang", "Override");
    static final ClassName ITERATOR = ClassName.get("java.util", "Iterator");
    static final ClassName SET = ClassName.get("java.util", "Set");
    static final ArrayTypeName STRING_ARRAY = ArrayTypeName.of(String.class);

    static final ClassName HASHSET = ClassName.get("java.util", "HashSet");
    /**
     * The type name HashSet<String>, for use in generated code.
     */
    static final ParameterizedTypeName HASHSET_STRING = ParameterizedTypeName.get(HASHSET, new TypeName[]{STRING});


    static void die(String s) {
        throw new RuntimeException(s);
    }

    static String camelToSnake(String arg) {
        // Prefixes each uppercase letter with an underscore, then lowercases the whole string, so
        // fooBar becomes foo_bar and a leading capital gives a leading underscore (Foo becomes
        // _foo).
        return arg.replaceAll("[A-Z]", "_$0").toLowerCase();
    }

    static String camelToPascal(String arg) {
        // Uppercases only the first character; an empty string throws from substring.
        return arg.substring(0, 1).toUpperCase() + arg.substring(1);
    }

    /**
     * Emits one if or else-if branch per element, each with its body as a single statement, then
     * elseBody in a final else.
     */
    static <T> void generateConditional(Iterator<T> things, Function<T, CodeBlock> conditions, Function<T, CodeBlock> bodies, CodeBlock elseBody, MethodSpec.Builder method) {
        int i = 0;
        while (things.hasNext()) {
            T next = things.next();
            if (i == 0) {
                method.beginControlFlow("if ($L)", conditions.apply(next));
            } else {
                method.nextControlFlow("else if ($L)", conditions.apply(next));
            }
            method.addStatement("$L", bodies.apply(next));
            i++;
        }
        // With no elements, no if was opened, so elseBody is added unconditionally.
        if (i == 0) {
            method.addStatement(elseBody);
        } else {
            method.nextControlFlow("else").addStatement(elseBody).endControlFlow();
        }
    }
}

package com.obbevia.sgl.lang.argument;

import java.util.List;

/**
 * Looks up evaluated arguments by property name: a keyword argument by its keyword, a positional
 * one by the property's place in the given property list.
 */
public class EvaluatedArguments {
    private final List<EvaluatedArgument<Object>> arguments;
    private final List<String> properties;

    public EvaluatedArguments(List<EvaluatedArgument<Object>> arguments, List<String> properties) {
        this.arguments = arguments;
        this.properties = properties;
    }

    /**
     * Null when no argument gives the property.
     */
    public Object get(String property) {
        for (EvaluatedArgument<Object> argument : arguments) {
            if (argument.getKeyword().map(property::equals).orElse(false)) {
                return argument.getValue();
            }
        }
        int position = properties.indexOf(property);
        if (position >= 0 && position < arguments.size() && !arguments.get(position).getKeyword().isPresent()) {
            return arguments.get(position).getValue();
        }
        return null;
    }
}

/*
 * Links a method with the index and count of a function-valued argument.
 */
package com.obbevia.analysis.latte

import com.obbevia.methods.JSMethodInfo

data class FrameworkMethod (val method: JSMethodInfo, val argCount : Int, val argIndex : Int)

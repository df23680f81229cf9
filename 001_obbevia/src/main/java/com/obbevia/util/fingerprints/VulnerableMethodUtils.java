/*
 * Builds a hex SHA-1 fingerprint of a method from its module, class, method name and descriptor,
 * joined with colons.
 */
package com.obbevia.util.fingerprints;

import com.google.common.base.Strings;
import com.obbevia.api.data.methods.MethodModel;

import javax.annotation.Nullable;

import org.apache.commons.codec.digest.DigestUtils;

public final class VulnerableMethodUtils {

	public static String sha1Hash(MethodModel model){
		return sha1Hash(model.getModuleName(), model.getClassName(), model.getMethodName(), model.getDescriptor());
	}

	public static String sha1Hash(@Nullable String moduleName, String className, String methodName, @Nullable String descriptor){
		StringBuilder sb = new StringBuilder();
		// A null or empty module adds no prefix, and a null descriptor is appended as the text
		// "null".
		if(!Strings.isNullOrEmpty(moduleName)){
			sb.append(moduleName).append(":");
		}
		sb.append(className).append(":")
				.append(methodName).append(":")
				.append(descriptor);
		return DigestUtils.sha1Hex(sb.toString());
	}

}

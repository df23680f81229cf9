package com.obbevia.engine.component.collectors;

import com.google.common.collect.ImmutableMap;
import com.obbevia.engine.common.logging.LogStream;

/**
 * A stub native collector for Leiningen projects, keyed on project.clj.
 */
public class LeiningenNativeCollector extends FileBasedStubNativeCollector
{
	/**
	 * Only "project.clj" keys this collector; the attributes map is not passed on.
	 */
	public LeiningenNativeCollector(final LogStream logStream, final ImmutableMap<String, Object> attributes)
	{
		super(logStream, "project.clj");
	}
}

package com.obbevia.methods.analyzers;

import com.google.common.base.Stopwatch;
import com.obbevia.methods.CHACallSite;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface CodeAnalyzer {

	static final Logger LOGGER =
			LoggerFactory.getLogger(CodeAnalyzer.class);

	/**
	 * Runs the analysis on the given set of call sites, printing out the timing
	 * statistics to debugging output.
	 * 
	 * @param callSites
	 *            the call sites to refine
	 * @return a refinement of callSites
	 */
	default Set<CHACallSite> analyzeTimed(final Set<CHACallSite> callSites) {
		int initialEdges = callSites.size();
		Stopwatch stopwatch = Stopwatch.createStarted();
		Set<CHACallSite> result = analyze(callSites);
		// The count is result size minus input size, so it is negative when the analysis removes
		// edges; elapsed time is truncated to whole seconds.
		LOGGER.debug("{} added {} edges in {}s",
				this.getClass().getSimpleName(),
				result.size() - initialEdges,
				stopwatch.elapsed(TimeUnit.SECONDS));
		return result;
	}

	/**
	 * Analyzes the set of call sites.
	 * 
	 * @param callSites
	 *            the call sites to refine
	 * @return a refinement of callSites
	 */
	Set<CHACallSite> analyze(Set<CHACallSite> callSites);

}

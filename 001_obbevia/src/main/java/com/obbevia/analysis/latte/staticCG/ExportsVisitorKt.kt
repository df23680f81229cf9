/*
 * Declares a file-private logger named after ExportsVisitor.
 */
package com.obbevia.analysis.latte.staticCG

import com.veracode.security.logging.SecureLogger

private val LOGGER: SecureLogger = SecureLogger.getLogger(ExportsVisitor::class.java)

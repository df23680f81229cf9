/*
 * Stand-in for the vendor's secure logging class, which can't be had here: a thin wrapper that
 * hands every call on to slf4j.
 */
package com.veracode.security.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SecureLogger {

  private final Logger logger;

  private SecureLogger(Logger logger) {
    this.logger = logger;
  }

  public static SecureLogger getLogger(Class<?> clazz) {
    return new SecureLogger(LoggerFactory.getLogger(clazz));
  }

  public static SecureLogger getLogger(String name) {
    return new SecureLogger(LoggerFactory.getLogger(name));
  }

  public boolean isDebugEnabled() {
    return logger.isDebugEnabled();
  }

  public void trace(String format, Object... arguments) {
    logger.trace(format, arguments);
  }

  public void debug(String format, Object... arguments) {
    logger.debug(format, arguments);
  }

  public void info(String format, Object... arguments) {
    logger.info(format, arguments);
  }

  public void warn(String format, Object... arguments) {
    logger.warn(format, arguments);
  }

  public void error(String format, Object... arguments) {
    logger.error(format, arguments);
  }
}

/*
 * Prints coloured console messages through one ColoredPrinter: red for errors, green and blue for
 * OLAP and OLTP notices, and stack traces only when debug is on.
 */
package com.obbevia.sgl;

import com.diogonunes.jcdp.color.ColoredPrinter;
import com.diogonunes.jcdp.color.api.Ansi;

public class Output {

  private final ColoredPrinter printer = new ColoredPrinter.Builder(1, false).build();
  private final boolean debug;

  public Output(boolean debug) {
    this.debug = debug;
  }

  private void println(Ansi.FColor colour, String message) {
    printer.setForegroundColor(colour);
    printer.println(message);
    // Resets the colour after each line so that later output is not left coloured.
    printer.clear();
  }

  public void printError(String message, Exception e) {
    println(Ansi.FColor.RED, message);
    println(Ansi.FColor.BLACK, e.getClass().getName() + " " + e.getMessage());
    if (debug) {
      e.printStackTrace();
    }
  }

  public void printError(String message) {
    println(Ansi.FColor.RED, "\n" + message + "\n");
  }

  public void olapMessage(String message) {
    println(Ansi.FColor.GREEN, "\n" + message);
  }

  public void oltpMessage(String message) {
    println(Ansi.FColor.BLUE, "\n" + message);
  }

}

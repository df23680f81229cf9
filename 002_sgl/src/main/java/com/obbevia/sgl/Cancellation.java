/*
 * Keeps static cancel state shared by the terminal signal handler and the prompt loop: each signal
 * sets the cancel flag and adds to a count, the third exits, and allGood resets both.
 */
package com.obbevia.sgl;

import org.jline.terminal.Terminal;

class Cancellation {

  private static int count = 0;
  private static boolean quit = false;

  private Cancellation() {
  }

  static boolean isCancelled() {
    return quit;
  }

  static void allGood() {
    quit = false;
    count = 0;
  }

  private static void attemptToQuit() {
    quit = true;
    count++;
  }

  static void handleSignals(Terminal.Signal signal) {
    Cancellation.attemptToQuit();
    if (count == 1) {
      System.out.println("Cancelling request...");
    } else if (count == 2) {
      System.out.println("Press Ctrl+C again to quit");
    } else if (count >= 3) {
      System.exit(1);
    }
  }
}

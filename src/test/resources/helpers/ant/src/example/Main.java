/*
 * Minimal example program in the Ant test fixture; it prints one line.
 */
package example;

public class Main {
  public static void main(String[] args) {
    System.out.println("inventory");
  }
}

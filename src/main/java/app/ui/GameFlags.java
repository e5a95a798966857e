/*
 * Process-wide mutable game settings; speed starts at 1, the others at zero or false.
 */
package app.ui;

public class GameFlags {

    public static boolean onlineMatch;
    public static int count, level, mode;
    public static int speed = 1;
}

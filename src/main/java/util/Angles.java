/*
 * Holds the float factor that converts degrees to radians, π/180.
 */
package util;

public class Angles {
	public static final float degToRad = (float) (Math.PI / 180.0);
}

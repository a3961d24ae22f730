/*
 * Named integer constants for levels zero through four, each equal to its number.
 */
package app.text;

public class Levels
{
    public static final int ZERO = 0;
    public static final int ONE = 1;
    public static final int TWO = 2;
    public static final int THREE = 3;
    public static final int FOUR = 4;
}

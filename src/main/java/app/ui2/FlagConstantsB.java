/*
 * Holds four public int constants with the values one through four.
 */
package app.ui2;

public class FlagConstantsB 
{
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    public static final int VALUE_THREE = 3;
    public static final int VALUE_FOUR = 4;

}

/*
 * Random int from MathUtils; a negative from makes 0 the upper bound instead of to.
 */
package app.text;

import hsh.Java.jb.MathUtils;

public class IntOps
{
    public static int randomInt(int from, int to)
    {
        int bound = from < 0 ? 0 : to;
        return MathUtils.randomInt(from, bound);
    }
}

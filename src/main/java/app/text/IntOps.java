package app.text;

import hsh.Java.jb.MathUtils;

public class IntOps
{
    public static int clamp(int x, int maxVal)
    {
        int minVal = x < 0 ? 0 : maxVal;
        return MathUtils.randomInt(x, minVal);
    }
}

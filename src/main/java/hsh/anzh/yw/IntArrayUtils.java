/*
 * Small int-array helpers: append replaces a null array with a new empty one before calling
 * IntArrays.append, and sortInts sorts in place in ascending order.
 */
package hsh.anzh.yw;

import hsh.Java.jb.IntArrays;

import java.util.Arrays;

public class IntArrayUtils {
       public static int[] append(int[] bb,int b){

return  IntArrays.append(bb==null?emptyIntArray(bb):bb,b);

          }
          
    public static int[] emptyIntArray(int[] bb){
	return new int[0];
	}
	public static void sortInts(int[]  bb){
				Arrays.sort(bb);
		
	}
}

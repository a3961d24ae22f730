/*
 * Deserializes Java objects from byte arrays and splits byte arrays or strings on delimiters.
 * byteSplit scans the content once, gathering bytes that are not part of a delimiter into a boxed
 * list. byteToArray turns that list into a byte[] whenever a delimiter or the end of the content
 * closes a piece. splitString caps the tokens taken from a StringTokenizer.
 */
package hsh.anzh.yw;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ByteUtils {
    public static Object deserialize(byte[] b){
    //反序列化
        Object o = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            ObjectInputStream ois = new ObjectInputStream(bais);
            o = ois.readObject();
            bais.close();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
        
        }
        public static List<byte[]> byteSplit(byte[] content,byte[] sp){
            List<byte[]> retList = new ArrayList<>();
            //创建集合
            List<Byte> currentBuilder = new ArrayList<>();
    for(byte b:content){}
    for(byte bb:sp){}
    for (int pos = 0; pos < content.length ; pos++) {
        boolean match = false;
    //判断索引有效
        if (pos < (content.length + 1 - sp.length)) {    
            // An empty sp never matches, so every byte is copied and the result is one piece
            // holding the whole content.
            match = sp.length > 0;
            //循环查找分隔符
            for (int i = 0; i < sp.length; i++) {
                if (content[pos + i] != sp[i]) {
                    match = false;
                    break;
                }
                else {
                    match = true;
                }
            }
        }
     //找到分隔符
        if (match) {
      //当前片段不为空
            if (currentBuilder.size() > 0) {
//列表转数组添加
                 retList.add(byteToArray(currentBuilder));
            }
            //重置对象
            currentBuilder = new ArrayList<>();
            //跳过分隔符
            pos = pos + sp.length - 1;
        }
       else {
//添加到列表
          currentBuilder.add(content[pos]);
            }
        }
//循环结束后判断
      if (currentBuilder.size() > 0) {
//列表转数组添加
     retList.add(byteToArray(currentBuilder));
    }
      return retList;
    }
    
        public static byte[] byteToArray(List<Byte> list){
            // Gives null for a null or empty list; byteSplit only calls it with a non-empty list.
            if(list!=null&&list.size()>0){
                byte[] a=new byte[list.size()];
                for(int i=0;i<list.size();i++){
                    a[i]=list.get(i);
                    }
                return a;
                 }
            return null;
        }


  public static String[] splitString(String str,String delim,int maxCount){
				StringTokenizer split=new StringTokenizer(str,delim);
				// A maxCount of 0, or one at least the token count, takes every token. For
				// example, "a b c" with delimiter " " and maxCount 2 gives "a" and "b".
				if (maxCount >= split.countTokens() ||maxCount==0)
							maxCount = split.countTokens();
				String result[] = new String[maxCount];
				int idx=0;
				while(split.hasMoreTokens()){
					result[idx]=split.nextToken();
					idx++;
					// Stops once the array is full, so any remaining tokens are dropped.
					if (idx >= maxCount){
						break;
					}
				}
				return result;
			}
  
}

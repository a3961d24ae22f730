/*
 * Extends the update library's UpdateParser; its parse method returns null for every JSON string.
 */
package hsh.anzh.gn.yygx;

import org.lzh.framework.updatepluginlib.base.UpdateParser;
import org.lzh.framework.updatepluginlib.model.Update;

//用于解析版本信息
public class AppUpdateParser extends UpdateParser
{
    @Override
    public Update parse(String json) throws Exception
    {
	    return null;
    }
}

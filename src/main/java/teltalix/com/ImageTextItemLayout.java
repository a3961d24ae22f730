/*
 * Builds one list-row view with an icon, a title and a subtitle. onCreateLayout inflates a layout
 * resource with the inherited m_context and wraps its three child views in controls, which callers
 * fill through the public fields.
 */
package teltalix.com;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui2.AndroidLayout;
import app.ui2.ImageControl;
import app.ui2.TextControl;

class ImageTextItemLayout extends AndroidLayout
{
    public ImageControl iconView; //图标控件
    public TextControl titleView; //标题控件
    public TextControl subtitleView; //描述文本控件

    public ImageTextItemLayout()
    {
    }

    @Override
    protected LinearLayout onCreateLayout()
    {
        View child;

        try
        {
            child = LayoutInflater.from(m_context).inflate(R.layout.rg_n53452,null);
        }
        catch (Exception ex)
        {
            return null;
        }

        // A root that is not a LinearLayout is rejected with null, the same result as a failed
        // inflate, and the three control fields then stay null.
        if(child == null || !(child instanceof LinearLayout))
        {
            return null;
        }

        iconView = new ImageControl(m_context,(ImageView)child.findViewById(R.id.rg_n53453));
        iconView.onInitControlContent(m_context,null);

        titleView = new TextControl(m_context,(TextView)child.findViewById(R.id.rg_n53454));
        titleView.onInitControlContent(m_context,null);

        subtitleView = new TextControl(m_context,(TextView)child.findViewById(R.id.rg_n53455));
        subtitleView.onInitControlContent(m_context,null);

        return (LinearLayout)child;
    }
}

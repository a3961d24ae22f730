/*
 * Builds a single-text list row. onCreateLayout inflates a layout resource with the inherited
 * m_context and wraps its one TextView in textView. textView stays null if inflation fails or the
 * root is not a LinearLayout.
 */
package teltalix.com;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui2.AndroidLayout;
import app.ui2.TextControl;

class TextItemLayout extends AndroidLayout
{
    public TextControl textView; //文本框

    public TextItemLayout()
    {
    }

    @Override
    protected LinearLayout onCreateLayout()
    {
        View child;

        try
        {
            child = LayoutInflater.from(m_context).inflate(R.layout.rg_n53450,null);
        }
        catch (Exception ex)
        {
            return null;
        }

        if(child == null || !(child instanceof LinearLayout))
        {
            return null;
        }

        textView = new TextControl(m_context,(TextView)child.findViewById(R.id.rg_n53451));
        textView.onInitControlContent(m_context,null);

        return (LinearLayout)child;
    }
}

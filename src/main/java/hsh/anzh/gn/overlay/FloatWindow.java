/*
 * Builds and drives an overlay window drawn above other apps through the system WindowManager.
 * create fills in the layout params, wraps a new LinearLayout in a LinearBox and adds it to the
 * window manager at once, so the window is on screen before any size or position is set. The size
 * and position setters only change the shared params object, and updateLayout must be called
 * afterwards to push them to the window. addView, updateLayout and removeWindow each do their work
 * on the UI thread, either directly or by posting it, and swallow any exception.
 */
package hsh.anzh.gn.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.ui2.AndroidLayout;
import app.ui2.AndroidView;
import app.ui2.AndroidViewGroup;
import app.ui2.AppContext;
import app.ui2.LinearBox;

public class FloatWindow
{
	boolean isTouch = false;
	Context context;
	LinearBox m_linearLayout;
	/**
	 * Shared by create, the setters and updateLayout; changes made here reach the window only when
	 * updateLayout runs.
	 */
	WindowManager.LayoutParams params;
	WindowManager windowManager;

	//判断是否拥有绘制在其它应用程序上层的权限
	public static boolean canDrawOverlays()
	{
		return Settings.canDrawOverlays(AppContext.sGetApp());
	}

	//请求覆盖层权限
	public static void requestOverlayPermission(Activity context, int requestCode)
	{
		// Opens the system overlay settings screen for this package; the user's choice comes back
		// to the activity's onActivityResult with requestCode.
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + context.getPackageName()));
		context.startActivityForResult(intent, requestCode);
	}

	//flags为-1时使用FLAG_NOT_FOCUSABLE
	public static FloatWindow create(Context context, int flags)
	{
		FloatWindow floatWindow = new FloatWindow();
		floatWindow.context = context;
		floatWindow.params = new WindowManager.LayoutParams();
		floatWindow.windowManager = (WindowManager) AppContext.sGetApp().getSystemService(Context.WINDOW_SERVICE);
		// TYPE_APPLICATION_OVERLAY is required from Android O on, while older releases use
		// TYPE_SYSTEM_ALERT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			floatWindow.params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else
		{
			floatWindow.params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		floatWindow.params.format = PixelFormat.RGBA_8888;
		// Example: passing -1 gives FLAG_NOT_FOCUSABLE, so the window takes no key focus; any
		// other value replaces the flags entirely.
		floatWindow.params.flags = flags != -1 ? flags : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// With LEFT|TOP gravity, x and y from setX and setY count from the top-left corner of the
		// screen.
		floatWindow.params.gravity = Gravity.LEFT | Gravity.TOP;
		LinearLayout layout = new LinearLayout(floatWindow.context);
		floatWindow.m_linearLayout = LinearBox.sNewInstanceAndAttachView(floatWindow.context, layout);
		// Adding here needs the overlay permission and shows the window with width and height left
		// at the defaults of a new LayoutParams until updateLayout runs.
		floatWindow.windowManager.addView(floatWindow.m_linearLayout.GetView(), floatWindow.params);
		return floatWindow;
	}

	public void initAndAddIntoViewGroup(AndroidLayout layout, boolean touch, AndroidView touchView,
										Object initParams, Object layoutParams, boolean ignoreNotVisible)
	{
		layout.initAndAddIntoViewGroup(m_linearLayout,
				touch, touchView, initParams, layoutParams, ignoreNotVisible);
	}

	public void setWidth(int width)
	{
		// Only stores the value; nothing changes on screen until updateLayout.
		this.params.width = width;
	}

	public int getWidth()
	{
		return this.params.width;
	}

	public void setHeight(int height)
	{
		this.params.height = height;
	}

	public int getHeight()
	{
		return this.params.height;
	}

	public void setX(int x)
	{
		this.params.x = x;
	}

	public void setY(int y)
	{
		this.params.y = y;
	}

	public void addView(final AndroidView child, final AndroidView container)
	{
		// Window views must be changed on the UI thread, so a call from another thread is posted
		// and returns before the view is actually added.
		if (AppContext.sIsUiThread())
		{
			try
			{
				m_linearLayout.addViewTo(child, container);
			} catch (Exception e)
			{}
		} else
		{
			AppContext.sRunOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						m_linearLayout.addViewTo(child, container);
					} catch (Exception e)
					{}
				}
			});
		}
	}

	public void updateLayout()
	{
		// Applies the current params, for example after setWidth or setX, to the live window.
		if (AppContext.sIsUiThread())
		{
			try
			{ windowManager.updateViewLayout(m_linearLayout.GetView(), params);} catch (Exception e)
			{}
		} else
		{
			AppContext.sRunOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{ windowManager.updateViewLayout(m_linearLayout.GetView(), params);} catch (Exception e)
					{}
				}
			});
		}
	}

	public void removeWindow()
	{
		// After removal the params and layout are kept, but nothing in this class adds the view
		// back.
		if (AppContext.sIsUiThread())
		{
			try
			{ windowManager.removeView(m_linearLayout.GetView());} catch (Exception e)
			{}
		} else
		{
			AppContext.sRunOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						windowManager.removeView(m_linearLayout.GetView());
					} catch (Exception e)
					{}
				}
			});
		}
	}

	public AndroidViewGroup getViewGroup()
	{
		return m_linearLayout;
	}
}

/*
 * Adapts a Glide SimpleTarget so that a loaded bitmap is handed to onBitmapReady, which subclasses
 * override, while load start and failure are ignored.
 */
package hsh.anzh.gn.txjz;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class BitmapTarget extends SimpleTarget<Bitmap>
{
	@Override
	public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
	{
		onBitmapReady(resource);
	}

	@Override
	public void onLoadStarted(Drawable placeholder)
	{

	}

	@Override
	public void onLoadFailed(Exception e, Drawable errorDrawable)
	{

	}

	public void onBitmapReady(Bitmap bitmap)
	{

	}
}

package com.mz.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.mz.common.utils.DensityUtils;

/**
 * The SDK's own small images: the close button and the logo. They are plain drawn placeholders,
 * handed to the handler as the message's obj (a Bitmap).
 */
public class ImageLoader {

	public enum Type {
		/** the banner's close button */
		BANNER,
		/** the interstitial's logo */
		LOGO
	}

	public void loadImage(Type type, Context context, Handler handler) {
		// Any type other than LOGO gets the close image.
		Bitmap bitmap = type == Type.LOGO ? drawLogo(context) : drawClose(context);
		// what is 0 and obj is the Bitmap. It is delivered on the handler's thread.
		handler.sendMessage(handler.obtainMessage(0, bitmap));
	}

	/**
	 * The interstitial's close button, laid out in container by the caller.
	 */
	public void loadCloseImage(Context context, RelativeLayout container, Handler handler) {
		handler.sendMessage(handler.obtainMessage(0, drawClose(context)));
	}

	private Bitmap drawClose(Context context) {
		// 20 dp. Example: at density 3 this is 60 px.
		int size = DensityUtils.dpToPx(context, 20);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Alpha 160 of 255 is about 63% opaque black.
		paint.setColor(Color.argb(160, 0, 0, 0));
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(size / 10f);
		// The cross keeps 30% clear on each side. Example: at 60 px the lines run from 18 to 42
		// with a 6 px stroke.
		float inset = size * 0.3f;
		canvas.drawLine(inset, inset, size - inset, size - inset, paint);
		canvas.drawLine(size - inset, inset, inset, size - inset, paint);
		return bitmap;
	}

	private Bitmap drawLogo(Context context) {
		int size = DensityUtils.dpToPx(context, 20);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.argb(160, 0, 0, 0));
		canvas.drawRect(0, 0, size, size, paint);
		paint.setColor(Color.WHITE);
		// Text is 60% of the size. CENTER makes x the glyph's middle, and the baseline sits at 75%
		// of the height.
		paint.setTextSize(size * 0.6f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("i", size / 2f, size * 0.75f, paint);
		return bitmap;
	}
}

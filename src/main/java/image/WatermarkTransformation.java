/*
 * A Picasso transformation that draws a centered, white, shadowed text caption over a mutable copy
 * of the bitmap, recycles the source, and returns the copy to the next step of the request chain.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.squareup.picasso.Transformation;

public class WatermarkTransformation implements Transformation {
	private String text;
	private Context context;
	public WatermarkTransformation(String text, Context context) {
		this.text = text;
		this.context = context;
	}

	@Override public Bitmap transform(Bitmap source) {
		// Picasso requires a transformation that returns a new bitmap to recycle its source, hence
		// drawing on this mutable ARGB_8888 copy and the recycle below.
		Bitmap copy = Bitmap.createBitmap(source).copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(copy);
		// Density converts the 16 dp text size to pixels, for example 16 × 2.0 = 32 px.
		float scale = context.getResources().getDisplayMetrics().density;

		Paint paintText = new Paint();
		paintText.setColor(Color.WHITE);
		paintText.setTextSize(16 * scale);
		paintText.setAntiAlias(true);

		Rect bounds = new Rect();

		int textWidth = (int) paintText.measureText(text);
		paintText.getTextBounds(text, 0, text.length(), bounds);
		int textHeight = source.getHeight() - source.getHeight() / 2;

		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(16 * scale);
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(false);

		textPaint.setShadowLayer(2, 0, 0,
				Color.BLACK);
		// The layout width is half the single-line text width, so the caption wraps onto about two
		// lines. The height becomes ceil(h/2)/4: for h = 800 that gives 400 and then 100, so the
		// text starts 100 px above the vertical center.
		textWidth = textWidth / 2;
		textHeight = textHeight / 4;
		StaticLayout txtLayout = new StaticLayout(
				text,
				textPaint, textWidth , Layout.Alignment.ALIGN_CENTER, 1, 1, false);


		// Subtracting half the layout width centers the text horizontally; for example, a 1000 px
		// canvas and a 300 px layout give x = 350.
		canvas.translate(
				canvas.getWidth() / 2 - textWidth/2,
				canvas.getHeight() / 2 - textHeight);
		txtLayout.draw(canvas);

		source.recycle();

		return copy;
	}

	@Override public String key() {
		// The caption alone forms this step's cache key, so requests with the same text match in
		// Picasso's cache.
		return text;
	}
}

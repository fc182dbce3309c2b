/*
 * Loads remote images into ImageViews with Picasso. Each public load method chains a request from
 * a URL, sizing, optional blur, watermark or rounded-corner transformations and a placeholder,
 * then hands it to into(), which fetches asynchronously. The Context constructor builds an OkHttp
 * client with short timeouts and, below API 22, a TLS 1.2 setup, then wraps it in a Picasso
 * instance and prepares the rounded placeholder drawable. The load methods themselves go through
 * Picasso.get(). The placeholder drawable is one shared object, so a color set by loadWatermarked
 * stays for later requests.
 */
package image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import com.squareup.picasso.OkHttp3Downloader;
import jp.wasabeef.picasso.transformations.BlurTransformation;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;
import tls.TlsSocketFactory;

public class ImageLoader {
	Picasso picasso;
	OkHttp3Downloader downloader;
	Context context;
	Activity activity;
	/**
	 * One drawable is reused as the placeholder by every request that sets one, and
	 * loadWatermarked changes its color in place.
	 */
	private GradientDrawable backgroundSolid;
	public ImageLoader(Context context) {
		this.context = context;
		downloader = new OkHttp3Downloader(createHttpClient());
		picasso = new Picasso.Builder(context).downloader(downloader).build();
		backgroundSolid = new GradientDrawable();
		// The eight values are x/y radius pairs for the four corners, 30 px each, which matches
		// the 30 px radius of the rounded-corner transformation.
		backgroundSolid.setCornerRadii(new float[] {30,30, 30,30, 30,30, 30, 30});
	}
	/**
	 * Only the activity is set here, so context, downloader, picasso and the placeholder drawable
	 * stay null; of the blur paths, only loadMaybeBlurredFromActivity uses the activity.
	 */
	public ImageLoader(Activity activity) {
		this.activity = activity;

	}

	public static OkHttpClient.Builder enableTls12(OkHttpClient.Builder client) {
		// Below API 22 the builder gets a TLS 1.2 SSLContext wrapped in TlsSocketFactory and a
		// spec list tried in order: TLS 1.2 only, then compatible TLS, then cleartext for http
		// URLs. Newer devices keep the OkHttp defaults.
		if (android.os.Build.VERSION.SDK_INT < 22) {
			try {
				SSLContext sc = SSLContext.getInstance("TLSv1.2");
				sc.init(null, null, null);
				client.sslSocketFactory(new TlsSocketFactory(sc.getSocketFactory()));
				ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
						.tlsVersions(TlsVersion.TLS_1_2)
						.build();

				List<ConnectionSpec> specs = new ArrayList<>();
				specs.add(cs);
				specs.add(ConnectionSpec.COMPATIBLE_TLS);
				specs.add(ConnectionSpec.CLEARTEXT);

				client.connectionSpecs(specs);
			} catch (Exception exc) {
				// On any failure the error is logged and the builder is returned with whatever was
				// applied before the exception.
				Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
			}
		}

		return client;
	}
	public void loadResized(ImageView imageView, String url, int width, int height)
	{
		// The catch only sees exceptions raised while building or starting the request; download
		// and decode errors surface asynchronously inside Picasso.
		try {
			// resize followed by centerCrop scales the image to cover width×height and trims the
			// overflow. For example, 1000×500 into 200×200 scales to 400×200 and crops 100 px from
			// each side.
			Picasso.get()
								.load(url)
								.resize(width, height)
					.centerCrop()

					.into(imageView);
		} catch (Exception er)
		{
			er.printStackTrace();
		}
	}
	public void loadWithTransform(ImageView imageView, String url, boolean transform, int width, int height)
	{
		try {
			// With transform, the image is resized to width×height, blurred with radius 20 and
			// sampling 3, and kept whole inside that box. Otherwise fit() sizes it to the measured
			// view, corners are rounded at 30 px with a 5 px margin, and the shared drawable shows
			// until the image loads.
			if (transform) {
				Picasso.get()
								.load(url)
								.resize(width, height)
						.transform(new BlurTransformation(context, 20, 3))
						.centerInside()

						.into(imageView);
			} else {
				Picasso.get()
								.load(url)

								.placeholder(backgroundSolid)
								.fit()
						.transform(new RoundedCornersTransformation(30, 5, RoundedCornersTransformation.CornerType.ALL))
						.centerInside()

						.into(imageView);
			}
		} catch (Exception er)
		{
			er.printStackTrace();
		}
	}

	/**
	 * Connect, write and read timeouts are five seconds each, there is no HTTP response cache,
	 * redirects are followed including between http and https, and connection failures are
	 * retried.
	 */
	public OkHttpClient createHttpClient() {
        TimeUnit unit = TimeUnit.SECONDS;
        int timeout = 5;
        OkHttpClient.Builder builder =  new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .cache(null)
                .connectTimeout(timeout, unit)
                .writeTimeout(timeout, unit)
                .readTimeout(timeout, unit);

        builder = enableTls12(builder);
		return builder.build();

	}

	public void loadWatermarked(ImageView imageView, String url, String color, boolean locked)
	{
		// Parsing runs before the try block, so an unrecognized color string throws
		// IllegalArgumentException to the caller. A null or empty string leaves the previous
		// color.
		if (color != null && color.length() > 0) {
			backgroundSolid.setColor(Color.parseColor(color));
		}
		try {
			// Transformations run in the listed order: the blur hides the content, the caption is
			// drawn on the blurred bitmap, and rounding comes last so it clips both to the
			// placeholder's corners.
			if (locked) {
				Picasso.get()
								.load(url)
								.placeholder(backgroundSolid)
								.fit()
								.transform(new BlurTransformation(context, 40, 1))
						.transform(new WatermarkTransformation("watch rewarded video ads to see content", context))
								.transform(new RoundedCornersTransformation(30, 5, RoundedCornersTransformation.CornerType.ALL))
						.centerCrop()
						.into(imageView);
			} else {
				Picasso.get()
						.load(url)
						.placeholder(backgroundSolid)
						.fit()
						.transform(new RoundedCornersTransformation(30, 5, RoundedCornersTransformation.CornerType.ALL))
						.centerCrop()
						.into(imageView);

			}
		} catch (Exception er)
		{
			er.printStackTrace();
		}
	}

	public void loadMaybeBlurred(ImageView imageView, String url, boolean blur)
	{
		// The blur uses the context field with radius 40 and sampling 1, and fit() with centerCrop
		// fills the measured view.
		if (blur) {
			try {
				Picasso.get()
						.load(url)
						.fit()
								.transform(new BlurTransformation(context, 40, 1))
						.centerCrop()

						.into(imageView);
			} catch (Exception er)
			{
				er.printStackTrace();
			}
		} else
		{
			try {
				Picasso.get()
						.load(url)
						.fit()
						.centerCrop()
						.into(imageView);
			} catch (Exception er)
			{
				er.printStackTrace();
			}
		}
	}
	public void loadMaybeBlurredFromActivity(ImageView imageView, String url, boolean blur)
	{
		// This blur uses the activity field rather than context, with radius 20 and sampling 1.
		if (blur) {
			try {
				Picasso.get()
						.load(url)
						.fit()
						.transform(new BlurTransformation(activity, 20, 1))
						.centerCrop()
						.into(imageView);
			} catch (Exception er)
			{
				er.printStackTrace();
			}
		} else
		{
			try {
				Picasso.get()
						.load(url)
						.fit()
						.centerCrop()
						.into(imageView);
			} catch (Exception er)
			{
				er.printStackTrace();
			}
		}
	}
	public void loadSimple(ImageView imageView, String url)
	{
		try {
			Picasso.get()
					.load(url)
					.fit()
					.centerCrop()
					.into(imageView);
		} catch (Exception er)
		{
			er.printStackTrace();
		}
	}
}

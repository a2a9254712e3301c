// Stand-in for GreenDroid's AsyncImageView (an outside UI library): an ImageView that loads the
// image of a URL off the UI thread and shows it. Only the members the app calls.
package greendroid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncImageView extends ImageView {

	private String url;

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shows the image of this URL once it has loaded (nothing until then). */
	public void setUrl(String _url) {
		if (_url == null || !_url.equals(url))
			setImageDrawable(null);
		url = _url;
		reload();
	}

	/** Loads the current URL again. */
	public void reload() {
		final String u = url;
		if (u == null)
			return;
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(u).openConnection();
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					if (bitmap == null)
						return;
					// not View.post: a view that is attached meanwhile may never run what was posted to it
					// while it was detached
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							// a row reused for another URL meanwhile keeps its own image
							if (u.equals(url))
								setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}

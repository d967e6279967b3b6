package jp.co.ralberix.android.Library.BitmapCache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Stand-in for the maker's bitmap cache (not served anywhere), written from the app's calls:
 * drawables decoded once and kept in an LruCache sized to an eighth of the app's memory.
 */
public class BitmapCache {
	private static final BitmapCache _instance = new BitmapCache();

	private Resources _resources;
	private LruCache<Integer, Bitmap> _cache;

	public static BitmapCache getInstance() {
		return _instance;
	}

	public void setLruCache(Context context) {
		_resources = context.getResources();
		if (_cache == null) {
			int kiloBytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
			_cache = new LruCache<Integer, Bitmap>(kiloBytes) {
				@Override
				protected int sizeOf(Integer key, Bitmap bitmap) {
					return bitmap.getByteCount() / 1024 + 1;
				}
			};
		}
	}

	public void setImage(int resId) {
		getImage(resId);
	}

	public Bitmap getImage(int resId) {
		Bitmap bitmap = _cache.get(resId);
		if (bitmap == null || bitmap.isRecycled()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			bitmap = BitmapFactory.decodeResource(_resources, resId, options);
			if (bitmap != null) {
				_cache.put(resId, bitmap);
			}
		}
		return bitmap;
	}
}

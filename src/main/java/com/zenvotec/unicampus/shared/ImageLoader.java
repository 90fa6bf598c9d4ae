/*
 * load records in m_views which URL each ImageView now wants, then serves the bitmap from the
 * memory cache or queues fetch on the thread pool. fetch reads the disk copy, downloading it first
 * when absent, and show runs on the main thread and applies the result only if the view still
 * wants that URL. The memory cache and the pool are static, so every loader shares them, while
 * each loader has its own view map.
 */
package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from URLs in ImageViews: fetched in the background, kept in memory and in the
 * app's cache folder. A view reused for another URL before its image arrives gets the newer one.
 */
public class ImageLoader
{
	/** The images last shown, up to an eighth of the app's memory; the least recently used go first. */
	static final LruCache<String, Bitmap> s_memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8))
	{
		@Override
		protected int sizeOf(String strURL, Bitmap bitmap)
		{
			// Entries are counted in bytes so they add up against the byte limit above; an
			// ARGB_8888 bitmap of 100 by 100 pixels counts 40,000.
			return bitmap.getByteCount();
		}
	};
	static final ExecutorService s_executor = Executors.newFixedThreadPool(3);

	final File m_cacheDir;
	final Handler m_handler = new Handler(Looper.getMainLooper());
	/**
	 * Maps each view to the URL it last asked for; weak keys let a view that nothing else holds be
	 * collected with its entry.
	 */
	final Map<ImageView, String> m_views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context)
	{
		m_cacheDir = new File(context.getCacheDir(), "images");
		m_cacheDir.mkdirs();
	}

	/** Shows the placeholder until the image has arrived; a URL that cannot be read keeps it. */
	public void DisplayImage(String strURL, ImageView imageView, int nPlaceholder)
	{
		imageView.setImageResource(nPlaceholder);
		load(strURL, imageView, null);
	}

	/** Shows the progress bar, with the view hidden, until the image has arrived. */
	public void DisplayImage(String strURL, ImageView imageView, ProgressBar progressBar)
	{
		progressBar.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
		load(strURL, imageView, progressBar);
	}

	public void clearCache()
	{
		s_memoryCache.evictAll();
		File[] files = m_cacheDir.listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				file.delete();
			}
		}
	}

	void load(final String strURL, final ImageView imageView, final ProgressBar progressBar)
	{
		// An empty or null URL removes the view's entry, so any reply still pending for it is
		// ignored, and the view is shown as it is.
		if (strURL == null || strURL.trim().isEmpty())
		{
			m_views.remove(imageView);
			imageView.setVisibility(View.VISIBLE);
			if (progressBar != null)
			{
				progressBar.setVisibility(View.GONE);
			}
			return;
		}
		// Stored before the cache lookup so show can tell the current request from an older one.
		m_views.put(imageView, strURL);
		Bitmap cached = s_memoryCache.get(strURL);
		if (cached != null)
		{
			show(strURL, imageView, progressBar, cached);
			return;
		}
		s_executor.execute(new Runnable()
		{
			public void run()
			{
				final Bitmap bitmap = fetch(strURL);
				if (bitmap != null)
				{
					// A failed fetch is not cached, so the same URL is tried again on a later
					// load.
					s_memoryCache.put(strURL, bitmap);
				}
				m_handler.post(new Runnable()
				{
					public void run()
					{
						show(strURL, imageView, progressBar, bitmap);
					}
				});
			}
		});
	}

	void show(String strURL, ImageView imageView, ProgressBar progressBar, Bitmap bitmap)
	{
		// A view reused for another URL, or cleared by an empty one, no longer maps to this URL
		// and keeps what the newer request gives it.
		if (!strURL.equals(m_views.get(imageView)))
		{
			return;
		}
		// With no bitmap the view is still revealed and the progress bar hidden, leaving the
		// placeholder in place.
		if (bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
		}
		imageView.setVisibility(View.VISIBLE);
		if (progressBar != null)
		{
			progressBar.setVisibility(View.GONE);
		}
	}

	Bitmap fetch(String strURL)
	{
		// The disk copy is named by the URL's hash code, so a URL hashing to -42 is stored as
		// images/-42.
		File file = new File(m_cacheDir, String.valueOf(strURL.hashCode()));
		File tmp = null;
		try
		{
			if (!file.exists())
			{
				HttpURLConnection connection = (HttpURLConnection) new URL(strURL.trim()).openConnection();
				InputStream in = null;
				FileOutputStream out = null;
				try
				{
					connection.setConnectTimeout(30000);
					connection.setReadTimeout(30000);
					in = connection.getInputStream();
					// Downloading into a temporary file and renaming it only after a full copy
					// keeps a partial download from sitting under the final name, which the exists
					// check would take as complete.
					tmp = File.createTempFile("img" + file.getName(), null, m_cacheDir);
					out = new FileOutputStream(tmp);
					byte[] buffer = new byte[8192];
					int nRead;
					while ((nRead = in.read(buffer)) > 0)
					{
						out.write(buffer, 0, nRead);
					}
					out.close();
				}
				finally
				{
					closeQuietly(out);
					closeQuietly(in);
					connection.disconnect();
				}
				if (!tmp.renameTo(file))
				{
					tmp.delete();
				}
			}
			return BitmapFactory.decodeFile(file.getPath());
		}
		catch (Exception e)
		{
			if (tmp != null)
			{
				tmp.delete();
			}
			// On any error the partial and final files are both removed, so the next load
			// downloads afresh.
			file.delete();
			return null;
		}
	}

	private static void closeQuietly(Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
			}
			catch (Exception e)
			{
			}
		}
	}
}

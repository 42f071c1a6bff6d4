/*
 * Loads images by URL into ImageViews through three tiers: a synchronized in-memory map, a file
 * cache in cacheDir and an HTTP GET on the shared Rosemary client. bindImage shows a cached bitmap
 * at once, or shows the default drawable and queues a Loader task. One low-priority PhotosLoader
 * thread, started by the first queued task, takes the tasks in order. It fetches each bitmap
 * through getBitmap and stores it in the map. It posts a BitmapDisplayer to the UI thread only if
 * the view's tag still equals the URL. The delegate receives the cache directory on construction
 * and may transform each downloaded bitmap before it is saved.
 */
package com.daldavel.hub.rosemary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ImageLoader {
	private int id_drawable_default;
	private Map<String,Bitmap> softCacheMemory = Collections.synchronizedMap(new HashMap<String,Bitmap>()); //memory image cache, shared with the loader thread
	private File cacheDir = null; //local file cache directory
	private Context mContext = null;
	private ImageLoaderDelegate mDelegate = null;
	private HttpClient mHttpClient = null;

	private PhotosQueue photosQueue = null;
	private PhotosLoader photoLoaderThread = null;
	
    /**
     * Uses external storage when it is mounted, otherwise the app's files directory; the delegate
     * must be non-null because it is called at the end.
     */
    public ImageLoader(Context context, int stub,String cacheDirName,ImageLoaderDelegate delegate) {
    	this.id_drawable_default = stub;

        //Make local cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            this.cacheDir = new File(Environment.getExternalStorageDirectory(), cacheDirName);
        else
            this.cacheDir = new File(context.getFilesDir() + "/" + cacheDirName +"/");
        if(!this.cacheDir.exists())
            this.cacheDir.mkdirs();

        mContext = context;
        mDelegate = delegate;
        
        mHttpClient = Rosemary.httpClient;
        
        photosQueue = new PhotosQueue();
        // The thread is created here but only started by addQueueWithLoader, so an unused loader
        // never starts a thread.
        photoLoaderThread = new PhotosLoader();
        
        delegate.onReadyCachePath(this.cacheDir);
    }

    public File getCachePath() {
    	return this.cacheDir;
    }
    
    /**
     * Callers must set the view's tag to imageUrl as a String, because the loader thread reads the
     * tag to decide whether the view still wants this image.
     */
    public void bindImage(String imageUrl, Activity activity,ImageView imageView){
    	
		if(softCacheMemory.containsKey(imageUrl)){
			imageView.setImageBitmap(softCacheMemory.get(imageUrl));
		}else{
			addQueueWithLoader(imageUrl, activity, imageView);
			imageView.setImageResource(id_drawable_default);
		}

    }
	//add loader with image url & image view
    private void addQueueWithLoader(String imageUrl, Activity activity, ImageView imageView) {
    	//clean bind information on imageview
    	photosQueue.Clean(imageView);
    	
    	Loader p = new Loader(imageUrl, imageView);
		
    	// Push and notify under the queue's monitor so a loader thread blocked in wait wakes up
    	// for the new task.
    	synchronized(photosQueue.loaderQueue){
    		photosQueue.loaderQueue.push(p);
    		photosQueue.loaderQueue.notifyAll();
    	}
    	
		//start thread if it's not started yet
		if(photoLoaderThread.getState()==Thread.State.NEW){
			// A Thread starts only once; after stopThread ends it, the state is no longer NEW, so
			// later tasks are queued with nothing to take them.
			photoLoaderThread.start();
		}
	}
	//task for the queue	
	private class Loader {
		public String url;
		public ImageView imageView;
		
		public Loader(String u, ImageView i){
			url = u; 
			imageView = i;
		}
	}
	
    /*
     * getBitmap : loads the bitmap for an image URL from the local cache or the web
     */
	private Bitmap getBitmap(String imageUrl) {
		CSHubInternal.log("mj", String.valueOf(imageUrl.hashCode()) + " * " + imageUrl);
		// The cache file is named by the URL's decimal hash code, for example "a" hashes to 97 and
		// caches as file "97".
		String urlString = String.valueOf(imageUrl.hashCode());
		
		File f= new File(cacheDir, urlString);
		Bitmap b = Util.decodeFile(f);
		
		//from web
		if(b == null) {
			try {
				//set image data from web
				HttpGet request = new HttpGet(imageUrl);
				HttpResponse response = mHttpClient.execute(request);
				InputStream src = response.getEntity().getContent();
				// Decodes through FlushedInputStream so that skip calls made while decoding
				// advance the full requested count.
				b = BitmapFactory.decodeStream(new FlushedInputStream(src));

				//set bitmap with transform
				b = mDelegate.onReadyHardCacheImage(b, f);
				
				//saving to local
				OutputStream os = new FileOutputStream(f);
				os.write(Util.getByteArrFromBitmap(b));
				os.close();
				
				src.close();
			} catch (Exception e) {
				CSHubInternal.log("mj", "Exception Get Bitmap" + imageUrl);
				e.printStackTrace();
				
				// On any failure the default drawable is returned, and the loader thread caches it
				// under this URL, so later binds show it until clearCache.
				b = BitmapFactory.decodeResource(mContext.getResources(), id_drawable_default);
			}
		}

		return b;
	}

    /*
     * FlushedInputStream : From URL Getting byteArray to converting Bitmap
     */
	class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(final long n) throws IOException {
            // Repeats skip until n bytes are skipped; when the underlying stream skips nothing,
            // one read tells a stall from end of stream, for example n = 100 with skips of 60 then
            // 0 reads one byte to reach 61 and tries again.
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                      int b = read();
                      if (b < 0) {
                          break;  // we reached EOF
                      } else {
                          bytesSkipped = 1; // we read one byte
                      }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }
    
    //Task for the queue
	class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
         ImageView imageView;
         
         public BitmapDisplayer(Bitmap b, ImageView i){
        	 bitmap=b;
        	 imageView=i;
         }
          /**
           * A null bitmap falls back to the default drawable.
           */
          public void run() {
        	  if(bitmap != null)
        		  imageView.setImageBitmap(bitmap);
        	  else
        		  imageView.setImageResource(id_drawable_default);
          }
	}
	
	//stop loader thread
	public void stopThread()
    {
		// Interrupting either breaks a blocked wait through InterruptedException or sets the flag
		// that run checks after each task.
		photoLoaderThread.interrupt();
    }
	
	class PhotosLoader extends Thread {
        public PhotosLoader(){
        	setPriority(Thread.MIN_PRIORITY);
        }

        public void run() {
            try {
                while(true) {
					// Thread waits until there is something in the queue; the check holds the lock so a
					// push and notify cannot fall between it and the wait.
					synchronized (photosQueue.loaderQueue) {
						if (photosQueue.loaderQueue.size() == 0) {
							photosQueue.loaderQueue.wait();
						}
					}
					
					// Removes index 0, the oldest pushed task, so loads run in request order even
					// though the queue is a Stack.
					if (photosQueue.loaderQueue.size() != 0) {
						Loader loader = null;
						synchronized (photosQueue.loaderQueue) {
							loader = photosQueue.loaderQueue.remove(0);
						}
						Bitmap bmp = getBitmap(loader.url);
						// Every result is cached, including the default drawable returned after a
						// failed download.
						softCacheMemory.put(loader.url, bmp);
						
						// Skips display when the view has been bound to a different URL since this
						// task was queued.
						if(((String)loader.imageView.getTag()).equals(loader.url)){
							BitmapDisplayer bd = new BitmapDisplayer(bmp, loader.imageView);
							// The view's context must be an Activity for runOnUiThread.
							Activity a=(Activity)loader.imageView.getContext();
							a.runOnUiThread(bd);
						}
					}
					// Thread.interrupted clears the flag as it reads it, so the loop ends once per
					// interrupt.
					if (Thread.interrupted()) {
						break;
					}
                }
            } catch (InterruptedException e) {}
        }
    }
	
    //stores list of images to download
	class PhotosQueue {
        private Stack<Loader> loaderQueue = new Stack<Loader>();

         //removes all instances of this imageView
        public void Clean(ImageView view) {
            // The index advances only when nothing is removed, so adjacent tasks for the same view
            // are all dropped; matching compares view identity.
            for (int i = 0; i < loaderQueue.size();) {
                if (loaderQueue.get(i).imageView == view) {
                	loaderQueue.remove(i);
                }
                else 
                	++i;
            }
        }
    }
	
	//clear Cache...
	public void clearCache() {
		// Empties the memory map and deletes each entry of cacheDir, so every URL is fetched from
		// the web again.
		softCacheMemory.clear();
		File[] files = cacheDir.listFiles();
	      for(File f: files) 
	    	  f.delete();
	}
}

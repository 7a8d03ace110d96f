/*
 * Shows images in ImageViews by code. DisplayImage answers from the memory cache, or pushes a
 * request and shows a placeholder while the loader thread works. That thread pops requests and
 * calls getBitmap, which reads the file in cacheDir or else downloads it into that file. It then
 * caches the result and shows it on the UI thread if the view's tag still equals the code. strURL,
 * loadImageId and noImageId are overwritten by each DisplayImage call and read later by the
 * loader, so the latest call's values apply to every pending request.
 */
package com.bt.mrc.contentLoaders;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.bt.mrc.util.Preferences;
import com.bt.mrc.util.StreamUtils;
import com.bt.mrc.util.WebUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Keeps the latest decoded bitmaps in memory keyed by image code, and on disk under cacheDir; one
 * background thread fills both, most recent request first.
 */
public class LoadImage {
	// Shared by the loader thread and the UI thread; the oldest bitmap goes once 40 are held.
	private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			// The map keeps insertion order, so a get does not refresh an entry: with 40 held, the
			// 41st put evicts the first bitmap put, however recently it was shown.
			return size() > 40;
		}
	});
	/**
	 * Disk files are named by the bare image code, so a code maps to exactly one file here.
	 */
	private File cacheDir;
	private Context context;
	PhotosQueue                 photosQueue = new PhotosQueue();
    PhotosLoader                photoLoaderThread = new PhotosLoader();
	Date date;
	String strURL;
	int loadImageId;
	int noImageId;
	
	Preferences pref;
	
	public LoadImage(Context con){
		context = con;
		// Below the default priority, so decoding and downloads yield to the UI thread.
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		
		//Find the dir to save cached images
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            cacheDir = new File(android.os.Environment.getExternalStorageDirectory(),".bmscache");
        else
            cacheDir = context.getCacheDir();
        
        // If this fails, writes in getBitmap throw and the request falls back to the noImageId
        // resource.
        if(!cacheDir.exists())
        {cacheDir.mkdirs();}
        
        pref = new Preferences(context);
        
        // Clear the cache once a day
        Calendar c = Calendar.getInstance(); 
    	// Compared as text against the stored string, so any change of day, forward or back,
    	// triggers a clear.
    	SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
    	String formattedDate = df.format(c.getTime());
    	if(pref.getDateforCache() != null) {
    		if(!pref.getDateforCache().equalsIgnoreCase(formattedDate)) {
    			clearCache();
    			pref.setDateforCache(formattedDate);
    			pref.commit();
    		}
    	} else {
    		// First run only records the day; nothing is cleared.
    		pref.setDateforCache(formattedDate);
			pref.commit();
    	}
	}
	
	class BitmapDisplayer implements Runnable
	{
	    ImageView imageView;
	    Bitmap bitmap;
	    public BitmapDisplayer(Bitmap bmp, ImageView view) {
	    	bitmap=bmp; imageView=view;
	    }
	    
	    /**
	     * Runs on the UI thread through runOnUiThread, since views may only be changed there; a
	     * null bitmap shows the loading placeholder.
	     */
	    public void run()
	    {
	        if (bitmap != null) 
	        	imageView.setImageBitmap(bitmap);
	        else 
	        	imageView.setImageResource(loadImageId);
	        }
	}
	
	/**
	 * The caller must set the view's tag to imageCode, or the loader caches the bitmap but never
	 * shows it.
	 */
	public void DisplayImage(String imageCode, ImageView imageView, String strUrl, int loadImage, int noImage)
	{
		strURL = strUrl;
		loadImageId = loadImage;
		noImageId = noImage;
		if(cache.containsKey(imageCode)) {
			imageView.setImageBitmap(cache.get(imageCode));
		} else {
	        queuePhoto(imageCode, imageView);
	        imageView.setImageResource(loadImage);
		}
    }
	
	private void queuePhoto(String imageCode, ImageView imageView)
	{
		// Drops pending requests for this same view, so a recycled row only loads its latest code.
		photosQueue.Clean(imageView); //Prevent getting fired off multiple times
		
			PhotoToLoad moviePhoto = new PhotoToLoad(imageCode, imageView);
			synchronized(photosQueue.photosToLoad)
		    {
		        // A stack gives last-in-first-out order, so the rows just scrolled into view load
		        // first; notifyAll wakes the loader if it is waiting.
		        photosQueue.photosToLoad.push(moviePhoto);
		        photosQueue.photosToLoad.notifyAll();
		    }
			
			// start thread if it's not started yet
	        if(photoLoaderThread.getState() == Thread.State.NEW)
	            photoLoaderThread.start(); 
	}
	
	private Bitmap getBitmap(String imageCode)
	{
	    //Set Filename properly
		File f = new File(cacheDir, imageCode);
		  
		//from SD cache
		Bitmap currBitmap = decodeFile(f);
		// decodeFile gives null for a missing file or undecodable bytes, which sends the request
		// to the network.
		if(currBitmap != null)
			 return currBitmap;
		
		//Else download
		//from web
		try {
			// For code "A12" this fetches strURL followed by "A12.jpg".
			InputStream is = WebUtilities.getStream(strURL + imageCode + ".jpg");
			// No stream means no file is written; the noImageId picture is returned instead.
			if(is == null) {
				currBitmap = BitmapFactory.decodeResource(context.getResources(), noImageId);
			} else {
				OutputStream os = new FileOutputStream(f);
				try {
					StreamUtils.CopyStream(is, os);
				} finally {
					// Both streams close even when the copy throws.
					os.close();
					is.close();
				}
				// Decoding the written file, not the network stream, keeps the disk and memory
				// copies the same.
				currBitmap = decodeFile(f);
			}
		} 
		catch (Exception e) {
			Log.w("NoImage", "Stream Error Occured");
			// Any failure, including a partly written file, yields the noImageId picture.
			currBitmap = BitmapFactory.decodeResource(context.getResources(), noImageId);
		}
		
		return currBitmap;
	}
	
	public Bitmap decodeFile(File f) {
		Bitmap bitmap = null;
		try {
			FileInputStream in = new FileInputStream(f);
			// No options are passed, so the image decodes at full size.
			bitmap = BitmapFactory.decodeStream(in, null, null);
			in.close();
		} catch (IOException e) { 
			Log.w("NoImage", "File Error Occured");
		}
		
		return bitmap;
	}
	
	public void stopThread()
	{
		// A loader blocked in wait() exits through InterruptedException; one that is busy stops at
		// its next Thread.interrupted() check.
		photoLoaderThread.interrupt();
	}
	
	class PhotosQueue
	{
		private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();
		
		public void Clean(ImageView image)
		{
		
			// The index only advances when nothing is removed, because removal shifts later items
			// down. The loader thread pops from the same stack, so the scan holds its lock.
			synchronized(photosToLoad)
			{
				for(int j=0 ;j < photosToLoad.size();)
				{
					if(photosToLoad.get(j).imageView == image)
						photosToLoad.remove(j);
					else 
						++j;
				}
			}
		}
	}
	
	class PhotosLoader extends Thread {
	    public void run() {
	        try {
	            while(true){
	            	// Requests are waited for and popped only while this check reports a
	            	// connection.
	            	if(WebUtilities.checkNetworkConnection(context)){
	            		// Checked under the lock, so a request pushed just before the wait is not missed.
	            		synchronized(photosQueue.photosToLoad){
	            			if(photosQueue.photosToLoad.size()==0)
		                        photosQueue.photosToLoad.wait();
		                }
	            		// Re-checked because the wait can end with the stack emptied again by
	            		// Clean.
	            		if(photosQueue.photosToLoad.size()!=0)
		                {
		                    PhotoToLoad photoToLoad;
		                    synchronized(photosQueue.photosToLoad){
		                        photoToLoad = photosQueue.photosToLoad.pop();
		                    }
		                    
		                    // Process Photos
		                    Bitmap bmp = getBitmap(photoToLoad.imageCode);
					        // Stored even when it is the noImageId fallback, so that code is not
					        // retried until evicted or cleared.
					        cache.put(photoToLoad.imageCode, bmp);
					        Object tag = photoToLoad.imageView.getTag();
					        // A view reused for another code has a different tag, so the stale
					        // bitmap is cached but not shown.
					        if(tag != null && ((String)tag).equals(photoToLoad.imageCode)){
					        	BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad.imageView);
					        	// The view's context must be an Activity, or this cast throws.
					        	Activity activity=(Activity)photoToLoad.imageView.getContext();
					        	activity.runOnUiThread(bd);
					        }
		                }
		                // Thread.interrupted() also clears the flag.
		                if(Thread.interrupted())
		                    break;
					}
	            }
	        } catch (InterruptedException e) {
	        	Log.w("Thread", "Thread exit ");
	        }
	    }
	}

	
	
	private class PhotoToLoad
	{
	    public String imageCode; 
	    public ImageView imageView;
	    
	    public PhotoToLoad(String imageCode, ImageView imageView){
	        this.imageCode=imageCode; 
	        this.imageView=imageView;
	    }
	}
	
	//Used to clear cache
	public void clearCache() {
		// Called by the constructor when the day changes; it empties memory and deletes every file
		// in cacheDir.
		if(!cache.isEmpty())
			cache.clear();
		//SD cache
        File[] files = cacheDir.listFiles();
        // listFiles returns null when the directory is missing or unreadable.
        if(files!=null){
	        for(File f:files)
	            f.delete();
        }
	}
}

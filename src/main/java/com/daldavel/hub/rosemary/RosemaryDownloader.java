/*
 * Downloads images over HTTP with the shared Rosemary client and saves them to local files.
 * getByteFromURL escapes a few characters, sends a GET with 20-second timeouts and returns the
 * whole body as bytes, or null on a caught failure. downloadImageFromServer decodes those bytes,
 * falling back to the platform btn_default drawable, and writes bytes to the given file after
 * creating its two parent folders. loadImageDataFromLocal decodes a file from the app's private
 * files into an ImageView.
 */
package com.daldavel.hub.rosemary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.daldavel.hub.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;

public class RosemaryDownloader {
	public static Bitmap downloadImageFromServer(Context context,String downloadUrlName, File localImageFileName) {
		
		Bitmap bm = null;
		// A null result means the download failed inside getByteFromURL.
		byte[] b = getByteFromURL(context, downloadUrlName);
		if( b != null ) {
			try{
				// decodeByteArray returns null for undecodable data, so the compress call below
				// throws and the catch substitutes the default drawable.
				bm = BitmapFactory.decodeByteArray(b, 0, b.length);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				
				// Re-encodes as PNG, where the quality argument is ignored, and decodes again; the
				// file still receives the original downloaded bytes in b.
				bm.compress(Bitmap.CompressFormat.PNG, 0, bos);
				bm = BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.toByteArray().length);
			}catch ( NullPointerException exception){
				bm = BitmapFactory.decodeResource(context.getResources(),
						android.R.drawable.btn_default);
			} 
		}else{
			bm = BitmapFactory.decodeResource(context.getResources(),
					android.R.drawable.btn_default);
			// Bytes of the fallback drawable are written, so a failed download still leaves a
			// readable file.
			b = Util.getByteArrFromBitmap(bm);
		}
		
		//폴더 만드는 부분 시작
		File folder = new File(localImageFileName.getParent());
	    File parentFolder = new File(folder.getParent());
	    parentFolder.mkdir();
	    
		if( folder.exists() == false )
		{
			folder.mkdir();
			// 디렉토리 생성
		}else{
			Log.i("mj", "이미 디렉토리 존재");
		}
		//폴더 만드는 부분 끝
		
		try {
			FileOutputStream os = new FileOutputStream(localImageFileName);
			os.write(b);
			os.close();
			
		} catch(NullPointerException e){
			e.printStackTrace();
			
			bm = BitmapFactory.decodeResource(context.getResources(),
					android.R.drawable.btn_default);
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}
	
	/**
	 * imagePathName is opened with openFileInput, so it names a file in the app's private files
	 * directory; returns false on read failure or a null view.
	 */
	public boolean loadImageDataFromLocal(Context context, String imagePathName, ImageView targetImageView){
		
		FileInputStream fin;
		try {
			fin = context.openFileInput(imagePathName);
			BufferedInputStream buf = new BufferedInputStream(fin);
			Bitmap bMap = BitmapFactory.decodeStream(buf);
			buf.close();
			if(targetImageView == null) return false;
			targetImageView.setImageBitmap(bMap);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Only these four characters are changed, for example "a+b[1]" becomes "a%20b%5B1%5D"; a
	 * literal space is left as is and makes the URI constructor throw, so getByteFromURL returns
	 * null.
	 */
	public static String urlencode(String s) {
        return s.replace("+", "%20").replace("*", "%2A").replace("[", "%5B").replace("]", "%5D");
    }

	public static byte[] getByteFromURL(Context ctx, String strurl) {
		byte[] returnByte = null;
		
		try {
			BasicHttpParams sHttpParams = new BasicHttpParams();
			// Both timeouts are in milliseconds, so 20000 is 20 seconds.
			sHttpParams.setParameter("http.socket.timeout", 20000);
			sHttpParams.setParameter("http.connection.timeout", 20000);
			sHttpParams.setParameter("http.protocol.expect-continue", false);
			Log.i("mj",urlencode(strurl));
			HttpGet getRequest = new HttpGet(new URI(urlencode(strurl)));
			getRequest.setParams(sHttpParams);
			HttpResponse httpResponse = Rosemary.httpClient.execute(getRequest);
			
			InputStream is = httpResponse.getEntity().getContent();

			// Reads the whole body into memory in 1024-byte chunks until read returns -1.
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			int bytesRead = 0;
			while ((bytesRead = is.read(buffer)) != -1) {
				output.write(buffer, 0, bytesRead);
			}
			returnByte = output.toByteArray();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// Null after any of the four caught exceptions; other unchecked exceptions reach the
		// caller.
		return returnByte;
	}
}

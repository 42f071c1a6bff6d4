/*
 * Holds one shared set of user profile fields in a static instance and persists it with Java
 * serialization to a fixed file in the app's files directory. saveHubShareData writes the current
 * instance, loadHubShareData replaces it with the one read back, and clearHubShareData deletes the
 * file through HubUtil.
 */
package com.daldavel.hub.activity;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class HubShareData implements Serializable {
	/**
	 * Files written by saveHubShareData only read back while this value stays the same.
	 */
	private static final long serialVersionUID = 3969167192418526586L;
	/**
	 * All static methods work on this one instance; getHubShareData hands it out for callers to
	 * change its fields before saving.
	 */
	private static HubShareData hubShareData = new HubShareData();
	
	
	String email = "";
	String nickname = "";
	String phonenumber = "";
	String countryCode = "";
	String countryName = "";
	String birthday = "";
	String gender = "";
	byte [] countryImage = null;

	
	public static boolean init(){
		return true;
	}
	public static boolean unInit(){
		return true;
	}

	public static HubShareData getHubShareData(){
		return hubShareData;
	}
	public static boolean saveHubShareData(Context c){
		FileOutputStream os;
		File hubShareDataFile = new File(c.getFilesDir().getPath() +"/" + "HubShareData" +".hub");
		
		try {
			// Opening and closing the stream once creates or empties the file before the real
			// write.
			os = new FileOutputStream(hubShareDataFile);
			hubShareDataFile.getParentFile().mkdir();
			os.close();
			os = new FileOutputStream(hubShareDataFile);
			ObjectOutputStream o = new ObjectOutputStream(os);
			o.writeObject(hubShareData);
			o.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} 
		return true;
	}
	
	
	public static boolean loadHubShareData(Context c){
		boolean retVal = true;
		File hubShareDataFile = new File(c.getFilesDir().getPath() +"/" + "HubShareData" +".hub");
		FileInputStream is;
		
		
		try {
			is = new FileInputStream(hubShareDataFile);
			ObjectInputStream r = new ObjectInputStream(is);
			if(hubShareDataFile.exists() == false){
				retVal = false;
				
			}else{
				// The read object replaces the static field, so references taken earlier from
				// getHubShareData keep pointing at the old instance.
				hubShareData = (HubShareData)r.readObject();
			}
			r.close();
	
		}	catch(Exception e){
			e.printStackTrace();
			retVal = false;
		}
		return retVal;
	}
	
	public static boolean clearHubShareData(Context c){
		File hubShareDataFile = new File(c.getFilesDir().getPath() +"/" + "HubShareData" +".hub");
		
		if(hubShareDataFile.exists()){
			HubUtil.deleteFolder(hubShareDataFile);
			
		}

		return true;
	}	

	public static boolean isValidate(){
		
		return true;
		
		
	}
	
}

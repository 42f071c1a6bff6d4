/*
 * Keeps an in-memory list of GameData entries and looks one up by its id; clearGameDataManager
 * resets the list and the size and pointer fields together.
 */
package com.daldavel.hub.activity;

import java.util.ArrayList;

class GameDataManager {
	int size = 0;
	String dataIdPointer = "";
	ArrayList<GameData> gameDataList = new ArrayList<GameData>();

	public void clearGameDataManager(){
		size = 0;
		dataIdPointer = "";
		gameDataList.clear();
	}
	
	/**
	 * Scans in insertion order and returns the first entry whose id equals the argument, or null
	 * when the list is empty or nothing matches.
	 */
	public GameData getGameDataWithID(String id){
		if(gameDataList.size() !=0){
			for(int i = 0; i< gameDataList.size();i++){
				if(gameDataList.get(i).id.equals(id)){
					return gameDataList.get(i);
				}
			}
			return null;
		}else{
			return null;
		}
	}

}

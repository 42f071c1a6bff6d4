/*
 * Holds one game entry's id and date, plus a byte payload the constructor leaves null.
 */
package com.daldavel.hub.activity;

class GameData {
	String id;
	String date;
	byte [] data;
	
	GameData(String id,String date){
		this.id = id;
		this.date = date;
	}
}

/*
 * Holds the state of one board piece: float offsets, an integer position, an id and which bitmap
 * it shows. isSameKind matches pieces by bitmap index alone, while compareObject also requires the
 * same saveX and saveY.
 */
package com.evdano.swap.gui.paint.table;

import android.graphics.Bitmap;

public class Items {
	public float increX;
	public float increY;
	public int nId;
	public int saveX;
	public int saveY;
	public int indexBitmap;
	public Bitmap bitmap;
	public Items(){
		this.increX = 0;
		this.increY = 0;
		this.nId = 0;
		this.saveX = 0;
		this.saveY = 0;
		this.indexBitmap = 0;
		this.bitmap = null;
	}
	/**
	 * Shallow copy: the new piece refers to the same Bitmap object as the source.
	 */
	public Items(Items item){
		this.increX = item.increX;
	    this.increY = item.increY; 
		this.nId = item.nId;
		this.saveX = item.saveX;
		this.saveY = item.saveY;
		this.indexBitmap = item.indexBitmap;
		this.bitmap = item.bitmap;
	}
	public boolean isSameKind(Items obj){
		if(obj==null)return false;
		return indexBitmap == obj.indexBitmap;
	}
	public boolean compareObject(Items obj){
		if(obj==null)return false;
		return saveX==obj.saveX && saveY==obj.saveY &&indexBitmap == obj.indexBitmap;
	}
}

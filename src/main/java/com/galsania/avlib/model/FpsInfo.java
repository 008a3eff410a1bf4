/*
 * A serializable pair of frame-rate numbers, a current one and an origin one, each starting at 0.
 */
package com.galsania.avlib.model;

import java.io.Serializable;

public class FpsInfo implements Serializable{
	private int currentFps;
	private int orginFps;

	public int getCurrentFps(){ return currentFps; }
	public int getOrginFps(){ return orginFps; }

	public void setCurrentFps( int currentFps ){ this.currentFps = currentFps; }
	public void setOrginFps( int orginFps ){ this.orginFps = orginFps; }
}

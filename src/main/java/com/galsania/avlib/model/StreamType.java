/*
 * An immutable stream choice made only through two factories. createMain gives mode 2 with subtype
 * 0, and createSub gives mode 4 with subtype 3, each with the caller's enabled flag.
 */
package com.galsania.avlib.model;

public class StreamType {
	private int mode;
	private int subtype;
	private boolean enabled;

	private StreamType( int mode, int subtype, boolean enabled ){
		this.mode		= mode;
		this.subtype	= subtype;
		this.enabled	= enabled;
	}

	public static StreamType createMain( boolean enabled ){
		return new StreamType( 2, 0, enabled );
	}
	public static StreamType createSub( boolean enabled ){
		return new StreamType( 4, 3, enabled );
	}

	public int getMode(){ return mode; }
	public int getSubtype(){ return subtype; }
	public boolean isEnabled(){ return enabled; }
}

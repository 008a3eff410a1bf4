/*
 * An immutable four-integer command that can only be built through the static factories. The
 * ofType factories give kinds 1 through 4, with every other field 0.
 */
package com.galsania.avlib.model;

public class ControlCommand {
	private int kind;
	private int value;
	private int flags;
	private int extra;

	private ControlCommand( int kind, int value, int flags, int extra ){
		this.kind	 = kind;
		this.value	 = value;
		this.flags	 = flags;
		this.extra	 = extra;
	}

	/**
	 * This is the only factory that sets value. It uses kind 7 and leaves flags and extra at 0.
	 */
	public static ControlCommand withValue( int speed ){
		return new ControlCommand( 7, speed, 0, 0 );
	}

	public static ControlCommand ofTypeTwo(){
		return new ControlCommand( 2, 0, 0, 0 );
	}

	public static ControlCommand ofTypeOne(){
		return new ControlCommand( 1, 0, 0, 0 );
	}

	public static ControlCommand ofTypeThree(){
		return new ControlCommand( 3, 0, 0, 0 );
	}

	public static ControlCommand ofTypeFour(){
		return new ControlCommand( 4, 0, 0, 0 );
	}

	public int getKind(){ return kind; }
	public int getValue(){ return value; }
	public int getFlags(){ return flags; }
	public int getExtra(){ return extra; }
}

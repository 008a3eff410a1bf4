/*
 * Holds the state of one connection to an address. The public constructor starts it in LINKING,
 * with the given timestamp and a callback typed to Connection. Setters later change connected,
 * state, timestamp or callback.
 */
package com.galsania.avlib.model;

import com.galsania.avlib.callback.Callback;

public class Connection{
	public enum ConnectState{
		SUCCESS( "Success" ), LINKING( "Connecting" );
		private String msg;

		ConnectState( String msg ){ this.msg = msg; }
		public String getMsg(){ return msg; }
	
		/**
		 * This rewrites the message on the shared enum constant itself, so every holder of that
		 * constant sees the new text. It returns the constant for chaining.
		 */
		public ConnectState setMsg( String msg ){
			this.msg = msg;
			return this;
		}
	}

	private String address;
	private boolean connected;
	private long timestamp	= 0;
	private ConnectState state;
	private Callback<Connection> callback;

	private Connection(){ }

	public String getAddress(){ return address; }
	public long getTimestamp(){ return timestamp; }
	public ConnectState getState(){ return state; }
	public Callback<Connection> getCallback(){ return callback; }
	public boolean isConnected(){ return connected; }

	public void setConnected( boolean connected ){ this.connected = connected; }
	public void setTimestamp( long timestamp ){ this.timestamp = timestamp; }
	public void setState( ConnectState state ){ this.state = state; }
	public void setCallback( Callback<Connection> callback ){ this.callback = callback; }

	public Connection( String address, long timestamp, Callback<Connection> callback ){
		this.address	= address;
		this.timestamp	= timestamp;
		this.state		= ConnectState.LINKING;
		this.callback	= callback;
	}
}

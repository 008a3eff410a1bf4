/*
 * A mutable reply holder. The boxed code stays null until it is set, and data is an untyped Object
 * that readers must cast.
 */
package com.galsania.avlib.model;

public class Payload{
	private String message;
	private Integer code;
	private Object data;
	private String extra;

	public String getMessage(){ return message; }
	public Integer getCode(){ return code; }
	public Object getData(){ return data; }
	public String getExtra(){ return extra; }

	public void setMessage( String message ){ this.message = message; }
	public void setCode( Integer code ){ this.code = code; }
	public void setData( Object data ){ this.data = data; }
	public void setExtra( String extra ){ this.extra = extra; }
}

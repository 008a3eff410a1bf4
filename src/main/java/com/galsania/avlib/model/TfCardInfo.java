/*
 * A serializable snapshot of a TF card's status and sizes. The fields annotated with JsonKey carry
 * the JSON names they map to. deviceId and tfId have no annotation. Every status and size value is
 * kept as a string, so callers must parse any numbers themselves.
 */
package com.galsania.avlib.model;

import com.galsania.avlib.utils.JsonKey;

import java.io.Serializable;

public class TfCardInfo implements Serializable{
	private String deviceId;
	@JsonKey( "tf_file_system" )
	private String tfFileSystem;
	@JsonKey( "tf_free_size" )
	private String tfFreeSize;
	/**
	 * This starts as "0" rather than null, so getTfId returns "0" until setTfId is called.
	 */
	private String tfId = "0";
	@JsonKey( "tf_status" )
	private String tfStatus;
	@JsonKey( "tf_total_size" )
	private String tfTotalSize;
	@JsonKey( "tf_use_size" )
	private String tfUseSize;

	public String getDeviceId(){ return deviceId; }
	public String getTfFileSystem(){ return tfFileSystem; }
	public String getTfFreeSize(){ return tfFreeSize; }
	public String getTfId(){ return tfId; }
	public String getTfStatus(){ return tfStatus; }
	public String getTfTotalSize(){ return tfTotalSize; }
	public String getTfUseSize(){ return tfUseSize; }

	public void setDeviceId( String deviceId ){ this.deviceId = deviceId; }
	public void setTfFileSystem( String tfFileSystem ){ this.tfFileSystem = tfFileSystem; }
	public void setTfFreeSize( String tfFreeSize ){ this.tfFreeSize = tfFreeSize; }
	public void setTfId( String tfId ){ this.tfId = tfId; }
	public void setTfStatus( String tfStatus ){ this.tfStatus = tfStatus; }
	public void setTfTotalSize( String tfTotalSize ){ this.tfTotalSize = tfTotalSize; }
	public void setTfUseSize( String tfUseSize ){ this.tfUseSize = tfUseSize; }
}

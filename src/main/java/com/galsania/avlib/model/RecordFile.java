/*
 * Describes one recorded file and parses device replies into lists of them. getTFFileList maps
 * each tf_file_list entry through the JsonKey field names. It then stamps every item with the
 * reply-level device_id, channel and current_page values. The times are stored as strings and
 * turned into longs only when read.
 */
package com.galsania.avlib.model;

import android.text.TextUtils;

import com.galsania.avlib.utils.JsonKey;
import com.galsania.avlib.utils.JsonParser;
import com.galsania.avlib.utils.JsonUtils;

import org.json.JSONException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordFile implements Serializable{
	@JsonKey( "file_name" )
	private String fileName;
	@JsonKey( "file_start_time" )
	private String startTime;
	@JsonKey( "file_end_time" )
	private String endTime;
	@JsonKey( "file_type" )
	private String recordType;
	private String deviceId;
	private String channel;
	private int page;

	public String getChannel(){ return channel; }
	public String getDeviceId(){ return deviceId; }
	/**
	 * A null or empty time string reads as 0. Any other text must be a decimal long, or parseLong
	 * throws NumberFormatException.
	 */
	public long getEndTime(){ return !TextUtils.isEmpty( endTime ) ? Long.parseLong( endTime ) : 0; }
	public String getFileName(){ return fileName; }
	public int getPage(){ return page; }
	public String getRecordType(){ return recordType; }
	public long getStartTime(){ return !TextUtils.isEmpty( startTime ) ? Long.parseLong( startTime ) : 0; }

	/**
	 * Returns an empty list when msg is null or empty, or when JsonParser.parse throws
	 * JSONException.
	 */
	public List<RecordFile> getTFFileList( String msg ){
		List<RecordFile> list = new ArrayList<>();

		if( !TextUtils.isEmpty( msg ) ){
			try{
				HashMap<String, Object> table = JsonParser.parse( msg );
				list = JsonUtils.getObjectList( table, "tf_file_list", RecordFile.class );
				String deviceId = JsonUtils.getString( table, "device_id" );
				String page = JsonUtils.getString( table, "current_page" );
				String channel = JsonUtils.getString( table, "channel" );

				for( RecordFile recordFile : list ){
					recordFile.setChannel( channel );
					recordFile.setDeviceId( deviceId );
					// current_page must be a decimal integer string. Integer.parseInt throws
					// NumberFormatException, which the JSONException handler does not catch.
					recordFile.setPage( Integer.parseInt( page ) );
				}

			}catch( JSONException e ){
				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * Returns the have_file_list entries untyped. Null or empty input, or a JSONException, gives
	 * an empty list.
	 */
	public ArrayList getWhichDayFileList( String msg ){
		ArrayList list = new ArrayList();

		if( !TextUtils.isEmpty( msg ) ){
			try{
				HashMap<String, Object> table = JsonParser.parse( msg );
				list = JsonUtils.getList( table, "have_file_list" );

			}catch( JSONException e ){
				e.printStackTrace();
			}
		}
		return list;
	}

	public void setChannel( String channel ){ this.channel = channel; }
	public void setDeviceId( String deviceId ){ this.deviceId = deviceId; }
	public void setEndTime( String endTime ){ this.endTime = endTime; }
	public void setFileName( String fileName ){ this.fileName = fileName; }
	public void setPage( int page ){ this.page = page; }
	public void setRecordType( String recordType ){ this.recordType = recordType; }
	public void setStartTime( String startTime ){ this.startTime = startTime; }
}

/*
 * Serializable playback state: a position, a duration and a play time, plus the agreement type
 * taken from MediaControl.
 */
package com.galsania.avlib.model;

import com.galsania.avlib.basemedia.MediaControl;

import java.io.Serializable;

public class PlaybackInfo implements Serializable {
	private int								position;
	private long							duration;
	private long							playTime;
	private MediaControl.AgreementType		agreementType;

	public MediaControl.AgreementType getAgreementType(){ return agreementType; }
	public long getDuration(){ return duration; }
	public long getPlayTime(){ return playTime; }
	public int getPosition(){ return position; }

	public void setAgreementType( MediaControl.AgreementType agreementType ){ this.agreementType = agreementType; }
	public void setDuration( long duration ){ this.duration = duration; }
	public void setPlayTime( long playTime ){ this.playTime = playTime; }
	public void setPosition( int position ){ this.position = position; }
	/**
	 * This zeroes the three numbers but keeps agreementType, so a cleaned object still reports the
	 * previous type.
	 */
	public void clean(){
		position = 0;
		duration = 0;
		playTime = 0;
	}
}

/*
 * Mutable holder for one track, filled field by field through its setters. The music list shows
 * its name and artist, and the now-playing label shows its name.
 */
package com.jalbebex.jbsmartbulb;

/**
 * One audio file of the phone, as MainActivity.getMusicList reads it from MediaStore.
 */
public class MusicData {
	private long musicID;
	private String musicName;
	private String musicArtist;
	private String musicAlbum;
	private long fileSize;
	private String filePath;
	private long musicDuration;

	public void setMusicID(long musicID) {
		this.musicID = musicID;
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getMusicArtist() {
		return musicArtist;
	}

	public void setMusicArtist(String musicArtist) {
		this.musicArtist = musicArtist;
	}

	public void setMusicAlbum(String musicAlbum) {
		this.musicAlbum = musicAlbum;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setMusicDuration(long musicDuration) {
		this.musicDuration = musicDuration;
	}
}

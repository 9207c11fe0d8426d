package com.pelveria.signshine.bo;

/** One video of collection_list.json, filled by Gson: the field names are the JSON keys. */
public class VideoInfo {

	private String vidName;
	private String vidTheme;
	private String vidTutor;
	private String vidVocabulary;
	private String vidFileUrl;
	private String vidDictUrl;
	private String vidImage;

	public String getVidName() {
		return vidName;
	}

	public String getVidTheme() {
		return vidTheme;
	}

	public String getVidTutor() {
		return vidTutor;
	}

	public String getVidVocabulary() {
		return vidVocabulary;
	}

	public String getVidFileUrl() {
		return vidFileUrl;
	}

	public String getVidDictUrl() {
		return vidDictUrl;
	}

	public String getVidImage() {
		return vidImage;
	}
}

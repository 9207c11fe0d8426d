package com.pelveria.signshine.constants;

import com.pelveria.signshine.bo.GalleryObject;

import java.util.ArrayList;

public class GeneralConstants {

	/** The main screen's six albums, refilled by MainActivity.prepareGalleryList. */
	public static ArrayList<GalleryObject> galleryListMain = new ArrayList<GalleryObject>();

	/** The app's Google Play licence key goes here; none is shipped. */
	public static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	/** In-app product ids, one per album: buying one opens all of that album's videos. */
	public static final String KSU_CHILDREN_ACTIVITY = "children_activity_videos";
	public static final String KSU_FIRSTCLASSIC_ACTIVITY = "first_classics_videos";
	public static final String KSU_HOLIDAYFAVORITE_ACTIVITY = "holiday_favorites_videos";
	public static final String KSU_COLORSIGNS_ACTIVITY = "color_signs_videos";
	public static final String KSU_ALPHABETSIGNS_ACTIVITY = "alphabet_signs_videos";

	/** The app's server, where UserService registers the user's e-mail and push token. */
	public static String REGISTER_USER_URL = "http://localhost:8765/register";
}

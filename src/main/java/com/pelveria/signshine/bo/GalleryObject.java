package com.pelveria.signshine.bo;

/** One album of the main gallery: its frame animation, cover, still, screen type and index. */
public class GalleryObject {

	private int animId;
	private int coverId;
	private int thumbId;
	private int typeId;
	private int itemIndex;

	public GalleryObject(int animId, int coverId, int thumbId, int typeId, int itemIndex) {
		this.animId = animId;
		this.coverId = coverId;
		this.thumbId = thumbId;
		this.typeId = typeId;
		this.itemIndex = itemIndex;
	}

	public int getAnimId() {
		return animId;
	}

	public int getCoverId() {
		return coverId;
	}

	public int getThumbId() {
		return thumbId;
	}

	public int getTypeId() {
		return typeId;
	}

	public int getItemIndex() {
		return itemIndex;
	}
}

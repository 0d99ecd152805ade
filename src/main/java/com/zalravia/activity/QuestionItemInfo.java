package com.zalravia.activity;

public class QuestionItemInfo {
	private int itemId;
	private int itembgNromal;
	private int itembgPress;
	private int itemPic;
	private int itemName;

	/**
	 * @return the itemPic
	 */
	public int getItemPic() {
		return itemPic;
	}

	/**
	 * @param itemPic
	 *            the itemPic to set
	 */
	public void setItemPic(int itemPic) {
		this.itemPic = itemPic;
	}

	/**
	 * @return the itemName
	 */
	public int getItemName() {
		return itemName;
	}

	/**
	 * @param itemName
	 *            the itemName to set
	 */
	public void setItemName(int itemName) {
		this.itemName = itemName;
	}

	/**
	 * @return the itemId
	 */
	public int getItemId() {
		return itemId;
	}

	/**
	 * @param itemId
	 *            the itemId to set
	 */
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	/**
	 * @return the itembgNromal
	 */
	public int getItembgNromal() {
		return itembgNromal;
	}

	/**
	 * @param itembgNromal
	 *            the itembgNromal to set
	 */
	public void setItembgNromal(int itembgNromal) {
		this.itembgNromal = itembgNromal;
	}

	/**
	 * @return the itembgPress
	 */
	public int getItembgPress() {
		return itembgPress;
	}

	/**
	 * @param itembgPress
	 *            the itembgPress to set
	 */
	public void setItembgPress(int itembgPress) {
		this.itembgPress = itembgPress;
	}
}

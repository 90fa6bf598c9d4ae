/*
 * Holds one notification entry as three strings, the action, the text and the date, which are set
 * by the constructor and can be changed through setters.
 */
package com.zenvotec.unicampus;

public class NotificationRow {

	private String strAction;
    private String strNotification;
    private String strDate;
	
	/**
	 * Stores the values as passed, null included; the date string is not parsed or checked.
	 */
	public NotificationRow(String strAction, String strNotification,String strDate){
        this.strAction = strAction;
        this.strNotification = strNotification;
        this.strDate = strDate;
      }

	public String getStrAction() {
		return strAction;
	}

	public void setStrAction(String strAction) {
		this.strAction = strAction;
	}

	public String getStrNotification() {
		return strNotification;
	}

	public void setStrNotification(String strNotification) {
		this.strNotification = strNotification;
	}

	public String getStrDate() {
		return strDate;
	}

	public void setStrDate(String strDate) {
		this.strDate = strDate;
	}
	
}

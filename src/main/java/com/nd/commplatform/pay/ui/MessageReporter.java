/*
 * Opens the detail panel for messages that carry actions, and the plain app-message page for those
 * that do not.
 */
package com.nd.commplatform.pay.ui;

public class MessageReporter {
	
	public static void report(SysMsgItem msgSysNew) {
		if (msgSysNew.hasActions()) {
			SysMsgDetailPanel.show(msgSysNew);
		} else {
			AppMessageView.show(msgSysNew);
		}
	}
}

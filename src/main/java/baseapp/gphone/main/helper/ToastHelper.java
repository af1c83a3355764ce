/*
 * Posts short or long toast events with the message as data and no sender; they are dropped when
 * no BaseHandler exists.
 */
package baseapp.gphone.main.helper;

import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.HandlerEventInvoker;

public class ToastHelper {

	public static void toastL(String msg) {
		HandlerEventInvoker.post(EventDict.ToastLongShouldShow, null, msg);
	}
	
	public static void toastS(String msg) {
		HandlerEventInvoker.post(EventDict.ToastShortShouldShow, null, msg);
	}
}

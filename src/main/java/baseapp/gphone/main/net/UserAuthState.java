/*
 * Four authentication states; ordinal() values follow this declaration order.
 */
package baseapp.gphone.main.net;

public enum UserAuthState {

	Offline,
	Anonymous,
	Authenticated,
	Double_Authenticated,
	
}

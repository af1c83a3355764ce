/*
 * Names the board layers, plus one value that covers all of them.
 */
package baseapp.gphone.main.view;

public enum BoardLayer
{
	AllLayer,
	LowLayer,
	MidLayer,
	TopLayer,
}

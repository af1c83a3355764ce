package chess2.gphone.main;

/**
 * Build-time switches for this app, read as static fields.
 */
public class CustomConfig {
	/** When true, every finished match is saved as a PGN file on external storage. */
	public static boolean SAVE_PGN = true;
}

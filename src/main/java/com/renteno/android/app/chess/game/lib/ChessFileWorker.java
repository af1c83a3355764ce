package com.renteno.android.app.chess.game.lib;

import baseapp.gphone.main.util.FileWorker;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes one finished game as a PGN file.
 */
public class ChessFileWorker extends FileWorker {
	public ChessFileWorker(String fileFullName) {
		super(fileFullName);
	}

	public static ChessFileWorker prepareFileForWrite(String fileFullName) {
		return new ChessFileWorker(fileFullName);
	}

	/** Writes the tags and the moves followed by the result, then closes the file. */
	public ChessFileWorker write(String white, String black, String result, String pgnBody) throws IOException {
		// The date is the device date at write time in PGN's yyyy.MM.dd form. Locale.US keeps the
		// digits ASCII. The result is repeated after the moves because PGN ends the movetext with
		// it.
		write("[Event \"?\"]\n[Site \"?\"]\n[Date \"" + new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date())
				+ "\"]\n[Round \"-\"]\n[White \"" + white + "\"]\n[Black \"" + black + "\"]\n[Result \"" + result + "\"]\n\n"
				+ pgnBody + " " + result + "\n");
		// The file is closed after this single write, so the worker cannot be written to again.
		close();
		return this;
	}
}

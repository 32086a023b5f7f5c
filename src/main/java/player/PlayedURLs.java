package player;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import lanbeto.LanbeTo;

/**
 * Memory of the played files: for each file (keyed by the hash code of its name) the position in
 * ms, the progress from 0 to 1 and the time it was stored in epoch ms. It is kept in a text file
 * in appDataDir, one entry a line, the four values separated by tabs.
 */
public class PlayedURLs {
	private static final String FILE_NAME = "PlayedURLs.txt";

	/**
	 * @return the stored entries, or null when there is no file or it can't be read
	 */
	public static HashMap<String, String[]> load() {
		File file = new File(LanbeTo.appDataDir + FILE_NAME);
		if (!file.isFile()) {
			return null;
		}
		HashMap<String, String[]> hmPlayedURLs = new HashMap<String, String[]>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines without all four values are skipped.
				String[] parts = line.split("\t");
				if (parts.length == 4) {
					hmPlayedURLs.put(parts[0], new String[]{parts[1], parts[2], parts[3]});
				}
			}
		} catch (IOException e) {
			System.err.println("Can't read played files: " + e.getMessage());
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return hmPlayedURLs;
	}

	/**
	 * Writes all entries over the previous file. A write error is only reported.
	 *
	 * @param hmPlayedURLs entries as {position, progress, time}
	 */
	public static void save(HashMap<String, String[]> hmPlayedURLs) {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(LanbeTo.appDataDir + FILE_NAME), "UTF-8"));
			for (Map.Entry<String, String[]> entry : hmPlayedURLs.entrySet()) {
				String[] val = entry.getValue();
				writer.write(entry.getKey() + "\t" + val[0] + "\t" + val[1] + "\t" + val[2]);
				writer.newLine();
			}
		} catch (IOException e) {
			System.err.println("Can't save played files: " + e.getMessage());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}

package utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import lanbeto.LanbeTo;

/**
 * Downloads queued files (the channels' logos) in the background, then asks LanbeTo to refresh
 * its logos. One object serves the whole run: after a finished pass, new downloads may be queued
 * and start() runs a new worker thread.
 */
public class FilesDownloader {

	private LanbeTo				lanbeTo		= null;
	private ArrayList<String[]>	alDownloads	= new ArrayList<String[]>();
	private Thread				worker		= null;

	public FilesDownloader(LanbeTo lanbeTo) {
		this.lanbeTo = lanbeTo;
	}

	/**
	 * fileInfo is {file name, full path to save to, url}. LanbeTo queues only while no worker
	 * runs.
	 */
	public void addDownload(String[] fileInfo) {
		alDownloads.add(fileInfo);
	}

	public boolean isHasDownloads() {
		return !alDownloads.isEmpty();
	}

	public boolean isAlive() {
		return worker != null && worker.isAlive();
	}

	/**
	 * Starts a worker over the queue, unless one is still running.
	 */
	public void start() {
		if (isAlive()) return;
		worker = new Thread() {
			public void run() {
				for (int i = 0; i < alDownloads.size(); i++) {
					String[] fileInfo = alDownloads.get(i);
					try {
						download(fileInfo[2], new File(fileInfo[1]));
						System.out.println("Downloaded " + fileInfo[0]);
					} catch (IOException e) {
						System.err.println("Can't download " + fileInfo[2] + ": " + e.getMessage());
					}
				}
				alDownloads.clear();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						lanbeTo.refreshLogosDataIfNotBusy();
					}
				});
			}
		};
		worker.start();
	}

	private void download(String url, File file) throws IOException {
		InputStream		in		= null;
		OutputStream	out		= null;
		boolean			saved	= false;
		try {
			URLConnection urlConn = new URL(url).openConnection();
			urlConn.setConnectTimeout(8000);
			urlConn.setReadTimeout(8000);
			in = urlConn.getInputStream();
			out = new FileOutputStream(file);
			byte[] data = new byte[8192];
			int count;
			while ((count = in.read(data)) != -1) {
				out.write(data, 0, count);
			}
			out.close();
			out = null;
			saved = true;
		} finally {
			if (in != null) in.close();
			if (out != null) out.close();
			// LanbeTo takes an existing file for a downloaded logo, so no half file may stay.
			if (!saved) file.delete();
		}
	}
}

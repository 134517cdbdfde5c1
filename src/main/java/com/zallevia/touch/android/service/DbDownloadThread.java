/*
 * Looper thread that takes STOP and DOWNLOAD_DB messages, downloads a gzip database over HTTP into
 * the temporary file, and swaps it in as the app database. downloadDb and stopThread post messages
 * whose what is the enum constant's hashCode, and handle maps that value back to the constant.
 * Each download runs on a separate worker thread, which keeps the looper free to receive STOP.
 * STOP clears the volatile started flag that the worker's copy loop checks between reads. After a
 * complete download, the old database and its journal are deleted and the file is gunzipped to
 * new.db beside them.
 */
package com.zallevia.touch.android.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.database.DataBaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;

public class DbDownloadThread extends Thread {

	private enum HandlerMessage {
		STOP, DOWNLOAD_DB;

		/**
		 * Linear search over the constants; returns null when the value matches none of them.
		 */
		public static HandlerMessage getFromHashcode(int hashcode) {
			for (HandlerMessage m : values()) {
				if (m.hashCode() == hashcode) {
					return m;
				}
			}
			return null;
		}
	};

	private static final String EXTRA_URL = "url";

	/**
	 * Set by the looper thread after handler is assigned and cleared on STOP; the worker thread
	 * reads it to detect a user stop, hence volatile.
	 */
	private volatile boolean started;
	private Handler handler;
	private Context ctx;
	private DbDownloadService service;

	public DbDownloadThread(Context ctx, DbDownloadService service) {
		super(DbDownloadThread.class.getSimpleName());
		this.ctx = ctx;
		this.service = service;
	}

	/**
	 * Spins until run sets started, which happens only after handler is assigned, so a downloadDb
	 * call right after this finds a handler.
	 */
	public static DbDownloadThread createAndStart(Context context, DbDownloadService service) {
		DbDownloadThread thread = new DbDownloadThread(context, service);
		thread.start();
		// busy-wait until the thread's looper is ready
		while (!thread.started) {
			// do nothing
		}
		return thread;
	}

	@Override
	public void run() {
		// prepare must come before the Handler is created, because the Handler binds to the
		// current thread's looper.
		Looper.prepare();
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				DbDownloadThread.this.handle(msg);
			}
		};
		started = true;
		Log.d("CARLTouch", "Starting " + getName() + " thread");
		Looper.loop();
		handler = null;
		started = false;
		Log.d("CARLTouch", "Thread " + getName() + " stopped");
	}

	private void handle(final Message msg) {
		HandlerMessage msgType = HandlerMessage.getFromHashcode(msg.what);
		Log.d("CARLTouch", getName() + ": message " + msgType.name() + " received");
		switch (msgType) {
		case STOP: {
			// Clearing the flag first makes a running download loop break at its next check.
			started = false;
			Looper.myLooper().quit();
			service.stopMe();
			break;
		}
		case DOWNLOAD_DB: {
			final String url = msg.getData().getString(EXTRA_URL);
			Log.d("CARLTouch", getName() + ": asked to download DB from " + url);

			// Copying bytes on a separate thread keeps this looper able to process STOP during a
			// download.
			new Thread("DB Downloading") {
				@Override
				public void run() {
					try {
						DbDownloadThread.this.doDownloadDatabase(url);
					} catch (IOException e) {
						Log.e("CARLTouch", e.getMessage(), e);
						// On an I/O error the looper is stopped and a retry is offered; the
						// partial file is not deleted here.
						DbDownloadThread.this.stopThread();
						DbDownloadThread.this.service.showRetry();
					}
				}
			}.start();
		}
			break;

		default:
			break;
		}
	}

	public void stopThread() {
		Log.d("CARLTouch", "Stopping " + getName() + " thread");
		if (handler != null) {
			// STOP is posted rather than handled directly, so it runs on the looper thread after
			// any messages already queued.
			handler.sendEmptyMessage(HandlerMessage.STOP.hashCode());
		}
	}

	public void downloadDb(String url) {
		// asks to thread to download DB using the specified URL
		Message msg = Message.obtain();
		msg.what = HandlerMessage.DOWNLOAD_DB.hashCode();
		msg.setData(new Bundle());
		msg.getData().putString(EXTRA_URL, url);
		// Relies on createAndStart having waited for the handler to exist.
		handler.sendMessage(msg);
	}

	private void doDownloadDatabase(String url) throws IOException {
		// get the file to download: try to resume a previous one, else create a
		// new one
		HttpHead httpHead = new HttpHead(url);
		HttpGet httpGet = new HttpGet(url);
		org.apache.http.client.HttpClient httpClient = HttpServices.newHttpClient();

		// get download size
		HttpServices.addRequestAuthHeaders(ctx, httpHead);
		// The HEAD response supplies only the total compressed size, through Content-Length.
		HttpResponse responseCS = httpClient.execute(httpHead);
		Log.d("CARLTouch", getName() + ": response received for url " + url);

		// compute downloaded size
		Header lengthHeader = responseCS.getFirstHeader("Content-Length");
		// A missing or non-positive length becomes -1, meaning unknown; with -1 the resume test
		// below never passes, so the download restarts from zero.
		long compressedSize = lengthHeader != null ? Long.parseLong(lengthHeader.getValue()) : -1L;
		if (compressedSize > 0) {
			Log.d("CARLTouch", getName() + ": total size ~ " + compressedSize / 1024L / 1024L + "MB");
		} else {
			compressedSize = -1L;
			Log.d("CARLTouch", getName() + ": total size unknown");
		}

		// prepare file
		long readBytes = 0;
		File dlFile = DbDownloadService.getTemporaryFile(ctx);
		if (dlFile.exists()) {
			readBytes = dlFile.length();
			Log.d("CARLTouch", getName() + ": tmp.db exists, will starts download from " + readBytes);
		}

		// Resumes only when the file on disk is shorter than the full size. For example, 30 MB of
		// 100 MB sends "bytes=31457280-". A file at full size or larger is overwritten.
		if (readBytes > 0 && readBytes < compressedSize) {
			// partially downloaded: try to resume
			httpGet.addHeader("Range", "bytes=" + readBytes + "-");
		} else {
			readBytes = 0;
		}

		// launch download
		// set all parameters to the HttpGet request
		httpGet.setHeader("CARLSource-INSTALLID", httpHead.getFirstHeader("CARLSource-INSTALLID").getValue());
		httpGet.setHeader("CARLSource-DBId", httpHead.getFirstHeader("CARLSource-DBId").getValue());
		httpGet.setHeader("CARLSource-UserLogin", httpHead.getFirstHeader("CARLSource-UserLogin").getValue());
		httpGet.setHeader("CARLSource-UserPassword", httpHead.getFirstHeader("CARLSource-UserPassword").getValue());
		if (httpHead.getFirstHeader("CARLSource-Coordinates") != null) {
			httpGet.setHeader("CARLSource-Coordinates", httpHead.getFirstHeader("CARLSource-Coordinates").getValue());
		}
		if (httpHead.getFirstHeader("CARLSource-UserCode") != null) {
			httpGet.setHeader("CARLSource-UserCode", httpHead.getFirstHeader("CARLSource-UserCode").getValue());
		}
		HttpResponse responseDl = httpClient.execute(httpGet);
		long downloadSize = responseDl.getEntity().getContentLength();
		// An unknown remaining length falls back to the full size and drops the resume offset, so
		// the file below is overwritten rather than appended.
		if (downloadSize == -1) {
			downloadSize = compressedSize;
			readBytes = 0;
		}
		if (downloadSize > 0) {
			Log.d("CARLTouch", getName() + ": remaining size ~ " + downloadSize / 1024L / 1024L + "MB");
		} else {
			Log.d("CARLTouch", getName() + ": remaining size unknown");
		}

		// download
		InputStream isCS = responseDl.getEntity().getContent();
		boolean dlComplete = false;
		// Append mode continues the existing bytes under a Range response; otherwise the file is
		// truncated.
		FileOutputStream osDl = new FileOutputStream(dlFile, readBytes > 0);
		try {
			byte[] bufferDl = new byte[4 * 1024 * 1024];
			int read = isCS.read(bufferDl);
			// bytes read by this request, without the already downloaded part
			long totalReadBytes = read;
			informDownloadProgress(readBytes + totalReadBytes, compressedSize);
			while (read != -1) {
				osDl.write(bufferDl, 0, read);
				// Checked after each write, so a STOP still leaves the chunk just read on disk.
				if (!started) {
					break;
				}
				read = isCS.read(bufferDl);
				// The final -1 from read is added too, so a full stream leaves totalReadBytes at
				// downloadSize - 1, which the completion test expects; 1000 bytes gives 999.
				totalReadBytes += read;
				informDownloadProgress(readBytes + totalReadBytes, compressedSize);
			}
			if (started) {
				// With an unknown size, the download counts as complete whenever it was not
				// stopped.
				dlComplete = downloadSize <= 0 || totalReadBytes == downloadSize - 1;
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
			osDl.flush();
			osDl.close();
		}

		if (dlComplete) {
			Log.d("CARLTouch", getName() + ": downloaded ended successfuly for " + url);
			Log.d("CARLTouch", getName() + ": downloaded file size " + dlFile.length());
			informDownloadProgress(1, 1);

			// decompress downloaded file next to the deleted database
			File dbFile = deleteDatabase();
			File newDbFile = new File(dbFile.getParentFile().getPath() + "/new.db");
			Log.d("CARLTouch", getName() + ": unzipping to " + newDbFile.getPath());
			FileInputStream fisDl = new FileInputStream(dlFile);
			GZIPInputStream isDl = null;
			FileOutputStream osDb = null;
			try {
				isDl = new GZIPInputStream(fisDl, 4 * 1024 * 1024);
				osDb = new FileOutputStream(newDbFile);
				byte[] bufferDb = new byte[4 * 1024 * 1024];
				int read = isDl.read(bufferDb);
				// Follows the compressed bytes consumed from the downloaded file; the reported
				// value is capped at 100.
				readBytes = fisDl.getChannel().position();
				informDecompressProgress(readBytes, dlFile.length());
				while (read != -1) {
					osDb.write(bufferDb, 0, read);
					read = isDl.read(bufferDb);
					readBytes = fisDl.getChannel().position();
					informDecompressProgress(readBytes, dlFile.length());
				}
				osDb.flush();
			} finally {
				if (osDb != null) {
					osDb.close();
				}
				if (isDl != null) {
					isDl.close();
				}
				fisDl.close();
			}

			// clean
			DbDownloadService.deleteTemporaryFile(ctx);

			// all succeed
			Log.d("CARLTouch", getName() + ": database replaced");
			// STOP is posted before the service is told the database was replaced.
			stopThread();
			service.databaseReplaced();
		} else if (!started) {
			Log.d("CARLTouch", getName() + ": downloaded interrupted (by user) for " + url);
			this.stopThread();
			DbDownloadService.deleteTemporaryFile(ctx);
		} else {
			Log.d("CARLTouch", getName() + ": downloaded interrupted (by network) for " + url);
			stopThread();
			service.showRetry();
		}
	}

	private void informDownloadProgress(long readBytes, long size) {
		// For example, 25 MB read of 100 MB gives 25.0; an unknown size reports -1.
		double pourcent = size > 0 ? readBytes * 100D / size : -1D;
		service.downloadProgress(pourcent);
		Thread.yield();
	}

	private void informDecompressProgress(long readBytes, long size) {
		double pourcent = size > 0 ? readBytes * 100D / size : -1D;
		if (pourcent > 100D) {
			pourcent = 100D;
		}
		service.decompressProgress(pourcent);
		Thread.yield();
	}

	/**
	 * Delete the current database.
	 * 
	 * @return the database file
	 */
	private File deleteDatabase() {
		// Opening the database writable supplies its path; it is closed before the file is
		// deleted.
		SQLiteDatabase db = DataBaseHelper.getWritableDatabase(ctx);
		File dbFile = new File(db.getPath());
		if (dbFile.exists()) {
			// delete old db
			Log.e("CARLTouch", getName() + ": delete old db " + dbFile.getPath());
			db.close();
			dbFile.delete();
			// SQLite keeps the rollback journal beside the database under a "-journal" suffix; it
			// is removed along with the database.
			File journalFile = new File(dbFile.getPath() + "-journal");
			if (journalFile.exists()) {
				Log.e("CARLTouch", getName() + ": delete old db journal " + journalFile.getPath());
				journalFile.delete();
			}
		}
		return dbFile;
	}

	private void forceDatabaseCreation() {
		// force recreate database
		DataBaseHelper.getWritableDatabase(ctx);
	}

	/**
	 * Delete the current database and downloaded tmp.db file.
	 */
	public void deleteAllAndStop() {
		stopThread();
		// Gives the looper a chance to handle STOP before the files go, without waiting for it.
		Thread.yield();
		DbDownloadService.deleteTemporaryFile(ctx);
		deleteDatabase();
		forceDatabaseCreation();
	}

}

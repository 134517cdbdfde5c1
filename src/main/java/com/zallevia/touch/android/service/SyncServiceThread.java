/*
 * Runs a low-priority looper thread that owns the server connection and does all synchronization
 * work one message at a time. The public methods connect, synchronize and stopThread only post
 * message codes. handle then dispatches each code on this thread to connect with backoff, push
 * pending local actions, upload and download document files, or check whether the service should
 * stop. The connector calls back through onConnectionStatusChanged and onMessage. These record the
 * status, authenticate, apply server actions inside one database transaction and acknowledge them.
 * The handler exists only after run has started, and createAndStart waits for that.
 */
package com.zallevia.touch.android.service;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.activity.ReinitMessageActivity;
import com.zallevia.touch.android.connection.ConnectionListener;
import com.zallevia.touch.android.connection.ConnectionStatusListener;
import com.zallevia.touch.android.connection.ServerConnector;
import com.zallevia.touch.android.connection.WebSocketConnector;
import com.zallevia.touch.android.dao.ActionDAO;
import com.zallevia.touch.android.dao.DocumentDAO;
import com.zallevia.touch.android.dao.StockMovementDAO;
import com.zallevia.touch.android.dao.TaskDAO;
import com.zallevia.touch.android.utils.Installation;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.LogAndNotify;
import com.zallevia.touch.android.utils.PasswordUtils;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.domain.action.AckAction;
import com.zallevia.touch.domain.action.ActionInitDataStatus;
import com.zallevia.touch.domain.action.ActionInitDbUrl;
import com.zallevia.touch.domain.action.ConnectAction;
import com.zallevia.touch.domain.action.CreateAction;
import com.zallevia.touch.domain.action.SendDBAction;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.CARLHTTP;
import com.zallevia.touch.dto.ConfigurationDTO;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.FunctPrivDTO;
import com.zallevia.touch.dto.JSONUtils;
import com.zallevia.touch.dto.LabelDTO;
import com.zallevia.touch.dto.MenuDTO;
import com.zallevia.touch.dto.ReinitRequiredDTO;
import com.zallevia.touch.dto.ToastDTO;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;

public class SyncServiceThread extends Thread implements ConnectionListener {

	/**
	 * Message codes dispatched by handle; SEND_DB and FORCED_CONNECTION reset the backoff and then
	 * fall into the CONNECT path.
	 */
	private static final int MSG_WHAT_CONNECT = 0;
	private static final int MSG_WHAT_FORCED_CONNECTION = 1;
	private static final int MSG_WHAT_SEND_ACTIONS = 2;
	private static final int MSG_WHAT_STOP = 3;
	private static final int MSG_WHAT_DOWNLOAD_DOCUMENTS = 4;
	private static final int MSG_WHAT_UPLOAD_DOCUMENTS = 5;
	private static final int MSG_WHAT_VERIFY_STOP = 6;
	private static final int MSG_WHAT_RECEIVED_ACTIONS = 7;
	private static final int MSG_WHAT_SEND_DB = 9;

	private ConnectionStatusListener listener;
	/**
	 * Holds the last status reported through onConnectionStatusChanged; the connect and send paths
	 * read it to decide whether to act.
	 */
	private AtomicInteger connectionStatus = new AtomicInteger();
	private Context applicationContext;
	private Handler handler;
	private volatile boolean started;
	private ServerConnector connector;
	/**
	 * Time and network type of the last connection attempt; a new attempt runs only once
	 * reconnectionDelay has passed since that time, or when the network type differs.
	 */
	private long lastTriedConnectionDate = 0;
	private long lastTriedConnectionType = -1;
	/**
	 * Backoff in milliseconds; it grows with each attempt and is reset to 1000 by a forced
	 * connection or a successful connect.
	 */
	private long reconnectionDelay = 1000;
	/**
	 * Delay before a queued VERIFY_STOP fires; activity pushes a pending one back by this amount.
	 */
	private long stopDelay = 15000;
	/**
	 * Set from the message that triggered the last attempt; it selects SendDBAction over
	 * ConnectAction at authentication and suppresses sending pending actions.
	 */
	private boolean askServerToSendDbOnceConnected;
	/**
	 * One read buffer reused by every document download on this thread.
	 */
	private byte[] buffer;

	
	private SyncServiceThread(Context applicationContext, ConnectionStatusListener listener) {
		super(SyncServiceThread.class.getSimpleName());
		this.buffer = new byte[4096];
		this.applicationContext = applicationContext;
		this.listener = listener;
		setPriority(Thread.MIN_PRIORITY);
	}
	
	public static SyncServiceThread createAndStart(Context applicationContext, ConnectionStatusListener listener) {
		SyncServiceThread thread = new SyncServiceThread(applicationContext, listener);
		thread.start();
		// Spins until run has created the handler; started is volatile, so the write made on the
		// new thread is seen here and callers can post messages as soon as this returns.
		while(!thread.started) {}
		return thread;
	}
	
	/**
	 * sendDB takes precedence over forcedConnection; both reset the backoff, but only sendDB makes
	 * the server be asked for a database after connecting.
	 */
	public void connect(boolean forcedConnection, boolean sendDB) {
		if (sendDB) {
			this.handler.sendEmptyMessage(MSG_WHAT_SEND_DB);
		} else if (forcedConnection) {
			this.handler.sendEmptyMessage(MSG_WHAT_FORCED_CONNECTION);
		} else {
			this.handler.sendEmptyMessage(MSG_WHAT_CONNECT);
		}
	}
	
	/*
	 * Parameter = true delays the synchronization by 500 ms, used for stock movements
	 */
	public void synchronize(boolean isMvtStock) {
		if (isMvtStock) {
			this.handler.sendEmptyMessageDelayed(MSG_WHAT_SEND_ACTIONS,500);
		} else {
			this.handler.sendEmptyMessage(MSG_WHAT_SEND_ACTIONS);
		}
	}
	
	public void stopThread() {
		this.handler.sendEmptyMessage(MSG_WHAT_STOP);
	}
	
	public int getConnectionStatus() {
		return this.connectionStatus.get();
	}
	
	@Override
	public void run() {
		// The looper must be prepared before the Handler is built, so that the handler binds to
		// this thread's queue and every message runs here, one at a time.
		Looper.prepare();
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				SyncServiceThread.this.handle(msg);
			}
		};
		this.started = true;
		Looper.loop();
	}
	
	private void handle(Message msg) {
		if (msg.what != MSG_WHAT_VERIFY_STOP) {
			// Any other message postpones an already queued stop check by the full stopDelay,
			// except during a database download; if no check is queued, nothing is scheduled.
			if (!Prefs.dbDownloadProcess() && this.handler.hasMessages(MSG_WHAT_VERIFY_STOP)) {
				// avoid to stop the thread if anything is happening...
				this.handler.removeMessages(MSG_WHAT_VERIFY_STOP);
				this.handler.sendEmptyMessageDelayed(MSG_WHAT_VERIFY_STOP, this.stopDelay);
			}
		}
		switch(msg.what) {
		case MSG_WHAT_SEND_DB:
		case MSG_WHAT_FORCED_CONNECTION:
			// reinitializing all for forced connection
			this.lastTriedConnectionDate = 0;
			this.lastTriedConnectionType = -1;
			this.reconnectionDelay = 1000;
			// falls through
		case MSG_WHAT_CONNECT:
			// An attempt runs only while disconnected and when either the delay has elapsed or the
			// network type changed. Starting at 1000 ms, successive attempts set the delay to
			// 6000, 31000, 156000 and 781000 ms. The next value, 3906000, is capped at one hour
			// (3600000).
			long t0 = System.currentTimeMillis();
			long connType = HttpServices.connectionType(this.applicationContext);
			// only when offline
			if (getConnectionStatus() == STATUS_DISCONNECTED &&
					(t0 >= (this.lastTriedConnectionDate+this.reconnectionDelay) || connType != this.lastTriedConnectionType)) {
				this.lastTriedConnectionDate = t0;
				this.lastTriedConnectionType = connType ;
				this.reconnectionDelay = Math.min(1000 + 5 * reconnectionDelay, 1000 * 60 * 60);
				this.askServerToSendDbOnceConnected = msg.what == MSG_WHAT_SEND_DB;
				handleConnect();
			}
			break;
		case MSG_WHAT_SEND_ACTIONS :
			try {
				// After sending, old task and stock movement data is purged unless a database
				// download is running; SQLite errors are logged and the message is dropped.
				this.sendRecordedActions();
				if (!Prefs.dbDownloadProcess()) {
					TaskDAO.purgeOldData(this.applicationContext);
					StockMovementDAO.purgeOldData(this.applicationContext);
				}
			} catch(SQLiteException e) {
				Log.e("CARLTouch", "SQLiteException", e);
			}
			break;
		case MSG_WHAT_RECEIVED_ACTIONS :
			// Every server message posts this code 3000 ms later. While messages keep arriving, a
			// newer copy is still queued and this one does nothing. Only the last copy, 3 s after
			// the burst ends, triggers document transfers, purging and listener notification.
			if (!this.handler.hasMessages(MSG_WHAT_RECEIVED_ACTIONS) && !Prefs.dbDownloadProcess() && Prefs.configCompleted()) {
				this.handler.sendEmptyMessage(MSG_WHAT_DOWNLOAD_DOCUMENTS);
				this.handler.sendEmptyMessage(MSG_WHAT_UPLOAD_DOCUMENTS);
				// Avoid too much purging at the end of first synchronization
				try {
					TaskDAO.purgeOldData(this.applicationContext);
					StockMovementDAO.purgeOldData(this.applicationContext);
				} catch(SQLiteException e) {
					Log.e("CARLTouch", "SQLiteException", e);
				}
				// Finally, notify everyone that new actions were received, and may have changed databases
				SyncService.notifyListeners();
			}
			break;
		case MSG_WHAT_STOP :
			Log.d("CARLTouch", "Stopping the "+getName()+" thread");
			disposeConnector();
			// Quitting the looper ends run and therefore the thread; messages posted afterwards
			// are not processed.
			Looper.myLooper().quit();
			break;
		case MSG_WHAT_DOWNLOAD_DOCUMENTS:
			if (!Prefs.dbDownloadProcess() && Prefs.configCompleted()) {
				downloadDocuments();
			}
			break;
		case MSG_WHAT_UPLOAD_DOCUMENTS:
			if (!Prefs.dbDownloadProcess() && Prefs.configCompleted()) {
				uploadDocuments();
			}
			break;
		case MSG_WHAT_VERIFY_STOP:
			SyncService.ensureServiceIsStartedOrStoppedAsNeeded(this.applicationContext);
			break;
		}
	}
	
	private void handleConnect() {
		// Does nothing unless the user is authenticated. An existing connector is kept while
		// connecting or connected and dropped when disconnected. While it is disconnecting, the
		// connect is posted again 250 ms later.
		if (Prefs.authenticated()) {
			if (this.connector != null) {
				switch (getConnectionStatus()) {
				case STATUS_DISCONNECTED :
					this.connector = null;
					break;
				case STATUS_CONNECTING :
				case STATUS_CONNECTED :
					return;
				case STATUS_DISCONNECTING :
					this.handler.sendEmptyMessageDelayed(MSG_WHAT_CONNECT, 250);
					return;
				}
			}
			String url = Prefs.syncServerURL();
			Log.d("CARLTouch", "Connecting to server at: "+url);
			try {
				// The password is hashed with the user's crypt method and salt before being
				// encoded into a header; the installation id is sent as both INSTALLID and IMEI.
				String password = PasswordUtils.hashedPassword(Prefs.userCryptMethod(), Prefs.userSalt(), Prefs.userPassword());
				Map<String, String> headers = new HashMap<>(2);
				headers.put("CARLSource-UserLogin", Prefs.userLogin());
				headers.put("CARLSource-UserPassword", CARLHTTP.encodedHeaderValue(password));
				String deviceId = Installation.id(this.applicationContext);
				headers.put("CARLSource-INSTALLID", deviceId);
				headers.put("CARLSource-IMEI", deviceId);
				headers.put("CARLSource-DBId", Prefs.DBId());
				// Passing this as listener routes status changes and server messages back into
				// onConnectionStatusChanged and onMessage; any failure while building or starting
				// disposes the connector.
				this.connector = new WebSocketConnector(this, url, headers);
				this.connector.start();
			} catch(Exception e) {
				Log.e("CARLTouch", "Error while connecting to server at: "+url, e);
				disposeConnector();
			}
		}
	}
	
	/**
	 * Errors from stop are logged and swallowed, and the field is cleared either way, so the next
	 * handleConnect builds a fresh connector.
	 */
	public void disposeConnector() {
		if (this.connector != null) {
			Log.d("CARLTouch", "Disconnecting from server");
			try {
				this.connector.stop();
			} catch(Exception e) {
				Log.e("CARLTouch", "Error while stopping the server connector", e);
			}
			this.connector = null;
		}
	}

	@Override
	public void onConnectionStatusChanged(int connectionStatus) {
		// getAndSet returns the previous status in the same step, so a transition out of CONNECTED
		// can be detected.
		int previousStatus = this.connectionStatus.getAndSet(connectionStatus);
		Log.d("CARLTouch", "Connection state changed from: "+previousStatus+" to "+connectionStatus);
		
		// offline or disconnecting, after being connected
		if ((connectionStatus == STATUS_DISCONNECTED || connectionStatus == STATUS_DISCONNECTING) 
			&& previousStatus == STATUS_CONNECTED) {
			// The last sync time is stamped only when leaving the connected state, not on every
			// disconnect.
			Prefs.setLastSyncTimestamp(System.currentTimeMillis());
		}
		
		// connected
		if (connectionStatus == STATUS_CONNECTED) {
			// A successful connection resets the backoff, authenticates, queues pending actions
			// and schedules the first stop check: 15000 ms normally, 1000 ms during a database
			// download.
			this.reconnectionDelay = 1000;
			sendAuthentication(this.askServerToSendDbOnceConnected);
			if (!this.askServerToSendDbOnceConnected) { // disable send actions in case of init db query
				this.handler.sendEmptyMessage(MSG_WHAT_SEND_ACTIONS);
			}
			long delay = (!Prefs.dbDownloadProcess()) ? stopDelay : 1000;
			this.handler.sendEmptyMessageDelayed(MSG_WHAT_VERIFY_STOP,  delay);
		}
		if (connectionStatus == STATUS_DISCONNECTED) {
			Log.d("CARLTouch", "Connection stopped!");
			// stop service if OFFLINE
			SyncService.ensureServiceIsStartedOrStoppedAsNeeded(this.applicationContext);
		}
		// The outside listener is told last, after this thread's own bookkeeping.
		this.listener.onConnectionStatusChanged(connectionStatus);
	}
	
	@Override
	public void onMessage(String message) {
		if (Log.isLoggable("CARLTouch", 3)) {
			Log.d("CARLTouch", "Receiving a message from the server: "+message);
		}
		try {
			// Null or blank messages are ignored, yet the finally block still posts
			// RECEIVED_ACTIONS.
			String strJsonMessage = (message==null)? "" : message.trim();
			if (strJsonMessage.length() == 0) {
				return;
			}
			JSONArray jsonMessage = new JSONArray(strJsonMessage);
			List<CARLDTO> objects = JSONUtils.fromJSONArray(jsonMessage);
			if (objects == null || objects.isEmpty()) {
				return;
			}
			if (Log.isLoggable("CARLTouch", 3)) {
				Log.d("CARLTouch", "Received "+objects.size()+" messages from the server");
			}
			// During a database download only init actions and created configuration, privilege,
			// label and menu objects are applied, with no shared database handle. Toasts are shown
			// and acknowledged, and everything else is dropped without acknowledgement.
			if (Prefs.dbDownloadProcess()) {
				for(CARLDTO object : objects) {
					if (object instanceof Action) {
						Action action = (Action)object;
						// managing a partial action only for database initialization
						if (action instanceof ActionInitDbUrl || action instanceof ActionInitDataStatus) {
							ActionDAO.performAction(null, this.applicationContext, action);
						} else if (action instanceof CreateAction && action.targetObject != null) {
							CARLDTO obj = ((CreateAction)action).targetObject;
							if (obj instanceof ConfigurationDTO || obj instanceof FunctPrivDTO || obj instanceof LabelDTO 
									|| obj instanceof MenuDTO) {
								ActionDAO.performAction(null, this.applicationContext, action);
							} else if (obj instanceof ToastDTO) {
								PopupUtils.displaySimplePopup(TouchApplication.getInstance(), ((ToastDTO)obj).message);
								sendAck(action);
							}
						}
					}
				}
			} else {
				SQLiteDatabase db = DataBaseHelper.getWritableDatabase(this.applicationContext);
				List<Action> actionsToAck = new ArrayList<>();
				db.beginTransactionNonExclusive();
				try {
					for(CARLDTO object : objects) {
						if (object instanceof Action) {
							Action action = (Action) object;
							// ActionInitDataStatus is ignored outside a download. A reinit request
							// opens ReinitMessageActivity, mandatory only for level MANDATORY, and
							// an unknown level is only logged; neither is acknowledged.
							if (action instanceof ActionInitDataStatus) {
								continue;
							}
							if (action.targetObject instanceof ReinitRequiredDTO) {
								try {
									ReinitRequiredDTO.LevelType levelType = ReinitRequiredDTO.LevelType.valueOf(((ReinitRequiredDTO)action.targetObject).level);
									boolean isMandatory = levelType == ReinitRequiredDTO.LevelType.MANDATORY;									
									Intent intent = ReinitMessageActivity.buildIntent(TouchApplication.getInstance(), isMandatory);
									TouchApplication.getInstance().startActivity(intent);
								} catch (IllegalArgumentException e) {
									Log.e("CARLTouch", "Level in ReinitRequiredDTO is unknown : "+((ReinitRequiredDTO)action.targetObject).level);
								}							
							} else if (action.targetObject instanceof ToastDTO) {
								PopupUtils.displaySimplePopup(TouchApplication.getInstance(), ((ToastDTO)action.targetObject).message);
								sendAck(action);
							} else {
								// All other actions are applied in one transaction. An exception
								// from any of them skips setTransactionSuccessful, so the whole
								// batch rolls back and none of it is acknowledged. Incoming
								// AckActions are applied but not acknowledged back.
								ActionDAO.performAction(db, this.applicationContext, action);
								if (!(action instanceof AckAction)) {
									actionsToAck.add(action);
								}
							}
						}
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				// Acks go out only once the transaction has been committed.
				for (Action ackedAction : actionsToAck) {
					sendAck(ackedAction);
				}
			}
			if (Log.isLoggable("CARLTouch", 3)) {
				Log.d("CARLTouch", "Server actions performed");
			}
		} catch (Exception e) {
			Log.e("CARLTouch", "Error occured while receiving a server message", e);
		} finally { // new message received > update the synchronisation process
			this.handler.sendEmptyMessageDelayed(MSG_WHAT_RECEIVED_ACTIONS, 3000);
		}
	}

	/**
	 * Wraps the action in an AckAction and sends it as a one-element typed JSON array indented by
	 * two spaces; this requires a non-null connector.
	 */
	private void sendAck(Action action) throws JSONException {
		AckAction ack = new AckAction(action);
		JSONArray msg = JSONUtils.toTypedJSONArray(Collections.singletonList(ack));
		String strMsg = msg.toString(2);
		this.connector.sendMessage(strMsg);
	}
	
	/**
	 * Sends a single SendDBAction or ConnectAction carrying the connection id; without a connector
	 * it does nothing.
	 */
	public void sendAuthentication(boolean sendDbRequest) {
		if (this.connector != null) {
			Log.d("CARLTouch", "Authenticating to server");
			try {
				Action autClientAction;
				if(sendDbRequest) {
					autClientAction = new SendDBAction(this.applicationContext, this.connector.getConnectionId());
				} else {
					autClientAction = new ConnectAction(this.applicationContext, this.connector.getConnectionId());
				}
				List<? extends Action> actions = Collections.singletonList(autClientAction);
				JSONArray message = JSONUtils.toTypedJSONArray(actions);
				String strMessage = message.toString(2);
				this.connector.sendMessage(strMessage);
			} catch(JSONException e) {
				Log.e("CARLTouch", "Error occured while sending actions to the server", e);
			} 
		}
	}
	
	public void sendRecordedActions() {
		// Nothing is sent while the application blocks sending or a database download runs. While
		// connecting, the send is retried every 250 ms; when disconnected, pending actions simply
		// wait.
		if (TouchApplication.getInstance().isShouldPreventSendingActions() || Prefs.dbDownloadProcess()) {
			return;
		}
		switch (getConnectionStatus()) {
		case STATUS_DISCONNECTED :
		case STATUS_DISCONNECTING :
			break;
		case STATUS_CONNECTING :
			this.handler.sendEmptyMessageDelayed(MSG_WHAT_SEND_ACTIONS, 250);
			break;
		default :
			android.util.Log.d("CARLTouch", "Sending pending actions to server");
			
			SQLiteDatabase db = DataBaseHelper.getWritableDatabase(this.applicationContext);
			String cnxId = this.connector == null ? null : this.connector.getConnectionId();

			try {
				List<Action> actions;
				// Batches are fetched until the query returns none. Each batch is marked sent with
				// the connection id after all its actions go out, and the loop relies on that
				// marking so the next query returns only unsent actions.
				while(true) {
					actions = ActionDAO.findSomeNonDocumentUploadingPendingActions(db, cnxId);
					if (actions == null || actions.isEmpty()) {
						break;
					}
					if (android.util.Log.isLoggable("CARLTouch", 3)) {
						android.util.Log.d("CARLTouch", "Sending "+actions.size()+" actions to the server");
					}
					for(Action action : actions) {
						// processing messages 1 by 1
						List<Action> oneActionList = Collections.singletonList(action);
						JSONArray message = JSONUtils.toTypedJSONArray(oneActionList);
						String strMessage = message.toString(2);
						android.util.Log.d("CARLTouch", "Sending a message to the server: " + strMessage);
						this.connector.sendMessage(strMessage);
						if (android.util.Log.isLoggable("CARLTouch", 3)) {
							android.util.Log.d("CARLTouch", oneActionList.size()+" actions sent to the server");
						}
					}
					ActionDAO.markSentActions(db, actions, cnxId);
				}
				// Now, with actions already sent, upload new document files.
				if (!Prefs.dbDownloadProcess()) {
					this.handler.sendEmptyMessage(MSG_WHAT_UPLOAD_DOCUMENTS);
				}
			} catch(Exception e) {
				// An error ends the pass; the batch in progress is not marked as sent, and no
				// document upload is queued.
				LogAndNotify.e("CARLTouch", "Error occured while sending actions to the server", e);
			}
			break;
		}
	}

	/**
	 * The document id of each pending upload action is read from its details. The action is
	 * deleted after a successful HTTP upload, kept for a later pass if the upload fails, and
	 * deleted without uploading when the document row is missing. Any exception ends the pass and
	 * is logged.
	 */
	public void uploadDocuments() {
		try {
			SQLiteDatabase db = DataBaseHelper.getWritableDatabase(this.applicationContext);
			String cnxId = this.connector.getConnectionId();
			HttpClient httpClient = HttpServices.newHttpClient();
			List<Action> newDocumentActions = ActionDAO.findAllDocumentUploadingPendingActions(db, cnxId);
			
			if (newDocumentActions != null && !newDocumentActions.isEmpty()) {
				if (Log.isLoggable("CARLTouch", 3)) {
					Log.d("CARLTouch", "Uploading new documents files: "+newDocumentActions.size()+" documents to upload.");
				}
				for (Action actionDocument : newDocumentActions) {
					String idDocument = actionDocument.details.getString("documentId");
					Document document = DocumentDAO.getDocument(db, idDocument);
					String entityId = actionDocument.targetEntityId;
					EntityType entityType = actionDocument.entityType;
					if (document != null) {
						if (HttpServices.uploadNewEntityDocument(this.applicationContext, httpClient, actionDocument.id, entityId, document, entityType)) {
							ActionDAO.deleteAction(db, actionDocument.id);
							Log.d("CARLTouch","Delete action after document upload : ActionId = "+actionDocument.id+", EntityId = "+entityId+", entityType = "+entityType);
						} 
					} else {
						ActionDAO.deleteAction(db, actionDocument.id);
						Log.d("CARLTouch","Delete action but no document uploaded : ActionId = "+actionDocument.id+", EntityId = "+entityId+", entityType = "+entityType);
					}
				}
			} else {
				Log.d("CARLTouch", "Uploading new documents files: no pending document action for any task available on server.");
			}
		} catch (Exception e) {
			Log.e("CARLTouch", "Error occured while sending new documents to the server", e);
		}
	}
	
	public void downloadDocuments() {
		try {
			Log.d("CARLTouch", "Downloading new documents files");
			
			SQLiteDatabase db = DataBaseHelper.getWritableDatabase(this.applicationContext);
			HttpClient httpClient = HttpServices.newHttpClient();
			List<Document> documents = DocumentDAO.findDocumentsToDownload(db);
			for(Document document : documents) {
				File oldFile = null;
				// oldFile captures the path held before the download, so the previous copy can be
				// removed afterwards.
				if (document.path != null) { // if path is set, the document was already saved
					oldFile = new File(document.path);
				}
				// After a successful download, document.path is treated as the temporary file and
				// must end in ".tmp"; cutting those four characters gives the final path, so
				// "x.pdf.tmp" becomes "x.pdf".
				if (HttpServices.downloadDocument(this.applicationContext, httpClient, this.buffer, document)) {
					String tmpPath = document.path;
					String expectedPath = document.path.substring(0, document.path.length()-".tmp".length());
					document.path = expectedPath;
					// The row is updated to the final path first, then the old copy is deleted and
					// the temporary file is renamed into place; delete and rename failures are
					// only logged.
					DocumentDAO.updateDownloadedDocument(db, document);
					if (oldFile != null && oldFile.exists()) {
						if (!oldFile.delete()) {
							Log.e("CARLTouch", "Cannot delete file: "+oldFile.getAbsolutePath());
						}
					}
					File tmpFile = new File(tmpPath);
					File expectedFile = new File(expectedPath);
					if (!tmpFile.renameTo(expectedFile)) {
						Log.e("CARLTouch", "Cannot rename file: "+tmpFile.getAbsolutePath()+", to file: "+expectedFile.getAbsolutePath());
					}
				}
			}
		} catch (Exception e) {
			Log.e("CARLTouch", "Error occured while sending actions to the server", e);
		}
	}
	
}

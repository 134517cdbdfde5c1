/*
 * Builds row views for the documents linked to one entity, and opens or detaches a document when
 * its row is tapped. fetchDocumentItems reads the linked documents from the database into
 * DocumentItem rows, with formatted dates and an icon, and createDocumentView inflates one row per
 * item. A row click reloads the Document by its ID, and onListItemClick then picks a viewer by
 * type and file extension. In edit layout, a delete icon removes the link, records a delete action
 * and asks the view handler to redraw from the entity, which updateEntity keeps current.
 */
package com.zallevia.touch.android.utils.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.AbstractEntityActivity;
import com.zallevia.touch.android.activity.PhotoViewActivity;
import com.zallevia.touch.android.activity.TextViewActivity;
import com.zallevia.touch.android.activity.VideoViewActivity;
import com.zallevia.touch.android.dao.DocumentDAO;
import com.zallevia.touch.android.detail.DocumentViewHandler;
import com.zallevia.touch.android.utils.DateUtils;
import com.zallevia.touch.android.utils.PictoUtils;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.domain.action.ActionDeleteDocument;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.EntityType;

import java.io.File;
import java.util.GregorianCalendar;

public class DocumentsListAdapter {

	/**
	 * When true, rows show delete controls; otherwise they show an open icon.
	 */
	private boolean editLayout;
	private CARLDTO entity;
	private EntityType entityType;
	AbstractEntityActivity activity;
	private DocumentViewHandler viewHandler;

	/**
	 * Column order is not relied on, because fetchDocumentItems looks each column up by name.
	 */
	public static final String[] QUERY_DOCUMENTS_COLUMNS = { "id",
		"type", "name",
		"file_name", "path",
		"creation_date", "update_date",
		"creator" };

	/** CONSTRUCTOR **/
	public DocumentsListAdapter(CARLDTO entity, AbstractEntityActivity activity, boolean editLayout, DocumentViewHandler viewHandler, EntityType entityType) {
		this.activity = activity;
		this.viewHandler = viewHandler;
		this.editLayout = editLayout;
		this.entity = entity;
		this.entityType = entityType;
	}

	/** UPDATE ENTITY **/
	public void updateEntity(CARLDTO entity) {
		// Callers refresh the entity here before rebuilding rows, because fetchDocumentItems and
		// the delete listener read entity.id at the time they run.
		this.entity = entity;
	}

	/** GENERATES A VIEW FOR EACH ITEM **/

	public View createDocumentView(DocumentItem item) {

		// The row is inflated without a parent, so each call yields a fresh row; no view recycling
		// happens here.
		View convertView = activity.inflater.inflate(R.layout.documents_insidelist, null);

		DocumentViewHolder holder = new DocumentViewHolder();
		holder.icon = (ImageView) convertView.findViewById(R.id.icon_document_media);
		holder.updateDay = (TextView) convertView.findViewById(R.id.document_day_update);
		holder.updateHour = (TextView) convertView.findViewById(R.id.document_hour_update);
		holder.name = (TextView) convertView.findViewById(R.id.document_name);

		if (editLayout) {
			holder.toDeleteIcon = (ImageView) convertView.findViewById(R.id.task_document_to_delete);
			holder.separatorIcon = (ImageView) convertView.findViewById(R.id.separator_label);
			// The value 0 is View.VISIBLE. The delete controls are hidden only when a user code is
			// set and differs from the document's creator. With no user code, or with a matching
			// creator, they stay visible.
			int visibility = 0;
			if (!(Prefs.userCode() == null || Prefs.userCode().equals(item.creator))) {
				visibility = View.INVISIBLE;
			}
			holder.toDeleteIcon.setVisibility(visibility);
			holder.separatorIcon.setVisibility(visibility);
		} else {
			holder.openIcon = (ImageView) convertView.findViewById(R.id.open_item_icon);
			holder.openIcon.setVisibility(View.VISIBLE);
		}

		// The holder is stored as the row tag, so the click listener can recover the document ID
		// from the clicked view.
		convertView.setTag(holder);

		holder.updateDay.setText(item.dayUpdate);
		holder.updateHour.setText(item.hourUpdate);
		holder.name.setText(item.name);

		holder.icon.setImageResource(item.image);

		holder.id = item.id;

		// toDeleteIcon is assigned only in edit layout, so this delete listener exists only there.
		if (holder.toDeleteIcon != null) {
			// The document ID travels on the icon's tag, which lets the listener read it back from
			// the clicked view.
			holder.toDeleteIcon.setTag(item.id);
			holder.toDeleteIcon.setOnClickListener(new View.OnClickListener() {

				/** DETACH DOCUMENT FROM ENTITY **/
				@Override
				public void onClick(View v) {
					String idDoc = (String) v.getTag();
					Document doc = DocumentDAO.getDocument(activity.dbReadable,idDoc);
					// The link is removed first. The deletion is then recorded as an action on the
					// same entity and document, and finally the view is rebuilt from the entity so
					// the row disappears.
					DocumentDAO.removeDocumentLink(activity.dbWritable,entity.id,entityType,doc,false);

					ActionDeleteDocument actionDeleteDocument = new ActionDeleteDocument(entity,doc,entityType);
					actionDeleteDocument.record(activity.dbWritable);

					PopupUtils.displaySimplePopup(activity, Prefs.label(R.string.msg_task_delete_document));

					viewHandler.updateViewFromEntity(entity);

				}
			});

		}

		convertView.setOnClickListener(new View.OnClickListener() {
			/** VIEWS THE SELECTED DOCUMENT **/
			@Override
			public void onClick(View v) {

				DocumentViewHolder holder = (DocumentViewHolder) v.getTag();

				// The document is re-read from the database on every click instead of being taken
				// from the item, and nothing happens if it no longer exists.
				Document doc = DocumentDAO.getDocument(activity.dbReadable, holder.id);
				if (doc != null) {
					onListItemClick(v, doc);
				}
			}
		});

		return convertView;

	}

	/**
	 * OPENS THE DOCUMENT
	 **/
	protected void onListItemClick(View v, Document docItem) {

		// Dispatch order is URL type first, then stored type split by file extension (text, image,
		// video, audio, anything else). Any other type shows the type-problem popup.
		int type = docItem.type;
		String fileName = docItem.fileName;
		Log.d("DOC fileName", String.valueOf(docItem.fileName));

		// URL TYPE
		if (type == Document.TYPE_URL) {

			// The URL is the path and file name concatenated. A result starting with file: is
			// refused with a popup instead of being handed to a viewer.
			Uri docUri = Uri.parse(docItem.path + docItem.fileName);
			Log.d("TYPE_URL", docUri.getPath());

			if (docUri.toString().startsWith("file:")) {
				PopupUtils.displaySimplePopup(activity, String.valueOf(Prefs.label(R.string.doc_bad_url)));
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, docUri);
				activity.startActivity(intent);
			}
		} else {
			// FILE TYPE
			if (type == Document.TYPE_STORED) {
				// A missing or empty path means no local file is recorded, so nothing is opened.
				if (docItem.path == null || docItem.path.length() == 0) {
					PopupUtils.displaySimplePopup(activity, String.valueOf(Prefs.label(R.string.doc_not_available)));
				} else {
					if (fileName == null) {
						PopupUtils.displaySimplePopup(activity, String.valueOf(Prefs.label(R.string.pb_getting_type)));
					} else {
						// TXT CASE
						if (fileName.endsWith(".txt") || fileName.endsWith(".TXT") || fileName.endsWith(".log") || fileName.endsWith(".LOG")) {

							// Extension checks match only the exact lowercase or uppercase
							// spellings listed. For example, a.Txt skips this branch and ends in
							// the generic application viewer.
							Intent intent = new Intent(this.activity, TextViewActivity.class);
							intent.putExtra(TextViewActivity.EXTRA_NAME_TEXT_PATH, docItem.path);
							intent.putExtra(TextViewActivity.EXTRA_NAME_ID_DOCUMENT, docItem.id);
							intent.putExtra(TextViewActivity.EXTRA_NAME_NAME_DOCUMENT, docItem.name);
							activity.startActivity(intent);

							// IMAGE CASE
						} else {
							if (fileName.endsWith(".jpg") || fileName.endsWith(".JPG") || fileName.endsWith(".png") || fileName.endsWith(".PNG")) {

								Intent intent = new Intent(this.activity, PhotoViewActivity.class);
								intent.putExtra(PhotoViewActivity.EXTRA_NAME_IMAGE_PATH, docItem.path);
								intent.putExtra(PhotoViewActivity.EXTRA_NAME_IMAGE, docItem.name);
								activity.startActivity(intent);
							} else {
								// VIDEO CASE
								if (fileName.endsWith(".mp4") || fileName.endsWith(".avi") || fileName.endsWith(".AVI") || fileName.endsWith(".mkv") || fileName.endsWith(".MKV")) {

									Intent intent = new Intent(this.activity, VideoViewActivity.class);
									intent.putExtra("videoPath", docItem.path);
									intent.putExtra("videoName", docItem.name);

									activity.startActivity(intent);

									// AUDIO CASE
								} else {
									if (fileName.endsWith(".3gp") || fileName.endsWith(".mp3") || fileName.endsWith(".MP3")) {
										MediaPlayer mp = null;
										try {
											// Audio plays in place with no activity or UI.
											// prepare() runs synchronously, and any failure is
											// logged and the player released.
											mp = new MediaPlayer();
											mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
												@Override
												public void onCompletion(MediaPlayer player) {
													player.release();
												}
											});
											// Release after normal playback is left to the
											// completion listener set above, because the player is
											// not kept in any field.
											mp.setDataSource(docItem.path);
											mp.prepare();
											mp.start();
										} catch (Exception exc) {
											if (mp != null) {
												mp.release();
											}
											com.zallevia.touch.android.utils.Log.e("CARLTouch", exc.getMessage(), exc);
										}
										// OTHER FILE CASE
									} else {

										// Any other extension is offered, as a file URI with the
										// generic application MIME type, to whatever app handles
										// it. When no app does, the ActivityNotFoundException is
										// caught, logged and reported with a popup.
										File docFile = new File(docItem.path);

										Uri docUri = Uri.fromFile(docFile);

										String typeApplication = "application/*";

										try {
											Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

											intent.setDataAndType(docUri, typeApplication);
											activity.startActivity(intent);
										} catch (ActivityNotFoundException exc) {
											com.zallevia.touch.android.utils.Log.e("CARLTouch", exc.getMessage(), exc);
											PopupUtils.displaySimplePopup(activity, Prefs.label(R.string.msg_activity_not_found_excep));
										}

									}
								}
							}
						}
					}
				}
			} else {
				// Reached for any document type that is neither URL nor stored.
				PopupUtils.displaySimplePopup(activity, String.valueOf(Prefs.label(R.string.pb_getting_type)));
			}

		}
	}

	/** GETS ALL DOCUMENTS ATTACHED TO THE ENTITY **/
	public DocumentItem[] fetchDocumentItems() {

		// An empty result yields a zero-length array, not null, and the cursor is closed only
		// after all rows are copied.
		Cursor cursor = DocumentDAO.findDocuments(activity.dbReadable, QUERY_DOCUMENTS_COLUMNS, entity.id, entityType);

		int rowCount = cursor.getCount();
		DocumentItem[] documentItems = new DocumentItem[rowCount];

		if (rowCount > 0) {
			// Column indexes are resolved once by name before the loop, so every row reads the
			// same positions.
			int idIdx = cursor.getColumnIndex("id");
			int typeIdx = cursor.getColumnIndex("type");
			int nameIdx = cursor.getColumnIndex("name");
			int fileNameIdx = cursor.getColumnIndex("file_name");
			int pathIdx = cursor.getColumnIndex("path");
			int creationDateIdx = cursor.getColumnIndex("creation_date");
			int updateDateIdx = cursor.getColumnIndex("update_date");
			int creatorIdx = cursor.getColumnIndex("creator");

			for (int i = 0; i < rowCount; i++) {
				cursor.moveToPosition(i);
				DocumentItem item = new DocumentItem();
				item.id = cursor.getString(idIdx);
				item.type = cursor.getInt(typeIdx);
				item.name = cursor.getString(nameIdx);
				item.fileName = cursor.getString(fileNameIdx);
				item.path = cursor.getString(pathIdx);
				item.creator = cursor.getString(creatorIdx);

				// Example: an update date of 0 or null with a creation date of 1000 gives time
				// 1000, while a nonzero update date is used as is.
				Long time = DBUtils.getLong(cursor, updateDateIdx);
				// fall back to the creation date when there is no update date
				if (time == null || time == 0) {
					time = DBUtils.getLong(cursor, creationDateIdx);
				}

				final GregorianCalendar c = new GregorianCalendar();
				c.setTimeInMillis(time);

				final String strCreatDay = DateUtils.convertCalendarToDateStringFormatted(c);
				final String strCreatHour = DateUtils.convertCalendarToHourStringFormatted(c);

				item.dayUpdate = strCreatDay;
				item.hourUpdate = strCreatHour;

				// The icon depends on both the type and the file name, so two stored documents can
				// get different icons by extension.
				item.image = PictoUtils.getIconFromDocumentType(item.type, item.fileName);

				documentItems[i] = item;

			}
		}
		cursor.close();

		return documentItems;
	}

	/** DOCUMENT ITEM CLASS USED TO GET THE DOCS FROM DATABASE **/
	public static class DocumentItem {
		public String id;
		public String creator;
		public int type;
		public String fileName;
		public String path;
		public String name;
		public int image;
		public String dayUpdate;
		public String hourUpdate;
	}

	/** USED AS A VIEWHOLDER **/
	public static class DocumentViewHolder {

		public TextView updateDay;
		public TextView updateHour;
		public ImageView toDeleteIcon;
		public TextView name;
		public ImageView icon;
		public String id;
		public ImageView separatorIcon;
		public ImageView openIcon;

	}

}

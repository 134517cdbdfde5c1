/*
 * Builds the row views for a task's occupation entries and converts between stored Occupation
 * records and the flat OccupationItem form those rows show. fetchOccupationItems loads the task's
 * occupations from the readable database and numbers them, createOccupationView turns one item
 * into an inflated row, and convertOccupationItemToOccupation maps an edited item back. Row clicks
 * launch the comment or duration screens with startActivityForResult on the view handler's
 * fragment, so results arrive at that fragment; edit launches first store the row index in
 * viewHandler.selectedIndexForEdit. Deletion and the duration dialog change the item, then ask the
 * view handler to redraw from entity, the current task that updateEntity replaces.
 */
package com.zallevia.touch.android.utils.adapter;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.AbstractEntityActivity;
import com.zallevia.touch.android.activity.AbstractEntityDetailFragment;
import com.zallevia.touch.android.activity.CommentActivity;
import com.zallevia.touch.android.activity.SimpleDetailActivity;
import com.zallevia.touch.android.activity.SynthesisEntityDetailActivity;
import com.zallevia.touch.android.activity.TimeSheetDurationActivity;
import com.zallevia.touch.android.controller.EntityDetailController;
import com.zallevia.touch.android.dao.OccupationDAO;
import com.zallevia.touch.android.dao.TaskProcessDAO;
import com.zallevia.touch.android.detail.OccupationViewHandler;
import com.zallevia.touch.android.utils.DateUtils;
import com.zallevia.touch.android.utils.IEditTextOccupationDialogListener;
import com.zallevia.touch.android.utils.OccupationDialogFragment;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.domain.Occupation;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.domain.TaskProcess;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.ConfigurationDTO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OccupationListAdapter implements OnClickListener {

	/**
	 * Request code for the read-only comment screen opened by tapping the comment text.
	 */
	protected static final int RESULT_VIEW_COMMENT = 1;

	protected OccupationViewHandler viewHandler;
	protected AbstractEntityActivity activity;
	protected Task entity;
	protected boolean editLayout;

	public OccupationListAdapter(CARLDTO theEntity, AbstractEntityActivity theActivity, boolean fragmentIsEditLayout, OccupationViewHandler viewHandler) {
		super();
		this.activity = theActivity;
		this.viewHandler = viewHandler;
		this.editLayout = fragmentIsEditLayout;
		// The cast means any CARLDTO that is not a Task fails here with a ClassCastException;
		// updateEntity applies the same rule.
		this.entity = (Task) theEntity;
	}

	public void updateEntity(CARLDTO theEntity) {
		this.entity = (Task) theEntity;
	}

	/**
	 * Flat, display-ready copy of one occupation; the text fields hold formatted values and the
	 * *ToStore, decimal-hour and id fields keep what is needed to rebuild an Occupation.
	 */
	public static class OccupationItem {
		public String occupationId;

		public String technicianId;
		public String technicianCode;
		public String technicianDescription;

		public String typeHourId;
		public String typeHourCode;
		public String typeHourDescription;

		public Double durationDecimalHour;
		public String occupationDuration;
		public Long occupationDateToStore;
		public String occupationDate;
		public String occupationComment;

		/**
		 * Position assigned by fetchOccupationItems, captured by the row's edit listeners and
		 * copied into viewHandler.selectedIndexForEdit.
		 */
		public int index;

		/**
		 * Set by the delete icon or the dialog's neutral button; the item stays in the list with
		 * this flag raised and the redraw decides what to do with it.
		 */
		public boolean to_delete = false;

		public String taskId;
		public String taskProcessId;
		public String taskProcessCode;
		public String taskProcessDescription;
	}

	/**
	 * Stored as the row's tag so later code can reach the row's child views and occupation id
	 * without repeated lookups.
	 */
	public static class OccupationViewHolder {
		public View commentEditButton;
		public TextView occupationTitle;
		public TextView occupationComment;
		public Button durationButton;
		public TextView typeHourLabel;
		public TextView taskProcessLabel;
		public ImageView deleteIcon;
		public TextView conflict;
		public TextView occupationDate;

		public ImageView separatorIcon;

		public String id;

	}

	/**
	 * Inflates one row, fills it from the item and attaches listeners whose availability depends
	 * on the occupation mode, task status, isTaskChangedMode and editLayout.
	 */
	public View createOccupationView(final OccupationItem item, boolean isTaskChangedMode) {
		final View row = this.activity.inflater.inflate(R.layout.occupation_item, null);
		OccupationViewHolder viewHolder = new OccupationViewHolder();
		viewHolder.occupationTitle = (TextView) row.findViewById(R.id.occupation_technician_description);
		viewHolder.typeHourLabel = (TextView) row.findViewById(R.id.occupation_type_hour_description);
		viewHolder.occupationDate = (TextView) row.findViewById(R.id.occupation_date);
		viewHolder.durationButton = (Button) row.findViewById(R.id.occupation_duration);
		viewHolder.taskProcessLabel = (TextView) row.findViewById(R.id.occupation_task_description);

		viewHolder.deleteIcon = (ImageView) row.findViewById(R.id.occupation_delete);
		viewHolder.separatorIcon = (ImageView) row.findViewById(R.id.occupation_separator_label_cb);
		viewHolder.conflict = (TextView) row.findViewById(R.id.entity_conflict_message);
		viewHolder.id = item.occupationId;
		viewHolder.occupationComment = (TextView) row.findViewById(R.id.comment);
		viewHolder.commentEditButton = row.findViewById(R.id.detail_icon);

		row.findViewById(R.id.separator_label_cb).setVisibility(View.GONE);

		row.setTag(viewHolder);
		String title = null;
		// Shows "description (code)", for example "Day shift (D1)", or only the code when there is
		// no description; the hour type below follows the same rule.
		if (item.technicianDescription != null) {
			title = item.technicianDescription + " (" + item.technicianCode + ")";
		} else {
			title = item.technicianCode;
		}
		viewHolder.occupationTitle.setText(title);

		String hourType = null;
		if (item.typeHourDescription != null) {
			hourType = item.typeHourDescription + " (" + item.typeHourCode + ")";
		} else {
			hourType = item.typeHourCode;
		}
		viewHolder.typeHourLabel.setText(hourType);

		// The task process line is hidden entirely when the item has no process description.
		if (item.taskProcessDescription != null) {
			String taskProcessess = item.taskProcessDescription + " (" + item.taskProcessCode + ")";
			viewHolder.taskProcessLabel.setText(taskProcessess);
			viewHolder.taskProcessLabel.setVisibility(View.VISIBLE);
		} else {
			viewHolder.taskProcessLabel.setVisibility(View.GONE);
		}

		viewHolder.occupationDate.setVisibility(View.VISIBLE);
		// A null date leaves whatever text the layout provides.
		if (item.occupationDate != null) {
			viewHolder.occupationDate.setText(item.occupationDate);
		}

		viewHolder.durationButton.setVisibility(View.VISIBLE);

		if (item.occupationDuration != null) {
			viewHolder.durationButton.setText(item.occupationDuration);
		} else {
			// A null duration shows the configured empty-duration label, so the button never reads
			// blank.
			viewHolder.durationButton.setText(Prefs.label(R.string.time_sheet_duration_duration_empty_value));
		}

		viewHolder.occupationComment.setVisibility(View.VISIBLE);
		if (item.occupationComment != null) {
			viewHolder.occupationComment.setText(item.occupationComment);
		} else {
			viewHolder.occupationComment.setText("");
		}

		viewHolder.deleteIcon.setTag(item.occupationId);
		viewHolder.separatorIcon.setTag(item.occupationId);
		viewHolder.commentEditButton.setTag(item.occupationId);
		// Read once when the row is built; a later comment change is only seen after the row is
		// rebuilt.
		final CharSequence comment = viewHolder.occupationComment.getText();
		final int index = item.index;

		((TextView) row.findViewById(R.id.entity_item_label_edit)).setText(Prefs.label(R.string.task_comment));
		View parentEntityItem = ((View) viewHolder.occupationComment.getParent());
		parentEntityItem.setFocusable(true);
		viewHolder.occupationComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View detailIconView) {
				detailIconView.requestFocusFromTouch();

				// The icon and level passed to the comment screen default to these values unless
				// the hosting activity's detail fragment supplies its own; SimpleDetailActivity
				// finds it by tag and SynthesisEntityDetailActivity by container id.
				int iconImageResource = R.drawable.ic_app_action_bar; // default value
				int iconLevel = -1; // 'main' level by default

				if (activity instanceof SimpleDetailActivity) {
					Fragment fragment = activity.getFragmentManager().findFragmentByTag("fragment_SimpleDetailActivity");
					if (fragment != null && fragment instanceof AbstractEntityDetailFragment) {
						iconImageResource = ((AbstractEntityDetailFragment) fragment).getOriginStateIconImageResource();
						iconLevel = ((AbstractEntityDetailFragment) fragment).getOriginStateIconLevel();
					}
				} else if (activity instanceof SynthesisEntityDetailActivity) {
					Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
					if (fragment != null && fragment instanceof AbstractEntityDetailFragment) {
						iconImageResource = ((AbstractEntityDetailFragment) fragment).getOriginStateIconImageResource();
						iconLevel = ((AbstractEntityDetailFragment) fragment).getOriginStateIconLevel();
					}
				}

				// Read-only launch: "edit" is false and the action bar's title and subtitle are
				// forwarded, or null when there is no action bar.
				Intent activityIntent = new Intent(activity, CommentActivity.class).putExtra("fragmentIsEditLayout", true)
						.putExtra("entityCharactMandatory", false).putExtra("edit", false)
						.putExtra("value", (comment == null ? "" : comment.toString())).putExtra("iconId", iconImageResource)
						.putExtra("iconLevel", iconLevel).putExtra("title", activity.getActionBar() == null ? null : activity.getActionBar().getTitle())
						.putExtra("subTitle", activity.getActionBar() == null ? null : activity.getActionBar().getSubtitle());
				viewHandler.fragment.startActivityForResult(activityIntent, RESULT_VIEW_COMMENT);
			}
		});

		// Comment editing and duration editing are offered only in manual or hybrid occupation
		// mode, and then only when the task is started or the caller is in task-changed mode.
		if (isManuelOrHybrid() && (isTaskChangedMode || "started".equals(entity.status))) {
			row.findViewById(R.id.separator_label_cb).setVisibility(View.VISIBLE);

			viewHolder.commentEditButton.setVisibility(View.VISIBLE);
			viewHolder.commentEditButton.setFocusable(true);
			viewHolder.commentEditButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View detailIconView) {
					// The index is recorded before launching so the result handled by the fragment
					// can be matched to this row.
					viewHandler.selectedIndexForEdit = index;
					detailIconView.requestFocusFromTouch();

					int iconImageResource = R.drawable.ic_app_action_bar; // default value
					int iconLevel = -1; // 'main' level by default

					if (activity instanceof SimpleDetailActivity) {
						Fragment fragment = activity.getFragmentManager().findFragmentByTag("fragment_SimpleDetailActivity");
						if (fragment != null && fragment instanceof AbstractEntityDetailFragment) {
							iconImageResource = ((AbstractEntityDetailFragment) fragment).getOriginStateIconImageResource();
							iconLevel = ((AbstractEntityDetailFragment) fragment).getOriginStateIconLevel();
						}
					} else if (activity instanceof SynthesisEntityDetailActivity) {
						Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
						if (fragment != null && fragment instanceof AbstractEntityDetailFragment) {
							iconImageResource = ((AbstractEntityDetailFragment) fragment).getOriginStateIconImageResource();
							iconLevel = ((AbstractEntityDetailFragment) fragment).getOriginStateIconLevel();
						}
					}

					Intent activityIntent = new Intent(activity, CommentActivity.class).putExtra("fragmentIsEditLayout", true)
							.putExtra("entityCharactMandatory", false).putExtra("edit", true)
							.putExtra("value", (comment == null ? "" : comment.toString())).putExtra("iconId", iconImageResource)
							.putExtra("iconLevel", iconLevel).putExtra("title", activity.getActionBar() == null ? null : activity.getActionBar().getTitle())
							.putExtra("subTitle", activity.getActionBar() == null ? null : activity.getActionBar().getSubtitle());
					// RESULT_OCCUPATION_COMMENT_UPDATE marks an editable comment result, as opposed to
					// 1 for the read-only view; the codes on this row must stay distinct so the
					// receiving fragment can tell the three launches apart.
					viewHandler.fragment.startActivityForResult(activityIntent, EntityDetailController.RESULT_OCCUPATION_COMMENT_UPDATE);

				}
			});
			// The duration button is wired only inside this branch, so outside manual or hybrid
			// editing it shows the duration without opening the editor.
			viewHolder.durationButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewHandler.selectedIndexForEdit = index;
					Intent i = new Intent(activity, TimeSheetDurationActivity.class);
					i.putExtra("dateAndTime", item.occupationDateToStore);
					// The stored decimal-hour duration is converted with
					// DateUtils.decimalHourToMillisecondes before being sent, together with the
					// raw stored date.
					i.putExtra("duration", DateUtils.decimalHourToMillisecondes(item.durationDecimalHour));
					i.putExtra("comment", item.occupationComment);
					// TimeSheetDurationActivity.REQUEST_CODE marks a duration edit; it must not
					// collide with 1 or 37.
					viewHandler.fragment.startActivityForResult(i, TimeSheetDurationActivity.REQUEST_CODE);
				}
			});

		} else {
			// INVISIBLE rather than GONE keeps the space of these views reserved, so rows line up
			// whether or not editing is offered.
			row.findViewById(R.id.separator_label_cb).setVisibility(View.INVISIBLE);
			viewHolder.commentEditButton.setVisibility(View.INVISIBLE);
		}
		// The delete icon is independent of occupation mode: it appears in edit layout or
		// task-changed mode.
		if (this.editLayout || isTaskChangedMode) {
			viewHolder.deleteIcon.setVisibility(View.VISIBLE);
			viewHolder.deleteIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Deletion only flags the item, shows a confirmation popup and redraws from
					// the task, passing isTaskChangedMode through.
					item.to_delete = true;
					PopupUtils.displaySimplePopup(OccupationListAdapter.this.activity, String.valueOf(Prefs.label(R.string.occupation_delete)));
					viewHandler.updateViewFromTask(entity, false, null, isTaskChangedMode);
				}
			});
		}

		return row;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Returns an empty list when the task has no occupations; otherwise items are numbered 0, 1,
	 * 2… in the order the DAO returns them.
	 */
	public List<OccupationItem> fetchOccupationItems() {
		List<OccupationItem> occupationItems = new ArrayList<OccupationListAdapter.OccupationItem>();
		List<Occupation> occupations = OccupationDAO.getCompleteOccupations(activity.dbReadable, entity.id);
		if (!occupations.isEmpty()) {
			int index = 0;
			for (Occupation item : occupations) {
				OccupationItem convertOccupation = convertOccupationToOccupationItem(item);
				convertOccupation.index = index++;
				occupationItems.add(convertOccupation);
			}

		}
		return occupationItems;
	}

	/**
	 * Technician and hour type fields stay null when the linked object is missing, even if an id
	 * is present; a task process id triggers a lookup for its code and description.
	 */
	public OccupationItem convertOccupationToOccupationItem(Occupation occ) {
		OccupationItem occItem = new OccupationItem();

		occItem.occupationId = occ.id;

		if (occ.technician != null) {
			occItem.technicianId = occ.technicianId;
			occItem.technicianCode = occ.technician.code;
			occItem.technicianDescription = occ.technician.description;
		}
		if (occ.hourType != null) {
			occItem.typeHourId = occ.hourTypeId;
			occItem.typeHourCode = occ.hourType.code;
			occItem.typeHourDescription = occ.hourType.description;
		}
		occItem.occupationComment = occ.comment;
		occItem.occupationDate = DateUtils.dateTime(occ.occupationDate);
		occItem.occupationDateToStore = occ.occupationDate;
		occItem.durationDecimalHour = occ.duration;
		if (occ.duration != null) {
			occItem.occupationDuration = DateUtils.duration(occ.duration);
		}
		occItem.taskId = occ.taskId;
		if (occ.taskProcessId != null) {
			occItem.taskProcessId = occ.taskProcessId;
			TaskProcess process = TaskProcessDAO.getTaskProcess(activity.dbReadable, occItem.taskProcessId);
			occItem.taskProcessCode = process.processCode;
			occItem.taskProcessDescription = process.description;
		}
		return occItem;
	}

	/**
	 * Only ids, comment, stored date and duration are copied back; codes and descriptions are
	 * display-only and are dropped.
	 */
	public Occupation convertOccupationItemToOccupation(OccupationItem occItem) {
		Occupation occ = new Occupation();
		occ.id = occItem.occupationId;
		occ.technicianId = occItem.technicianId;
		occ.hourTypeId = occItem.typeHourId;
		occ.comment = occItem.occupationComment;
		occ.occupationDate = occItem.occupationDateToStore;
		// The duration text is parsed back into a UTC calendar and only hour and minute are read,
		// so a value landing at 2:30 gives 2 + 30/60 = 2.5 hours; a null text leaves duration
		// unset.
		if (occItem.occupationDuration != null) {
			Calendar calendar = DateUtils.getCalendarUTC();
			calendar.setTimeInMillis(DateUtils.stringUTCToSimpleHour(occItem.occupationDuration));
			occ.duration = calendar.get(Calendar.HOUR_OF_DAY) * 1d + calendar.get(Calendar.MINUTE) * 1d / 60;
		}
		occ.taskId = occItem.taskId;
		occ.taskProcessId = occItem.taskProcessId;
		return occ;
	}

	/**
	 * Reads from the view handler's list rather than from this adapter, so the index must match
	 * that list's order.
	 */
	public OccupationItem getOccupationItem(int index) {
		return (OccupationItem) viewHandler.getOccupations().get(index);
	}

	/**
	 * True only when the configured occupation mode string equals the MANUAL or HYBRID enum name
	 * exactly.
	 */
	private boolean isManuelOrHybrid() {
		return ConfigurationDTO.TaskOccupationMode.MANUAL.name().equals(Prefs.taskOccupationMode()) || ConfigurationDTO.TaskOccupationMode.HYBRID.name().equals(Prefs.taskOccupationMode());
	}

	/**
	 * Shows a duration dialog for the item at index; the positive button stores the entered
	 * duration, the neutral button flags deletion, and both redraw from the entity.
	 */
	public void displayEditPopup(Context context, final String duration, final int index) {
		IEditTextOccupationDialogListener dialogListener = new IEditTextOccupationDialogListener() {

			@Override
			public void onPositiveButtonClicked(String positiveValue) {
				// An empty entry is stored as null, so the row then shows the empty-duration label
				// and conversion back leaves the duration unset.
				if (positiveValue.isEmpty()) {
					positiveValue = null;
				}
				OccupationItem occupationItem = getOccupationItem(index);
				occupationItem.occupationDuration = positiveValue;
				viewHandler.updateViewFromEntity(entity);
			}

			@Override
			public void onNeutralButtonClicked(String neutralValue) {
				OccupationItem occupationItem = getOccupationItem(index);
				occupationItem.to_delete = true;
				viewHandler.updateViewFromEntity(entity);
			}
		};

		OccupationDialogFragment dialog = OccupationDialogFragment.create(dialogListener, duration);
		dialog.show(activity.getFragmentManager(), "test");
	}
}

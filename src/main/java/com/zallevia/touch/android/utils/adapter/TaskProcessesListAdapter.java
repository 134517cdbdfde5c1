/*
 * Builds the row views for a task's processes and handles what the user does on them.
 * fetchProcessItems reads the task's process rows and turns each one into a TaskProcessItem,
 * looking up the evaluation, equipment and measure point labels. createProcessView then inflates
 * one row per item: a delete icon in edit mode, a checkbox otherwise. Every path that writes to
 * the database then asks the ProcessViewHandler to redraw from the shared task entity.
 * updateEntity replaces that entity, and taskProcessId keeps the id of the last process clicked.
 */
package com.zallevia.touch.android.utils.adapter;

import android.content.Intent;
import android.database.Cursor;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.AbstractEntityActivity;
import com.zallevia.touch.android.activity.MeasureInputActivity;
import com.zallevia.touch.android.activity.TaskProcessViewActivity;
import com.zallevia.touch.android.dao.EquipmentDAO;
import com.zallevia.touch.android.dao.EvaluationDAO;
import com.zallevia.touch.android.dao.MeasurePointDAO;
import com.zallevia.touch.android.dao.TaskProcessDAO;
import com.zallevia.touch.android.detail.ProcessViewHandler;
import com.zallevia.touch.android.utils.DateUtils;
import com.zallevia.touch.android.utils.IListDialogListener;
import com.zallevia.touch.android.utils.ListDialogFragment;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.domain.Equipment;
import com.zallevia.touch.domain.Evaluation;
import com.zallevia.touch.domain.MeasurePoint;
import com.zallevia.touch.domain.TaskProcess;
import com.zallevia.touch.domain.action.ActionCompleteProcess;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.TaskDTO;

import java.util.ArrayList;
import java.util.List;

public class TaskProcessesListAdapter implements View.OnClickListener {

	/**
	 * Columns requested for displaying processes
	 */
	public static final String[] QUERY_PROCESSES_COLUMNS = new String[] { 
		"t.id", "t.description", "t.type", 
		"t.value", "t.unit", "t.completion_date", 
		"t.mandatory", "t.completed", "t.process_code",
		"t.evaluation_id", "t.equipment_id", "t.measure_point_id"
	};

	/**
	 * Task whose processes are shown. It is cast from CARLDTO in the constructor and in
	 * updateEntity, so any other DTO type throws ClassCastException there. Its status gates every
	 * checkbox action.
	 */
	TaskDTO entity;

	AbstractEntityActivity activity;
	/**
	 * Set by the delete button and by the checkbox handler from the clicked view's tag. onClick
	 * passes it to the measure input screen.
	 */
	public String taskProcessId;
	/**
	 * Chooses between the delete icon and the checkbox on each row. It is also passed on as
	 * "editTask" when a process detail is opened.
	 */
	boolean editLayout;

	ProcessViewHandler viewHandler;
	
	/**
	 * Both the entity and the view handler must be set before any click arrives, since every
	 * action reads or refreshes through them.
	 */
	public TaskProcessesListAdapter(CARLDTO pEntity, AbstractEntityActivity pActivity, boolean pEditLayout, ProcessViewHandler pViewHandler) {
		this.activity = pActivity;
		this.viewHandler = pViewHandler;
		this.editLayout = pEditLayout;
		this.entity = (TaskDTO) pEntity;
	}
	
	public void updateEntity(CARLDTO pEntity) {
		this.entity = (TaskDTO) pEntity;
	}
	
	/**
	 * Create a view for the given process
	 * @param processItem	The view item containing data for filling the view
	 * @return	The up-to-date view for that item
	 */
	public View createProcessView(TaskProcessItem processItem) {
		// Each call inflates a fresh row and never reuses one, so the caller owns the returned
		// view.
		View v = activity.inflater.inflate(R.layout.task_process_item, null);
		TaskProcessViewHolder holder = new TaskProcessViewHolder();

		holder.processTitle = (TextView) v.findViewById(R.id.task_process_name_process);
		holder.equipment = (TextView) v.findViewById(R.id.task_process_equipment);
		holder.typeValue = (TextView) v.findViewById(R.id.task_process_type_value);
		holder.measurePoint = (TextView) v.findViewById(R.id.task_process_measure_point);
		holder.deleteIcon = (ImageView) v.findViewById(R.id.process_delete);
		holder.actionIcon = (CheckBox) v.findViewById(R.id.task_process_done);
		holder.separatorIcon = (ImageView) v.findViewById(R.id.separator_label_cb);

		// A process can be deleted only if it is not realised, and a mandatory one only when Prefs
		// allows it. For example, a realised optional process, or an unrealised mandatory one with
		// the pref off, gets no delete icon.
		if(this.editLayout) { // en édition, on peut supprimer les opérations non réalisées
			if(!processItem.realised && (!processItem.mandatory || Prefs.deleteMandatoryProcessAllowed())) {
				holder.deleteIcon.setVisibility(View.VISIBLE);
				holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// The id comes from the tag set further down, after this listener is
						// attached but before any click can fire.
						taskProcessId = (String) v.getTag();
						TaskProcessDAO.deleteTaskProcess(activity.dbWritable, taskProcessId);

						PopupUtils.displaySimplePopup(activity, Prefs.label(R.string.msg_task_delete_process));
						
						// Redraws from the entity so the deleted row disappears from the list.
						viewHandler.updateViewFromEntity(entity);
					}
				});
				
			} else {
				// With no delete icon shown, its separator is hidden too.
				holder.separatorIcon.setVisibility(View.GONE);
			}
			
		} else { // hors édition, le checkbox est affiché
			// The adapter itself is the listener, so every checkbox click goes to onClick below.
			holder.actionIcon.setVisibility(View.VISIBLE);
			holder.actionIcon.setOnClickListener(this);
		}

		holder.realisedDate = (TextView) v.findViewById(R.id.task_process_date);
		holder.conflict = (TextView) v.findViewById(R.id.entity_conflict_message);
		v.setTag(holder);

		holder.id = processItem.id;
		
		// The text is the title, a space, then the code, which is "(CODE)" or "". The span offsets
		// below rely on this layout.
		holder.processTitle.setText(processItem.processTitle + " " + processItem.code, TextView.BufferType.SPANNABLE);

		Spannable proTitPro = (Spannable) holder.processTitle.getText();
		
		// A null title or code counts as length 0. Example: title "* Check" (7) and code "(A1)"
		// (4) give spans 0..7 and 7..12, where the second covers the space and the code.
		int processTitleLength = 0;
		if(processItem.processTitle != null) {
			processTitleLength = processItem.processTitle.length();			
		}
		
		int processCodeLength = 0;
		if(processItem.code != null) {
			processCodeLength = processItem.code.length();
		}
		
		proTitPro.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.green_text)), 0, processTitleLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		proTitPro.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.green_text)), processTitleLength, processTitleLength + processCodeLength + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		holder.equipment.setText(processItem.equipment);
		holder.equipment.setVisibility(processItem.equipment != null ? View.VISIBLE : View.GONE);

		holder.measurePoint.setText(processItem.measurePoint);
		holder.measurePoint.setVisibility(processItem.measurePoint != null ? View.VISIBLE : View.GONE);

		holder.typeValue.setText(processItem.value);
		holder.typeValue.setVisibility(processItem.value != null ? View.VISIBLE : View.GONE);

		holder.realisedDate.setText(processItem.realisedDate);
		// Hidden only for an exactly empty string. Any other date text, even if blank, stays
		// visible.
		holder.realisedDate.setVisibility("".equals(processItem.realisedDate) ? View.GONE : View.VISIBLE);

		// Both the checkbox and the delete icon carry the process id as their tag, which their
		// click handlers read back.
		holder.actionIcon.setChecked(processItem.realised);
		holder.actionIcon.setTag(processItem.id);
		holder.deleteIcon.setTag(processItem.id);

		LinearLayout descriptionLayout = (LinearLayout) v.findViewById(R.id.layout1);

		descriptionLayout.setTag(processItem.id);

		// Tapping the description re-reads the process from the database and opens its detail
		// screen with the task and the edit flag. If the row no longer exists, nothing happens.
		descriptionLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				String id = (String) v.getTag();

				TaskProcess processTask = TaskProcessDAO.getTaskProcess(activity.dbReadable, id);
				if(processTask != null) {

					Intent i = new Intent(activity, TaskProcessViewActivity.class);
					i.putExtra("process", processTask);
					i.putExtra("task", entity);
					i.putExtra("editTask", editLayout);

					activity.startActivity(i);
				}
			}
		});
		
		return v;
	}

	/**
	 * Action a monte quand une case d'une opération est cochée/décochée
	 */
	@Override
	public void onClick(View v) {

		// The tag is the process id set in createProcessView. Only those checkboxes use this
		// listener, so the cast to CheckBox below holds.
		String processId = (String) v.getTag();
		this.taskProcessId = processId;

		CheckBox cb = (CheckBox) v;

		TaskProcess process = TaskProcessDAO.getTaskProcess(activity.dbReadable, processId);

		if(process != null) {

			// Actions are allowed only on a task whose status is "started". A null entity falls
			// through to the warning branch.
			if(this.entity != null && this.entity.status.equals("started")) { // La tache doit être démarrée

				if(cb.isChecked()) { // on vient de cocher

					// For a measure, the box is unticked right away because completion happens in
					// MeasureInputActivity. Its result comes back through REQUEST_CODE to the
					// activity.
					if("measure".equals(process.type)) {
						cb.setChecked(false);

						// Lancer la page de saisie de mesure
						Intent i = new Intent(this.activity, MeasureInputActivity.class);
						i.putExtra("taskProcessId", this.taskProcessId);
						i.putExtra("taskId", this.entity.id);

						// When a measure point is known, its id and stepInit 1 are passed along.
						if(process.measurePointId != null || process.measurePoint != null) {
							i.putExtra("measurePointId", process.measurePointId);
							i.putExtra("stepInit", 1);
						}

						this.activity.startActivityForResult(i, MeasureInputActivity.REQUEST_CODE);

					} else if("choice".equals(process.type)) {
						// For a choice, the box is unticked too. Completion happens only once an
						// evaluation is picked in the popup.
						cb.setChecked(false);

						// Lancer la popup permettant de sélectionner une option
						this.onClickChoiceProcess(process);

					} else { // valider juste l'action
						// Any other type is completed at once: the row is updated, the action is
						// recorded, then the view is redrawn.
						TaskProcessDAO.updateCompletion(this.activity.dbWritable, process);

						new ActionCompleteProcess(this.entity, process).record(this.activity.dbWritable);

						viewHandler.updateViewFromEntity(this.entity);
					}

				} else { // on vient de décocher : on recoche, une opération réalisée n'est pas modifiable
					// Unticking is refused. The box is ticked again because a realised process
					// cannot change.
					cb.setChecked(true);
					PopupUtils.displaySimplePopup(this.activity, Prefs.label(R.string.warning_process_unmodifiable));
				}

			} else {

				// When the task is not started, the box goes back to the stored completed flag.
				PopupUtils.displaySimplePopup(this.activity, Prefs.label(R.string.msg_task_unvailable));

				// On repasse la case dans son état d'origine
				cb.setChecked(process.completed);

			}

		}

	}

	/**
	 * Pour un process qui a besoin de choisir une valeur dans une liste, va afficher la popup permettant de valider l'action
	 * 
	 * @param pose			Le process sur lequel l'utilisateur vient de cliquer
	 */
	public void onClickChoiceProcess(final TaskProcess pose) {

		// Lists evaluations, called with null as the filter argument, to build the choices.
		List<Evaluation> optionsFull =
				EvaluationDAO.findEvaluations(this.activity.dbReadable, null);

		List<ListDialogFragment.LabelRef> options = new ArrayList<ListDialogFragment.LabelRef>();

		for(Evaluation val : optionsFull) {
			// The options follow the order of optionsFull, so the list position in the popup
			// indexes straight into this list.
			options.add(new ListDialogFragment.LabelRef(val.description, val.id));
		}

		showChoiceListPopup(options, pose);

	}

	/**
	 * Affiche la liste permettant à l'utilisateur de chosir une valeur
	 * 
	 * @param options	La liste contenant les valeurs possibles
	 * @param pose		L'opération qui demande de saisir une valeur
	 */
	private void showChoiceListPopup(final List<ListDialogFragment.LabelRef> options, final TaskProcess pose) {

		// On construit la popup
		PopupUtils.displayPopupWithList(viewHandler.fragment.getFragmentManager(),
				pose.description, options, new IListDialogListener(){

			// pos selects the option. The evaluation is then re-read by id, and if it is gone, an
			// SQL error popup is shown and nothing is written.
			public void onListItemSelected(View view, String valueSel, int pos, int idRef, String title) {
				// lancer la mise à jour de la rubrique
				String selectedId = options.get(pos).id;

				Evaluation sel = EvaluationDAO.getById(activity.dbReadable, selectedId);

				if(sel != null) {

					// The value is saved before the completion action is recorded and the view
					// redrawn, the same order as the plain completion path.
					TaskProcessDAO.updateValue(activity.dbWritable, pose, sel);

					new ActionCompleteProcess(entity, pose).record(activity.dbWritable);

					viewHandler.updateViewFromEntity(entity);

				} else {
					PopupUtils.displaySimplePopup(activity, Prefs.label(R.string.msg_error_sql));
				}

			}

		});
	}

	

	/**
	 * Fetch data for displaying and build an array of data from a Cursor
	 * @return	The array of data 
	 */
	public TaskProcessItem[] fetchProcessItems() {

		// Reads the current entity's processes. The cursor is closed only after every row has been
		// copied.
		Cursor tableCursor = 
				TaskProcessDAO.findTaskProcesses(activity.dbReadable, QUERY_PROCESSES_COLUMNS, this.entity.id);

		int numOfRows = tableCursor.getCount();
		
		// The array is sized from the row count, so zero rows return an empty array.
		TaskProcessItem[] tableResult = new TaskProcessItem[numOfRows];

		if(numOfRows > 0) {

			int idIndex = tableCursor.getColumnIndex("id");
			int nameIndex = tableCursor.getColumnIndex("description");
			int dateIndex = tableCursor.getColumnIndex("completion_date");
			int valueIndex = tableCursor.getColumnIndex("value");
			int mandatoryIndex = tableCursor.getColumnIndex("mandatory");
			int doneIndex = tableCursor.getColumnIndex("completed");
			int typeIndex = tableCursor.getColumnIndex("type");
			int unitIndex = tableCursor.getColumnIndex("unit");
			int processCodeIndex = tableCursor.getColumnIndex("process_code");
			int equipmentIdIndex = tableCursor.getColumnIndex("equipment_id");
			int evaluationIdIndex = tableCursor.getColumnIndex("evaluation_id");
			int measurePointIdIndex = tableCursor.getColumnIndex("measure_point_id");

			for(int i = 0; i < numOfRows; i++) {

				tableCursor.moveToPosition(i);

				TaskProcessItem item = new TaskProcessItem();

				item.id = tableCursor.getString(idIndex);
				item.processTitle = tableCursor.getString(nameIndex);
				// A null mandatory column counts as false.
				item.mandatory = Boolean.TRUE.equals(DBUtils.getBoolean(tableCursor, mandatoryIndex));
				
				// The "* " prefix is added before truncation, so it counts toward the 60. Example:
				// a 70-character mandatory title becomes 72 characters, then the first 60 plus
				// "..." gives 63.
				if(item.mandatory) {
					item.processTitle = "* " + item.processTitle;
				}
				
				int processTitleMaxLength = 60;
				
				if(item.processTitle != null && item.processTitle.length() > processTitleMaxLength) {
					String threePoint = "...";
					
					String processTitleTronc = item.processTitle.substring(0, processTitleMaxLength);
					item.processTitle = processTitleTronc + threePoint;
				}

				// The measure text is built only for a non-empty value. A null unit is left out,
				// leaving a trailing space.
				String typeValue = DBUtils.getString(tableCursor, valueIndex);
				if(typeValue != null && typeValue.length() > 0) {

					String unit = DBUtils.getString(tableCursor, unitIndex);

					item.value = Prefs.label(R.string.measureText) + " " + typeValue + " " + (unit == null ? "" : unit);
				}
				
				// A found evaluation overrides the measure text, using its description, or its
				// code when the description is empty.
				String evaluationId = DBUtils.getString(tableCursor, evaluationIdIndex);
				if(evaluationId != null && evaluationId.length() > 0) {
					Evaluation evaluationSel = EvaluationDAO.getById(activity.dbReadable, evaluationId);

					if(evaluationSel != null) {

						String evaluationCode = evaluationSel.code;
						String evaluationDesc = evaluationSel.description;

						if(evaluationDesc != null && evaluationDesc.length() > 0) {
							item.value = Prefs.label(R.string.evaluationText) + " " + evaluationDesc;
						} else {
							item.value = Prefs.label(R.string.evaluationText) + " " + evaluationCode;
						}
					}
				}

				// The code is wrapped in parentheses or left empty; createProcessView appends it
				// after the title.
				String processCode = tableCursor.getString(processCodeIndex);

				if(processCode != null && processCode.length() > 0) {
					item.code = "(" + processCode + ")";
				} else {
					item.code = "";
				}

				item.operationType = tableCursor.getString(typeIndex);

				Long longDate = DBUtils.getLong(tableCursor, dateIndex);

				item.realisedDate = DateUtils.dateTime(longDate);

				item.realised = Boolean.TRUE.equals(DBUtils.getBoolean(tableCursor, doneIndex));


				// The equipment id is looked up first as "material", then as "box". If neither is
				// found, equipment stays null and the row hides it.
				String idEquip = DBUtils.getString(tableCursor, equipmentIdIndex);
				if(idEquip != null && idEquip.length() > 0) {

					Equipment equipSel = EquipmentDAO.getEquipmentByCSId(activity.dbReadable, idEquip, "material");

					if(equipSel == null) {
						equipSel = EquipmentDAO.getEquipmentByCSId(activity.dbReadable, idEquip, "box");						
					}

					if(equipSel != null) {

						String equipCode = equipSel.code;
						String equipDesc = equipSel.description;

						if(equipDesc != null && equipDesc.length() > 0) {
							// Shows "description (code)", or the description alone when there is
							// no code. With no description, it shows the code alone.
							item.equipment = equipDesc + (equipCode != null && equipCode.length() > 0 ? " (" + equipCode + ")" : "");
						} else {
							item.equipment = equipCode;
						}
					}
				}

				String idMeasurePoint = DBUtils.getString(tableCursor, measurePointIdIndex);
				if(idMeasurePoint != null && idMeasurePoint.length() > 0) {

					MeasurePoint mpSel = MeasurePointDAO.getMeasurePoint(activity.dbReadable, idMeasurePoint);

					if(mpSel != null) {

						String mpCode = mpSel.code;
						String mpDesc = mpSel.description;

						if(mpDesc != null && mpDesc.length() > 0) {
							// Same description/code formatting as for equipment, applied to the
							// measure point.
							item.measurePoint = mpDesc + (mpCode != null && mpCode.length() > 0 ? " (" + mpCode + ")" : "");
						} else {
							item.measurePoint = mpCode;
						}
					}
				}

				tableResult[i] = item;

			}

		}

		tableCursor.close();

		return tableResult;
	}
	
	/**
	 * Holds one row's subviews and is stored as the row view's tag in createProcessView.
	 */
	public static class TaskProcessViewHolder {

		public TextView processTitle; // titre du process
		public TextView equipment; // matériel associé au process
		/**
		 * Shows item.value, the measure or evaluation text, and is hidden when that is null.
		 */
		public TextView typeValue;
		public TextView measurePoint; // Point de mesure associé au process
		public ImageView deleteIcon;
		public String id;
		public TextView realisedDate; // Date de réalisation
		public CheckBox actionIcon; // check de réalisation
		public ImageView separatorIcon; // separator de label

		public TextView conflict; // message de conflit

	}

	/**
	 * Contains data for displaying a task's process in a view
	 */
	public static class TaskProcessItem {

		public String processTitle; // titre du process
		public String equipment; // matériel associé au process (peut être vide)
		public boolean mandatory; // process mandatory or not
		/**
		 * Measure or evaluation text built in fetchProcessItems. It is null when neither applies.
		 */
		public String value;
		public String measurePoint; // Point de mesure associé au process (peut être vide)
		public String operationType;
		public String id;
		public String realisedDate; // Date de réalisation
		public boolean realised; // check of realisation
		/**
		 * Either "(CODE)" or "". It is never null once fetchProcessItems has filled the item.
		 */
		public String code;
	}
}

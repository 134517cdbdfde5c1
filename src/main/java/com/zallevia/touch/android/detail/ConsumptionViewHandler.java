/*
 * Lists the consumptions recorded on a task and, when this is allowed, opens a screen to add one.
 * createView builds the container through the parent class and creates a ConsumptionListAdapter
 * bound to the task. It must run before updateViewFromEntity, which uses that adapter.
 * updateViewFromEntity gives the adapter the current task, decides whether the add button is
 * shown, and rebuilds one child view per consumption item. updateViewWithConflict finds the child
 * whose view-holder id matches the conflict and marks it.
 */
package com.zallevia.touch.android.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.ConsumptionTaskActivity;
import com.zallevia.touch.android.dao.ConflictDAO;
import com.zallevia.touch.android.utils.PictoUtils;
import com.zallevia.touch.android.utils.adapter.ConsumptionListAdapter;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.SearchType;
import com.zallevia.touch.dto.TaskDTOField;

import java.util.HashMap;

public class ConsumptionViewHandler extends ListViewHandler {
	public ConsumptionListAdapter adapter;
	
	public ConsumptionViewHandler(CustomDetail pCustomDetail) {
		super(pCustomDetail);
	}

	@Override
	public View createView(CARLDTO dto) {
		View view = super.createView(dto);;
		// The DTO is cast to Task, so this handler serves only task details.
		adapter = new ConsumptionListAdapter((Task)dto, activity, editLayout, this);
		addButton.setText(Prefs.label(R.string.add_consumption));
		return view;
	}

	@Override
	public void updateViewFromEntity(final CARLDTO dto) {
		super.updateViewFromEntity(dto);
		final Task task = (Task) dto;
		adapter.updateEntity(task);
		if (addButton != null) {
			// on retourne sur le layout parent (view)
			View parent = (View) addButton.getParent();
			parent.setFocusable(true);
			// Adding requires all four conditions: an editable field, an editable entity list in
			// the fragment, a task status of "paused" or "started", and the consumption preference
			// turned on. For example, a started task with the preference off hides the button.
			if (editable 
					&& fragment.isEntityListEditable() 
					&& ("paused".equals(task.status) || "started".equals(task.status))
					&& Prefs.taskConsumptionAllowed()) {
				addButonView.setVisibility(View.VISIBLE);
				addButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Any conflict recorded on the task changes the icon level sent to the
						// next screen.
						boolean conflict = !ConflictDAO.findEntityConflicts(
								activity.dbReadable, 
								task.id, 
								EntityType.TASK)
							.isEmpty();
						Intent addConsumptionIntent = new Intent(activity, ConsumptionTaskActivity.class);
						Bundle extras = new Bundle();
						extras.putInt("iconId", R.drawable.task_origin_state_icon);
						extras.putInt("iconLevel", 
								PictoUtils.iconLevelFromOriginState(task.origin, task.status, conflict));
						extras.putString("title", task.description);
						// For a task code "T-01", the subtitle is "(T-01)".
						extras.putString("subtitle", "(" + task.code + ")");
						extras.putString("provenance", SearchType.TASK.getValue());
						extras.putString("searchResultId", task.id);
						extras.putString("searchResultCode", task.code);
						extras.putString("searchResultDescription", task.description);
						// ajouter certains champs de la tâche en contexte
						// item, material
						HashMap<String, String> map = new HashMap<String, String>();
						if (task.item != null) {
							map.put(TaskDTOField.item.name(), task.item.code);
						}
						if (task.material != null) {
							map.put(TaskDTOField.material.name(), task.material.code);
						}
						extras.putSerializable("searchContext", map);
						addConsumptionIntent.putExtras(extras);
						// Request code 1 is started from the activity rather than the fragment, so
						// the activity receives the result.
						activity.startActivityForResult(addConsumptionIntent, 1);
					}
				});
			} else {
				addButonView.setVisibility(View.GONE);
			}
		}
		if (attributeView != null) {
			// Clearing first keeps rows from being duplicated when this runs more than once.
			attributeView.removeAllViews();
			ConsumptionListAdapter.ConsumptionItem[] items = adapter.fetchConsumptionItems();
			for (ConsumptionListAdapter.ConsumptionItem item : items) {
				attributeView.addView(adapter.createConsumptionView(item, fragment));
			}
		}
	}

	@Override
	public void updateViewWithConflict(Conflict conflict) {
		for (int i = 0; i < attributeView.getChildCount(); i++) {
			View view = attributeView.getChildAt(i);
			ConsumptionListAdapter.ConsumptionViewHolder holder = (ConsumptionListAdapter.ConsumptionViewHolder)view.getTag();
			// Only the first child whose holder id equals the conflict's attributeId is marked;
			// children without a holder or id are skipped.
			if (holder != null && holder.id != null && holder.id.equals(conflict.attributeId)) {
				TextView conflictMessageView = (TextView) view.findViewById(R.id.entity_conflict_message);
				conflictMessageView.setText(conflict.reason);
				conflictMessageView.setVisibility(View.VISIBLE);
				View essentialView = view.findViewById(R.id.consumption_layout);
				// The padding is saved before setBackgroundResource and restored after it, because
				// setting a background drawable can replace the view's padding with the drawable's
				// own.
				int paddingBottom = essentialView.getPaddingBottom();
				int paddingTop = essentialView.getPaddingTop();
				int paddingRight = essentialView.getPaddingRight();
				int paddingLeft = essentialView.getPaddingLeft();
				essentialView.setBackgroundResource(R.drawable.bg_item_entity_detail_conflict);
				essentialView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				break;
			}
		}
	}

	@Override
	public boolean requestFocus() {
		// Returns false when no list container was built.
		return attributeView != null ? attributeView.requestFocus() : false;
	}
}

/*
 * Lists the time entries (occupations) of a task in its detail screen and keeps them in step with
 * the local database. createView builds the adapter and remembers the entity. updateViewFromTask
 * then fills the rows either from the database or from a list given by the caller, and caches them
 * in a working list in which removed rows are only flagged. The add button opens
 * TimeSheetLineListActivity prefilled with a start date and a duration. Per-row edits write
 * through insertUpdateOccupation and deleteOccupation, each of which also records a matching
 * action, and updateEntityFromView merges the working list into the task before clearing it.
 */
package com.zallevia.touch.android.detail;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.EditTaskDetailFragment;
import com.zallevia.touch.android.activity.TimeSheetLineListActivity;
import com.zallevia.touch.android.dao.OccupationDAO;
import com.zallevia.touch.android.utils.DateUtils;
import com.zallevia.touch.android.utils.adapter.OccupationListAdapter;
import com.zallevia.touch.android.utils.adapter.OccupationListAdapter.OccupationItem;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.Occupation;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.domain.action.ActionAddOccupation;
import com.zallevia.touch.domain.action.ActionDeleteOccupation;
import com.zallevia.touch.domain.action.ActionUpdateOccupation;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.ConfigurationDTO;
import com.zallevia.touch.dto.TaskDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OccupationViewHandler extends ListViewHandler {

    public int selectedIndexForEdit;
    /**
     * Working copy of the displayed items, including those flagged to_delete; null means nothing
     * has been loaded yet or the items were already pushed to the task.
     */
    private List<OccupationItem> occupations = null;
    private OccupationListAdapter occupationAdapter;
    /**
     * Entity passed to createView; insertUpdateOccupation takes the task id from it.
     */
    private CARLDTO entity;

    public OccupationViewHandler(CustomDetail customDetail) {
        super(customDetail);
    }

    @Override
    public View createView(final CARLDTO entity) {
        View view = super.createView(entity);
        occupationAdapter = new OccupationListAdapter(entity, activity, editLayout, this);
        this.entity = entity;
        addButton.setText(Prefs.label(R.string.add_occupation));
        // Drops items cached for a previously built view so the next update does not reuse them.
        occupations = null;
        return view;
    }

    public void updateViewFromTask(final Task task, boolean fromDb, List<OccupationItem> occupationList,
                                   final boolean isTaskChangedMode) {

        super.updateViewFromEntity(task);

        occupationAdapter.updateEntity(task);

        // With no database reload and no caller list, the cached working list is shown again.
        if( !fromDb && occupationList == null) {
            occupationList = occupations;
        }

        boolean occupationAddAccessible = false;
        // Adding is offered only when the occupation mode is not AUTO and the task is started or
        // paused; any other status hides the button row.
        if(!ConfigurationDTO.TaskOccupationMode.AUTO.name().equals(Prefs.taskOccupationMode())) {
            if("started".equals(task.status) || "paused".equals(task.status)) {
                occupationAddAccessible = true;
            }
        }

        if(occupationAddAccessible) {

             if(addButton != null) {
                 ((View) addButton.getParent()).setFocusable(true);
                 // First item of the given list, captured now so the click uses the values current
                 // at refresh time.
                 final OccupationListAdapter.OccupationItem item;
                 if (occupationList != null && !occupationList.isEmpty()) {
                     item = occupationList.iterator().next();
                 } else {
                     item = null;
                 }

                 addButton.setOnClickListener(new View.OnClickListener() {

                      @Override
                      public void onClick(View v) {
                          ((View) v.getParent()).requestFocusFromTouch();

                          Intent intent = new Intent(fragment.getActivity(), TimeSheetLineListActivity.class);

                          Long startDate;
                          Double duration;



                          // In task-changed mode the prefill comes from the first listed
                          // occupation if there is one, otherwise from the running task.
                          if (isTaskChangedMode) {
                            if(item != null) {
                                startDate = item.occupationDateToStore;
                                duration = item.durationDecimalHour;
                            }
                            else {
                                // The start prefers the restart date over the start date, and the
                                // duration is the time since that same date, floored at one
                                // minute. E.g. a task started 90 minutes ago and never restarted
                                // gives 90 minutes in decimal hours, while one started 20 seconds
                                // ago, or one with neither date, still gets one minute.
                                startDate = DateUtils.firstNotNullOrCurrentTime(task.restartDate, task.startDate);
                                long durationInMilliseconds = 0;
                                if(task.restartDate != null) {
                                    durationInMilliseconds = System.currentTimeMillis() - task.restartDate;
                                }
                                else if(task.startDate != null) {
                                    durationInMilliseconds = System.currentTimeMillis() - task.startDate;
                                }

                                Double durationInDecimalHour = DateUtils.
                                        millisecondsToDecimalHour(durationInMilliseconds);
                                duration = Math.max(durationInDecimalHour.doubleValue(),
                                                    DateUtils.ONE_MINUTE_IN_DECIMAL_HOUR.doubleValue());
                            }
                          }else {
                            // Outside that mode the new entry starts now and lasts one minute.
                            startDate = System.currentTimeMillis();
                            duration = DateUtils.ONE_MINUTE_IN_DECIMAL_HOUR;
                          }

                          intent.putExtra("occupationDateFromDate", startDate);
                          intent.putExtra("occupationDateFromDuration", duration);

                          intent.putExtra("task", task);
                          // The result returns to the fragment under
                          // TimeSheetLineListActivity.REQUEST_CODE.
                          fragment.startActivityForResult(intent,
                                  TimeSheetLineListActivity.REQUEST_CODE);

                      }
                  });
             }
        }
        else {
            // When adding is not allowed, the button row is hidden and the list container is
            // disabled.
            addButonView.setVisibility(View.GONE);
            attributeView.setEnabled(false);
        }

        if (attributeView != null) {
            attributeView.removeAllViews();

            // A database load also hands the list to an EditTaskDetailFragment so that the
            // fragment tracks the same items.
            if (fromDb) {
                // alimente l'adapter et créé une liste parallèle d'objet pour gérer les occupations modifiées & supprimées
                occupations = occupationAdapter.fetchOccupationItems();
                if(fragment instanceof  EditTaskDetailFragment) {
                    ((EditTaskDetailFragment) fragment).initOccupationItemList(occupations);
                }
            } else if (occupationList != null) {
                // Copies the caller's list so that later changes to the working list leave it
                // untouched.
                occupations = new ArrayList<>(occupationList);
            }
            for (OccupationItem item : occupations) {
                // Rows flagged for deletion stay in the working list for updateEntityFromView but
                // are not shown.
                if(!item.to_delete) {
                    attributeView.addView(occupationAdapter.createOccupationView(item, isTaskChangedMode));
                }
            }
        }
    }

    @Override
    public void updateViewWithConflict(Conflict conflict) {
        // Marks only the first row whose holder id equals the conflict's attribute id; rows
        // without a holder or id are skipped.
        for (int i = 0; i < attributeView.getChildCount(); i++) {
            View processView = attributeView.getChildAt(i);
            OccupationListAdapter.OccupationViewHolder holder = (OccupationListAdapter.OccupationViewHolder) processView
                    .getTag();
            if (holder != null
                    && holder.id != null
                    && holder.id.equals(conflict.attributeId)) {
                TextView conflictRaisonView = (TextView) processView
                        .findViewById(R.id.entity_conflict_message);
                conflictRaisonView.setText(conflict.reason);
                conflictRaisonView.setVisibility(View.VISIBLE);

                View layoutProcess = processView.findViewById(R.id.layout_process);
                // Padding is read before the background change and reapplied after it, because
                // setting a background resource can replace the view's padding with the
                // drawable's.
                int paddingBottom = layoutProcess.getPaddingBottom();
                int paddingTop = layoutProcess.getPaddingTop();
                int paddingRight = layoutProcess.getPaddingRight();
                int paddingLeft = layoutProcess.getPaddingLeft();
                layoutProcess
                        .setBackgroundResource(R.drawable.bg_item_entity_detail_conflict);
                layoutProcess.setPadding(paddingLeft, paddingTop, paddingRight,
                        paddingBottom);
                break;
            }
        }
    }

    @Override
    public boolean requestFocus() {
        return attributeView != null ? attributeView.requestFocus() : false;
    }

    public List<OccupationItem> getOccupations() {
        return occupations;
    }

    public void clearOccupations() {
        occupations = null;
    }

    @Override
    public void updateEntityFromView(CARLDTO entity) {
        TaskDTO task = (TaskDTO) entity;
        // Keyed by occupation id, so a pending item replaces or removes the database row with the
        // same id; the resulting order follows the HashMap, not the database.
        Map<String, Occupation> occupationsMerged = new HashMap<String, Occupation>();
        SQLiteDatabase db = DataBaseHelper.getReadableDatabase(activity);

        // Starts from what the database holds for this task.
        for (Occupation occupation : OccupationDAO.getOccupations(db, task.id)) {
            occupationsMerged.put(occupation.id, occupation);
        }

        if( getOccupations() != null) {
            for ( OccupationItem occupationItem : getOccupations() ) {
                Occupation occupation = createOccupationFromOccupationItem(occupationItem);
                // Each pending item is written to the database right away: flagged ones are
                // deleted, and the rest are inserted or updated.
                if( occupationItem.to_delete ) {
                    deleteOccupation(occupation);
                    occupationsMerged.remove(occupation.id);
                } else {
                    insertUpdateOccupation(occupation);
                    occupationsMerged.put(occupation.id, occupation);
                }
            }
        }

        task.occupations = new ArrayList<Occupation>(occupationsMerged.values());
        // Clears the working list once its changes are in the task.
        clearOccupations();
    }

    public OccupationItem createOccupationItemFromOccupation(Occupation occupation) {
        return occupationAdapter.convertOccupationToOccupationItem(occupation);
    }

    public Occupation createOccupationFromOccupationItem(OccupationItem occupationItem) {
        return occupationAdapter.convertOccupationItemToOccupation(occupationItem);
    }

    public void updateViewFromTaskAndSaveList(Task task, List<OccupationItem> occupationList,
                                              boolean isFullEditOccupation) {
        // A null list means a fresh load from the database; otherwise the given list is shown as
        // it is.
        updateViewFromTask(task, occupationList == null, occupationList, isFullEditOccupation);
    }

    public void updateOccupationWithComment(int itemIndex, String comment) {
        // Needs a loaded working list and an index inside it. Only the database row gets the new
        // comment, not the cached item.
        OccupationItem item = occupations.get(itemIndex);
        Occupation occupation = occupationAdapter.convertOccupationItemToOccupation(item);
        occupation.comment = comment;

        // do the db update
        insertUpdateOccupation(occupation);
    }

    public void updateOccupationWithDurationInfos(int itemIndex, Long occupationDate, Double duration,
                                                  String comment) {
        // Like updateOccupationWithComment, but also overwrites the date and duration, again only
        // in the written row.
        OccupationItem item = occupations.get(itemIndex);
        Occupation occupation = occupationAdapter.convertOccupationItemToOccupation(item);
        occupation.occupationDate = occupationDate;
        occupation.duration = duration;
        occupation.comment = comment;

        // do the db update
        insertUpdateOccupation(occupation);
    }

    public void insertUpdateOccupation(Occupation occupation) {
        // Ties the row to the task from createView and clears technician, hour type and process
        // link before writing.
        occupation.taskId = entity.id;
        occupation.technician = null;
        occupation.hourType = null;
        occupation.taskProcessId = null;

        SQLiteDatabase dbWrite = DataBaseHelper.getWritableDatabase(activity);
        // Decided before the write: a row with an id is recorded as an update, and one without an
        // id as an addition.
        boolean isUpdate = occupation.id != null;
        OccupationDAO.insertOrReplaceOccupation(dbWrite, occupation);
        if (isUpdate) {
            new ActionUpdateOccupation(occupation).record(dbWrite);
        } else {
            new ActionAddOccupation(occupation).record(dbWrite);
        }
    }

    public void deleteOccupation(Occupation occupation) {
        // Null is ignored; otherwise the row is removed by id and a delete action is recorded.
        if (occupation != null) {
            SQLiteDatabase dbWrite = DataBaseHelper.getWritableDatabase(activity);
            OccupationDAO.deleteItem(dbWrite, occupation.id);
            new ActionDeleteOccupation(occupation).record(dbWrite);
        }
    }
}

/*
 * Holds static helpers for detail screens that change a task, equipment, material, item or
 * location box. Most helpers follow one pattern: they first update the local SQLite store through
 * a DAO and then record a matching Action in the same database. Task transitions go through
 * TaskDAO.updateState, and some of them pass its returned timestamp into the action. Starting a
 * task first auto-pauses every task found in the "started" state. The location helpers read the
 * device position, store it, notify sync listeners and show a popup. The capture helpers launch
 * activities with request code RESULT_ADD_DOC. The charact, process and document helpers skip
 * recording an action in edit mode or when the document is flagged toDelete.
 */
package com.zallevia.touch.android.controller;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.GalleryPhotoActivity;
import com.zallevia.touch.android.activity.NativePhotoActivity;
import com.zallevia.touch.android.activity.NativeVideoActivity;
import com.zallevia.touch.android.activity.TextActivity;
import com.zallevia.touch.android.dao.DocumentDAO;
import com.zallevia.touch.android.dao.EntityCharactDAO;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.dao.LocationBoxDAO;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.dao.TaskDAO;
import com.zallevia.touch.android.dao.TaskProcessDAO;
import com.zallevia.touch.android.detail.DocumentViewHandler;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.AudioRecorder;
import com.zallevia.touch.android.utils.LocationUtils;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.domain.EntityCharact;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.LocationBox;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.domain.TaskProcess;
import com.zallevia.touch.domain.action.ActionAddCharact;
import com.zallevia.touch.domain.action.ActionAddEntityDocument;
import com.zallevia.touch.domain.action.ActionAddTaskProcess;
import com.zallevia.touch.domain.action.ActionChangeEquipmentCoordinates;
import com.zallevia.touch.domain.action.ActionChangeTaskCoordinates;
import com.zallevia.touch.domain.action.ActionCompleteTask;
import com.zallevia.touch.domain.action.ActionPauseTask;
import com.zallevia.touch.domain.action.ActionReadTask;
import com.zallevia.touch.domain.action.ActionRefuseTask;
import com.zallevia.touch.domain.action.ActionReinitSignature;
import com.zallevia.touch.domain.action.ActionStartTask;
import com.zallevia.touch.domain.action.ActionTakeTask;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.EntityType;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*

    This class contains all the functions used in each detail activity (tasks, equips, materials ...)
    to add new properties (coordinates, characteristics ...) to the specified entity.

*/

public class EntityDetailController {

    // Index used for starting activity result
    public static final int RESULT_ADD_DOC = 36;
    /**
     * This request code differs from RESULT_ADD_DOC, so a screen's onActivityResult can tell the
     * two results apart.
     */
    public static final int RESULT_OCCUPATION_COMMENT_UPDATE = 37;

    // State set for tasks which are started
    private static final Set<String> STARTED_TASKS_STATE = new HashSet<String>(Arrays.asList("started"));

    /**
     * Mark the task as read.
     *
     * @param db
     * @param task
     */
    public static void markTaskAsRead(SQLiteDatabase db, Task task) {
        // Only an unread task is updated, so calling this again does nothing and records no second
        // read action.
        if (!task.read) {
            TaskDAO.updateReadFlag(db, task, true);
            new ActionReadTask(task).record(db);
        }
    }

    /**
     * Accept the task.
     *
     * @param db
     * @param task
     */
    public static void takeTask(SQLiteDatabase db, Task task, Context context) {
        // The long returned by updateState becomes the action's state-change date, so the stored
        // state and the recorded action share one timestamp.
        long taskStateChangeActionDate = TaskDAO.updateState(db, task, "assigned", context);
        new ActionTakeTask(task, taskStateChangeActionDate).record(db);
    }

    /**
     * Decline the task.
     *
     * @param db
     * @param task
     */
    public static void refuseTask(SQLiteDatabase db, Task task, Context context) {
        long taskStateChangeActionDate = TaskDAO.updateState(db, task, "refused", context);
        new ActionRefuseTask(task, taskStateChangeActionDate).record(db);
    }

    /**
     * Start the task.
     *
     * @param db
     * @param task
     */
    public static void startTask(SQLiteDatabase db, Task task, Context context) {
        // The query filters only by state, so every task found in "started" is auto-paused with a
        // null reason. If the task being started is already in that state, it is paused and then
        // started again.
        List<Task> startedTasks = TaskDAO.findTasks(db, STARTED_TASKS_STATE);
        for (Task startedTask : startedTasks) {
            // Suspendre le démarrage actuel
            pauseTask(db, startedTask, context, null, true);
        }

        TaskDAO.updateState(db, task, "started", context);
        new ActionStartTask(task).record(db);
    }

    /**
     * Pause the task.
     *
     * @param db
     * @param task
     */
    public static void pauseTask(SQLiteDatabase db, Task task, Context context, String pauseReason, boolean autoPause) {
        // restartDate is read before updateState runs, so the pause action gets the value as it
        // was before this state change, together with the pause date returned by updateState.
        Long restartDate = task.restartDate;
        long pauseDate = TaskDAO.updateState(db, task, "paused", context);
        new ActionPauseTask(task, restartDate, pauseDate, pauseReason, autoPause).record(db);
    }

    /**
     * Complete the task.
     *
     * @param db
     * @param task
     */
    public static void completeTask(SQLiteDatabase db, Task task, Boolean materialRepair, Context context) {
        Long restartDate = task.restartDate;
        TaskDAO.updateState(db, task, "completed", context);
        // A null materialRepair means no repair answer was given, so the constructor without that
        // flag is used; true and false both go to the three-argument form.
        if(materialRepair == null) {
            new ActionCompleteTask(task, restartDate).record(db);
        }
        else {
            new ActionCompleteTask(task, restartDate, materialRepair).record(db);
        }
    }

    /**
     * Reset task signature.
     *
     * @param db
     * @param task
     */
    public static void resetTaskSignature(SQLiteDatabase db, Task task) {
        // The signature is cleared by task id before the reinit action is recorded.
        TaskDAO.resetSignature(db, task.id);
        new ActionReinitSignature(task).record(db);
    }


    /**
     * Take a location
     *
     * @param context
     * @param task
     * @param db
     */
    public static void takeLocation(Context context, Task task, SQLiteDatabase db) {
        // Any exception is only logged, so the user sees no popup, and the steps that ran before
        // the exception stay in effect.
        try {
            Location loc = LocationUtils.getCurrentLocation(context);
            // When LocationUtils returns no position, only the "unknown location" popup is shown
            // and nothing is stored or recorded.
            if (loc == null) {
                PopupUtils.displaySimplePopup(context, Prefs.label(R.string.msg_current_location_unknown));
            } else {
                // The order is: store the coordinates, tell sync listeners, record the action,
                // then confirm with a popup.
                TaskDAO.updateTaskCoordinates(db, task, loc.getLatitude(), loc.getLongitude());
                SyncService.notifyListeners();
                new ActionChangeTaskCoordinates(task).record(db);

                PopupUtils.displaySimplePopup(context, Prefs.label(R.string.msg_location_stored));
            }
        } catch (Exception ex) {
            Log.e("CARLTouch", ex.getMessage(), ex);
        }
    }

    /**
     * Take a location
     *
     * @param context
     * @param material
     * @param db
     */
    public static void takeLocation(Context context, Material material, SQLiteDatabase db) {
        // Same flow as the task version, except the action is tagged EntityType.MATERIAL.
        try {
            Location loc = LocationUtils.getCurrentLocation(context);
            if (loc == null) {
                PopupUtils.displaySimplePopup(context, Prefs.label(R.string.msg_current_location_unknown));
            } else {
                MaterialDAO.updateMaterialCoordinates(db, material, loc.getLatitude(), loc.getLongitude());
                SyncService.notifyListeners();
                new ActionChangeEquipmentCoordinates(material, EntityType.MATERIAL).record(db);
                PopupUtils.displaySimplePopup(context, Prefs.label(R.string.msg_location_stored));
            }
        } catch (Exception ex) {
            Log.e("CARLTouch", ex.getMessage(), ex);
        }
    }

    /**
     * Take a location
     *
     * @param context
     * @param locationBox
     * @param db
     */
    public static void takeLocation(Context context, LocationBox locationBox, SQLiteDatabase db) {
        // Same flow, with the action tagged EntityType.LOCATION_BOX.
        try {
            Location loc = LocationUtils.getCurrentLocation(context);
            if (loc == null) {
                PopupUtils.displaySimplePopup(context, Prefs.label(R.string.msg_current_location_unknown));
            } else {
                LocationBoxDAO.updateLocationBoxCoordinates(db, locationBox, loc.getLatitude(), loc.getLongitude());
                SyncService.notifyListeners();
                new ActionChangeEquipmentCoordinates(locationBox, EntityType.LOCATION_BOX).record(db);
                PopupUtils.displaySimplePopup(context, Prefs.label(R.string.msg_location_stored));
            }
        } catch (Exception ex) {
            Log.e("CARLTouch", ex.getMessage(), ex);
        }
    }

    /**
     * Take a location
     *
     * @param context
     * @param item
     * @param db
     */
    public static void takeLocation(Context context, Item item, SQLiteDatabase db) {
        // Same flow, with the action tagged EntityType.ITEM.
        try {
            Location loc = LocationUtils.getCurrentLocation(context);
            if (loc == null) {
                PopupUtils.displaySimplePopup(context, Prefs.label(R.string.msg_current_location_unknown));
            } else {
                ItemDAO.updateItemCoordinates(db, item, loc.getLatitude(), loc.getLongitude());
                SyncService.notifyListeners();
                new ActionChangeEquipmentCoordinates(item, EntityType.ITEM).record(db);
                PopupUtils.displaySimplePopup(context, Prefs.label(R.string.msg_location_stored));
            }
        } catch (Exception ex) {
            Log.e("CARLTouch", ex.getMessage(), ex);
        }
    }

    /**
     * Take a picture and attach it to the entity
     *
     * @param context
     * @param entity
     * @param editTask
     */
    public static void callPictureIntent(Fragment context, CARLDTO entity, boolean editTask, EntityType entityType) {
        // Whatever its type, the entity goes under the "task" extra key, and its type goes under
        // "entityType". The receiving activity's result returns to this fragment with
        // RESULT_ADD_DOC.
        Intent intent = new Intent(context.getActivity(), NativePhotoActivity.class);
        intent.putExtra("task", entity);
        intent.putExtra("editTask", editTask);
        intent.putExtra("entityType", entityType.value);
        context.startActivityForResult(intent, RESULT_ADD_DOC);
    }

    /**
     * Call text Intent to edit a note and attach it to the entity
     *
     * @param context
     * @param entity
     * @param editTask
     * @param entityType
     */
    public static void callNoteIntent(Fragment context, CARLDTO entity, boolean editTask, EntityType entityType) {
        // Uses the same extras and request code as the picture intent, but opens the text editor
        // activity.
        Intent intent = new Intent(context.getActivity(), TextActivity.class);
        intent.putExtra("task", entity);
        intent.putExtra("editTask", editTask);
        intent.putExtra("entityType", entityType.value);
        context.startActivityForResult(intent, RESULT_ADD_DOC);
    }

    /**
     * Create entityCharact and link it to entity
     *
     * @param db
     * @param editEntity
     * @param entityId
     * @param entityType
     * @param entityVersion null for an entity not yet saved (only a manual creation reads it)
     * @param charactId
     * @param value
     */
    public static void createEntityCharact(SQLiteDatabase db, boolean editEntity, String entityId, EntityType entityType, Long entityVersion, String charactId, boolean mandatory, String value) {
        // The new charact starts at version 0, and its toDelete flag mirrors editEntity.
        EntityCharact entityCh = new EntityCharact();

        entityCh.charactId = charactId;
        entityCh.entityId = entityId;
        entityCh.entityType = entityType;
        entityCh.mandatory = mandatory;
        entityCh.value = value;
        entityCh.version = 0L;
        entityCh.toDelete = editEntity;

        // insertOrReplace returns the row's idTouch. The action below reloads the stored charact
        // by that id, so it records the charact as it was saved.
        String idTouch = EntityCharactDAO.insertOrReplaceEntityCharact(db, entityCh);

        if(!editEntity) {
            // création manuelle par l'utilisateur
            new ActionAddCharact(entityId, entityType, entityVersion, EntityCharactDAO.getEntityCharactByIdTouch(db, idTouch)).record(db);
        }
    }

    /**
     * Convenience overload that creates an optional charact (mandatory false) with a null value.
     */
    public static void createEntityCharact(SQLiteDatabase db, boolean editEntity, String entityId, EntityType entityType, Long entityVersion, String charactId) {
        createEntityCharact(db, editEntity, entityId, entityType, entityVersion, charactId, false, null);
    }

    /**
     * Create TaskProcess and link it to task
     *
     * @param db
     * @param editTask
     * @param ownerTaskId
     * @param process
     * @param measurePointId
     * @param measurePointPreviousValue
     * @param measurePointUnit
     */
    public static void createTaskProcess(SQLiteDatabase db, boolean editTask, String ownerTaskId, com.zallevia.touch.domain.Process process, String measurePointId, Double measurePointPreviousValue, String measurePointUnit) {
        TaskProcess taskProcess = new TaskProcess();
        // The owning task is loaded only to build the action recorded at the end.
        Task task = TaskDAO.getTask(db, ownerTaskId);

        // The new process goes 10 past the highest existing order. For example, orders 10, 20 and
        // 30 give 40, and no processes give 10. Because the maximum starts at 0, the result is
        // never below 10.
        int maxOrdering = 0;
        List<TaskProcess> existingTaskProcesses = TaskProcessDAO.getTaskProcesses(db, ownerTaskId);
        for (TaskProcess existingTaskProcess : existingTaskProcesses) {
            maxOrdering = Math.max(maxOrdering, existingTaskProcess.order);
        }

        taskProcess.type = process.type;
        taskProcess.description = process.description;
        taskProcess.order = maxOrdering + 10;
        taskProcess.processId = process.id;
        taskProcess.processCode = process.code;
        taskProcess.unit = process.unit;
        taskProcess.measurePointId = measurePointId;
        taskProcess.previousValue = measurePointPreviousValue;

        // A measure-point unit, when given, replaces the unit copied from the process.
        if (measurePointUnit != null) {
            taskProcess.unit = measurePointUnit;
        }

        taskProcess.toDelete = editTask;

        // The process is always stored, but an action is recorded only outside edit mode; in edit
        // mode toDelete is set to true.
        TaskProcessDAO.insertOrReplaceTaskProcess(db, taskProcess, ownerTaskId);

        if(!editTask) {
            new ActionAddTaskProcess(task, taskProcess).record(db);
        }
    }

    /**
     * Call the native video Intent and attach it to the entity
     *
     * @param context
     * @param entity
     * @param editTask
     */
    public static void callVideoIntent(Fragment context, CARLDTO entity, boolean editTask, EntityType et) {
        // Unlike the picture and note intents, the type goes under the key "entity_type" here, so
        // the video activity must read that key.
        Intent intent = new Intent(context.getActivity(), NativeVideoActivity.class);
        intent.putExtra("task", entity);
        intent.putExtra("editTask", editTask);
        intent.putExtra("entity_type", et.value);
        context.startActivityForResult(intent, RESULT_ADD_DOC);
    }

    /**
     * Start audio recording
     *
     * @param context
     * @param entity
     * @param db
     * @param editTask
     */
    public static void takeAudio(final DocumentViewHandler documentViewHandler, final Context context, final CARLDTO entity, final SQLiteDatabase db, final boolean editTask, final EntityType entityType) {
        // The recorder writes to the new document's path, with the .3gp extension.
        final Document doc = new Document(".3gp", context, editTask);
        final AudioRecorder audio = new AudioRecorder(doc.path);
        try {
            // If starting fails with an IOException, it is logged and no popup appears, so nothing
            // is saved.
            audio.start(context);
            // Affiche une pop-up au demarrage
            PopupUtils.displayPopupWithOneListener(context, String.valueOf(Prefs.label(R.string.current_audio_register)), null, String.valueOf(Prefs.label(R.string.stop)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        audio.stop();
                        DocumentDAO.insertOrReplaceDocument(db, doc, entity.id, entityType);
                        // No add-document action is recorded for a document flagged toDelete, but
                        // its row is still stored above.
                        if(!doc.toDelete) {
                            new ActionAddEntityDocument(entity, doc, entityType).record(db);
                        }

                        documentViewHandler.updateViewFromEntity(entity);
                    } catch (IOException e) {
                        // If stopping fails, the document is not stored and the view is not
                        // refreshed.
                        Log.e("CARLTouch", e.getMessage(), e);
                    }
                }
            });

        } catch (IOException e) {
            Log.e("CARLTouch", e.getMessage(), e);
        }
    }

    /**
     * Call the Gallery Intent and attach it to the entity
     *
     * @param context
     * @param entity
     * @param editTask
     */
    public static void callGalleryIntent(Fragment context, CARLDTO entity, boolean editTask, EntityType et) {
        // The gallery activity gets the same extras as the video intent, with the type under the
        // key "entity_type".
        Intent intent = new Intent(context.getActivity(), GalleryPhotoActivity.class);
        intent.putExtra("task", entity);
        intent.putExtra("editTask", editTask);
        intent.putExtra("entity_type", et.value);
        context.startActivityForResult(intent, RESULT_ADD_DOC);
    }
}

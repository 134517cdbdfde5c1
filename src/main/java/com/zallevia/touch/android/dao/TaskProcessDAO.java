/*
 * Stores and reads the task processes of a task in a local SQLite database, as rows of taskProcess
 * linked to tasks through the task_process table (id_task, id_process). Reads join the two tables
 * and turn each cursor row into a TaskProcess through taskProcessFromCursor, ordered by the
 * ordering column. Writes build SQL text by concatenation, with strings passed through quote and
 * flags through bool. The to_delete flag links two calls: saveProcessesCreated clears it for one
 * task's rows, and deleteTaskProcessesToDelete removes every row that still has it set, together
 * with its links.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.Equipment;
import com.zallevia.touch.domain.Evaluation;
import com.zallevia.touch.domain.MeasurePoint;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.domain.TaskProcess;

import java.util.ArrayList;
import java.util.List;

import static com.zallevia.touch.android.utils.database.DBUtils.bool;
import static com.zallevia.touch.android.utils.database.DBUtils.getBoolean;
import static com.zallevia.touch.android.utils.database.DBUtils.getDouble;
import static com.zallevia.touch.android.utils.database.DBUtils.getInt;
import static com.zallevia.touch.android.utils.database.DBUtils.getLong;
import static com.zallevia.touch.android.utils.database.DBUtils.getString;
import static com.zallevia.touch.android.utils.database.DBUtils.objectId;
import static com.zallevia.touch.android.utils.database.DBUtils.quote;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

public class TaskProcessDAO {
    /**
     * Returns an open cursor that the caller must close. The columns are placed after select as
     * given, so they should name taskProcess columns through the alias t, because both tables are
     * in the from clause.
     */
    public static Cursor findTaskProcesses(SQLiteDatabase db, String[] columns, String idTaskTouch) {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.select(columns);
        String query = queryBuilder.toString() + " from taskProcess t , task_process tt " +
                " where tt.id_task = " + quote(idTaskTouch) + " and tt.id_process = t.id order by t.ordering asc";
        return db.rawQuery(query, null);
    }

    /**
     * Reads each field by column name, so the query may list its columns in any order, as the
     * queries below do. A flag read as null becomes false through TRUE.equals. Only the id fields
     * of equipment, measure point and evaluation are filled, never the objects themselves.
     */
    public static TaskProcess taskProcessFromCursor(Cursor c) {
        TaskProcess taskProcess = new TaskProcess();
        taskProcess.id = DBUtils.getString(c, c.getColumnIndex("id"));
        taskProcess.version = DBUtils.getLong(c, c.getColumnIndex("version"));
        taskProcess.description = getString(c, c.getColumnIndex("description"));
        taskProcess.mandatory = TRUE.equals(getBoolean(c, c.getColumnIndex("mandatory")));
        taskProcess.completed = TRUE.equals(getBoolean(c, c.getColumnIndex("completed")));
        taskProcess.toDelete = TRUE.equals(getBoolean(c, c.getColumnIndex("to_delete")));
        taskProcess.correction = TRUE.equals(getBoolean(c, c.getColumnIndex("correction")));
        taskProcess.completionDate = getLong(c, c.getColumnIndex("completion_date"));
        taskProcess.type = getString(c, c.getColumnIndex("type"));
        taskProcess.equipmentId = getString(c, c.getColumnIndex("equipment_id"));
        taskProcess.measurePointId = getString(c, c.getColumnIndex("measure_point_id"));
        taskProcess.evaluationId = getString(c, c.getColumnIndex("evaluation_id"));
        taskProcess.order = getInt(c, c.getColumnIndex("ordering"));
        taskProcess.value = getDouble(c, c.getColumnIndex("value"));
        taskProcess.previousValue = getDouble(c, c.getColumnIndex("previous_value"));
        taskProcess.unit = getString(c, c.getColumnIndex("unit"));
        taskProcess.processCode = getString(c, c.getColumnIndex("process_code"));
        taskProcess.processId = getString(c, c.getColumnIndex("process_id"));
        return taskProcess;
    }

    /**
     * Returns the processes linked to one task, sorted by ordering; the list is empty when the
     * task has none.
     */
    public static List<TaskProcess> getTaskProcesses(SQLiteDatabase db, String idTaskTouch) {
        String query = "select t.id,t.version,t.description,t.mandatory,t.completed,t.completion_date" +
                ",t.previous_value,t.value,t.equipment_id,t.measure_point_id,t.evaluation_id" +
                ",t.unit,t.type,t.ordering,t.process_code,t.process_id," +
                "t.to_delete,t.correction" +
                " from taskProcess t, task_process tt " +
                " where tt.id_task = " + quote(idTaskTouch) + " and tt.id_process = t.id order by t.ordering asc";
        Cursor c = db.rawQuery(query, null);
        int resultSize = c.getCount();
        List<TaskProcess> items = new ArrayList<>(resultSize);
        for (int i = 0; i < resultSize; i++) {
            c.moveToPosition(i);
            TaskProcess taskTech = taskProcessFromCursor(c);
            items.add(taskTech);
        }
        c.close();
        return items;
    }

    /**
     * Returns null when no row has this id.
     */
    public static TaskProcess getTaskProcess(SQLiteDatabase db, String taskProcessId) {
        TaskProcess retour = null;
        String query = "select t.id,t.version,t.description,t.mandatory,t.completed,t.completion_date" +
                ",t.previous_value,t.equipment_id,t.measure_point_id,t.evaluation_id,t.value,t.unit," +
                "t.type,t.process_code,t.process_id,t.ordering," +
                "t.to_delete,t.correction" +
                " from taskProcess t " +
                " where t.id = " + quote(taskProcessId) +
                " order by t.ordering asc";

        Cursor c = db.rawQuery(query, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            retour = taskProcessFromCursor(c);
        }
        c.close();
        return retour;
    }

    /**
     * Covers flagged rows of every task, not just one. Each row goes through deleteTaskProcess, so
     * its task_process links are removed along with it.
     */
    public static void deleteTaskProcessesToDelete(SQLiteDatabase db) {
        String query = "select t.id,t.version,t.description,t.mandatory,t.completed,t.completion_date" +
                ",t.previous_value,t.equipment_id,t.measure_point_id,t.evaluation_id,t.value,t.unit," +
                "t.type,t.process_code,t.to_delete,t.process_id,t.ordering,t.correction" +
                " from taskProcess t " +
                " where t.to_delete = " + bool(TRUE);

        Cursor c = db.rawQuery(query, null);
        int resultSize = c.getCount();
        for (int i = 0; i < resultSize; i++) {
            c.moveToPosition(i);
            TaskProcess taskProcess = taskProcessFromCursor(c);
            deleteTaskProcess(db, taskProcess.id);
        }
        c.close();
    }

    /**
     * Assigns a fresh id when the object has none and writes it back onto the object, so the
     * caller can read the id from the object or from the return value. An existing row with the
     * same id is fully replaced, so every column is rewritten from the object.
     */
    public static String insertOrReplaceTaskProcess(SQLiteDatabase db, TaskProcess taskProcess) {
        if (taskProcess.id == null) {
            taskProcess.id = IDGeneration.getNextId();
        }
        String query = "insert or replace into taskProcess (id,version,description,previous_value," +
                "value,unit,mandatory,completed,type,completion_date,process_code,process_id," +
                "ordering,equipment_id,measure_point_id,evaluation_id,to_delete,correction) values (" +
                quote(taskProcess.id) + "," + taskProcess.version + "," + quote(taskProcess.description) + "," + taskProcess.previousValue + "," +
                taskProcess.value + "," + quote(taskProcess.unit) + "," + bool(taskProcess.mandatory) + "," + bool(taskProcess.completed) + "," +
                quote(taskProcess.type) + "," + taskProcess.completionDate + "," + quote(taskProcess.processCode) + "," +
                quote(taskProcess.processId) + "," + taskProcess.order + "," + objectId(taskProcess.equipmentId, taskProcess.equipment) + "," +
                objectId(taskProcess.measurePointId, taskProcess.measurePoint) + "," + objectId(taskProcess.evaluationId, taskProcess.evaluation) + "," +
                bool(taskProcess.toDelete) + "," + bool(taskProcess.correction) + ")";
        db.execSQL(query);

        // Attached objects are saved after the process row, each through its own DAO. The casts
        // throw ClassCastException if a field holds another type. Objects built by
        // taskProcessFromCursor have no attached objects, so rewriting them skips these saves.
        Equipment equipment = (Equipment) taskProcess.equipment;
        if (equipment != null)
            EquipmentDAO.insertOrReplaceEquipment(db, equipment);

        MeasurePoint measurePoint = (MeasurePoint) taskProcess.measurePoint;
        if (measurePoint != null)
            MeasurePointDAO.insertOrReplaceMeasurePoint(db, measurePoint);

        Evaluation evaluation = (Evaluation) taskProcess.evaluation;
        if (evaluation != null)
            EvaluationDAO.insertOrReplace(db, evaluation);

        return taskProcess.id;
    }

    /**
     * Link rows go first so that no task_process row is left pointing at a process id that no
     * longer exists.
     */
    public static void deleteTaskProcess(SQLiteDatabase db, String id) {
        String query = "delete from task_process where id_process = " + quote(id);
        db.execSQL(query);
        query = "delete from taskProcess where id = " + quote(id);
        db.execSQL(query);
    }

    /**
     * Selects only this task's rows that have to_delete set, which are the rows
     * saveProcessesCreated goes on to keep.
     */
    public static List<TaskProcess> getTaskProcessesToSave(SQLiteDatabase db, String taskId) {
        String query = "select t.id,t.version,t.description,t.mandatory,t.completed,t.completion_date" +
                ",t.previous_value,t.value,t.equipment_id,t.measure_point_id,t.evaluation_id" +
                ",t.unit,t.type,t.ordering,t.process_code,t.process_id," +
                "t.to_delete,t.correction" +
                " from taskProcess t, task_process tt " +
                " where tt.id_task = " + quote(taskId) + " and tt.id_process = t.id and t.to_delete = " + bool(TRUE);
        Cursor c = db.rawQuery(query, null);
        int resultSize = c.getCount();
        List<TaskProcess> items = new ArrayList<>(resultSize);
        for (int i = 0; i < resultSize; i++) {
            c.moveToPosition(i);
            TaskProcess taskTech = taskProcessFromCursor(c);
            items.add(taskTech);
        }
        c.close();
        return items;
    }

    /**
     * Each flagged row of the task has its flag cleared and is rewritten, so
     * deleteTaskProcessesToDelete will no longer remove it. The return value is the task's full
     * list read back afterwards, not only the rows that were changed.
     */
    public static List<TaskProcess> saveProcessesCreated(SQLiteDatabase db, Task task) {
        List<TaskProcess> processList = getTaskProcessesToSave(db, task.id);
        for (TaskProcess taskProcess : processList) {
            taskProcess.toDelete = FALSE;
            insertOrReplaceTaskProcess(db, taskProcess);

        }
        return TaskProcessDAO.getTaskProcesses(db, task.id);
    }

    /**
     * The process row is written first so its id exists, possibly newly generated, before the link
     * to the task is recorded.
     */
    public static void insertOrReplaceTaskProcess(SQLiteDatabase db, TaskProcess taskProcess, String taskId) {
        TaskProcessDAO.insertOrReplaceTaskProcess(db, taskProcess);
        TaskDAO.insertOrReplaceTaskProcessLink(db, taskId, taskProcess.id);
    }

    /**
     * A count query yields one row even when nothing matches, so the result is then 0. The count
     * includes only rows that are both mandatory and not completed.
     */
    public static int getUncompletedMandatoryTaskProcessesCount(SQLiteDatabase db, String idTask) {
        int nbuncompleted = 0;
        String query = "select count(t.id) from taskProcess t, task_process tt  where " +
                "tt.id_task = " + quote(idTask) + " and tt.id_process = t.id and t.mandatory == " + bool(TRUE) +
                " and t.completed == " + bool(FALSE);
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            nbuncompleted = cursor.getInt(0);
        }
        cursor.close();
        return nbuncompleted;
    }

    /**
     * Changes the object in memory as well as the row, so the caller's copy stays in step; the
     * completion date is the current time in milliseconds.
     */
    public static void updateCompletion(SQLiteDatabase db, TaskProcess process) {
        process.completed = true;
        process.completionDate = System.currentTimeMillis();
        String query = "update taskProcess set completed = " + bool(process.completed) + ", completion_date = " + process.completionDate + " where "
                + "id = " + quote(process.id);
        db.execSQL(query);
    }

    /**
     * Writes only the correction flag, taken from the object as it stands.
     */
    public static void updateCorrection(SQLiteDatabase db, TaskProcess process) {
        String query = "update taskProcess set correction = " + bool(process.correction) + " where "
                + "id = " + quote(process.id);
        db.execSQL(query);
    }

    /**
     * Writes the measure point id, the unit and the previous value together; the value, the
     * completion state and any attached MeasurePoint object are left as they are.
     */
    public static void updateMeasurePoint(SQLiteDatabase db, TaskProcess taskProcess) {
        String query = "update taskProcess set measure_point_id = " + quote(taskProcess.measurePointId) +
                ", unit = " + quote(taskProcess.unit) + ", previous_value = " + taskProcess.previousValue + " where "
                + "id = " + quote(taskProcess.id);
        db.execSQL(query);
    }

    /**
     * Recording a value also marks the process completed and stamps the completion date with the
     * current time, both in the object and in the row.
     */
    public static void updateValue(SQLiteDatabase db, TaskProcess taskProcess, Double value) {
        taskProcess.completionDate = System.currentTimeMillis();
        taskProcess.completed = true;
        taskProcess.value = value;
        String query = "update taskProcess set completion_date = " + taskProcess.completionDate + ", " +
                "completed = " + bool(TRUE) + ", value = " + value + " where id = " + quote(taskProcess.id);
        db.execSQL(query);
    }

    /**
     * The evaluation must not be null, because its id is read. Only evaluation_id is stored here;
     * the Evaluation row itself is not saved by this method.
     */
    public static void updateValue(SQLiteDatabase db, TaskProcess taskProcess, Evaluation evaluation) {
        taskProcess.completionDate = System.currentTimeMillis();
        taskProcess.completed = true;
        taskProcess.evaluation = evaluation;
        taskProcess.evaluationId = evaluation.id;
        String query = "update taskProcess set completion_date = " + taskProcess.completionDate + ", " +
                "completed = " + bool(TRUE) + ", evaluation_id = " + quote(taskProcess.evaluationId) + " where "
                + "id = " + quote(taskProcess.id);
        db.execSQL(query);
    }

}

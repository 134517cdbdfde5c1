/*
 * Defines the local SQLite schema for tasks and a task row object that stores itself through
 * TaskDAO. The string constants name the columns, and the create, index and drop statements build
 * two tables from them: the task table and a separate task_process link table. Insert and update
 * share one private path. It marks the task as server-known, writes it, and compares the
 * unread-task count before and after the write to decide whether to show a new-tasks notification.
 * Equality and hashing depend on the id alone.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.dao.TaskDAO;
import com.zallevia.touch.android.utils.NotificationUtils;
import com.zallevia.touch.dto.TaskDTO;

import java.util.List;

/**
 * Extends TaskDTO with the String ids of linked records and with local flags. The id, documents,
 * processes, consumptions and occupations fields used below are declared outside this class.
 * Through CARLObject, insert, update and delete each receive the open database and an Android
 * Context.
 */
public class Task extends TaskDTO implements CARLObject {

	/**
	 * Name of the task table; TABLE_TASK_PROCESS_NAME names the table that links task ids to
	 * process ids.
	 */
	public static final String TABLE_NAME = "task";
	public static final String TABLE_TASK_PROCESS_NAME = "task_process";
	public static final String DEFAULT_NEW_TASK_CODE = "CARLTOUCH";

	/**
	 * Column names of the task table; these constants feed both CREATE_TABLE_SQL and ALL_COLUMNS,
	 * so renaming one changes the SQL column name as well as the Java key.
	 */
	public static final String ID = "id";
	public static final String VERSION = "version";
	public static final String DESCRIPTION = "description";
	public static final String STATUS = "status";
	public static final String LOCATION_BOX_ID = "locationBoxId";
	public static final String MAIN_BOX_ID = "mainBoxId";
	public static final String MATERIAL_ID = "materialId";
	public static final String ITEM_ID = "itemId";
	public static final String FAMILY_ID = "familyId";
	public static final String REFER_MATERIAL_ID = "referMaterialId";
	public static final String WORK_PRIORITY = "workPriority";
	public static final String ORIGIN = "origin";
	public static final String CREATION_DATE = "creationDate";
	public static final String START_DATE = "startDate";
	public static final String TOTAL_TIME = "totalTime";
	public static final String COMPLETION_DATE = "completionDate";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String EXPECTED_TIME = "expectedTime";
	public static final String EQUIPMENT_BROKEN = "eqptBroken";
	public static final String EXCEPT_VIEW = "exceptView";
	public static final String RESTART_DATE = "restartDate";
	public static final String EXP_END = "expEnd";
	public static final String MAINT_STOP_TIME = "maintStopTime";
	public static final String CREATED_BY_ID = "createdById";
	public static final String SUPERVISOR_ID = "supervisorId";
	public static final String ASSIGNED_TO_ID = "assignedToId";
	public static final String EQUIPMENT_STOP = "eqptStop";
	public static final String ACTION_TYPE_ID = "actionTypeId";
	public static final String SYMPTOM_ID = "symptomId";
	public static final String FAILURE_CAUSE_ID = "failureCauseId";
	public static final String CURE_ID = "cureId";
	public static final String WORK_RECEPT = "workRecept";
	public static final String WORK_TYPE = "workType";
	public static final String VENDOR_ID = "vendorId";
	public static final String SITE_ID = "siteId";
	public static final String GUARANTEE_ID = "guaranteeId";
	public static final String OUT_OF_GUARANTEE = "outOfGuarantee";
	public static final String CONTRACT_PERIOD_ID = "contractPeriodId";
	public static final String AVAILABILITY = "availability";
	public static final String TASK_BEGIN ="taskBegin";
	public static final String TASK_END ="taskEnd";
	public static final String COST_CENTER_ID ="costCenterId";
	public static final String COMMENT ="comment";
	public static final String COMMENT_MR ="commentMR";
	public static final String CODE ="code";
	public static final String XTRA_TXT_01 ="xtraTxt01";
	public static final String XTRA_TXT_02 ="xtraTxt02";
	public static final String XTRA_TXT_03 ="xtraTxt03";
	public static final String XTRA_TXT_04 ="xtraTxt04";
	public static final String XTRA_TXT_05 ="xtraTxt05";
	public static final String XTRA_TXT_06 ="xtraTxt06";
	public static final String XTRA_TXT_07 ="xtraTxt07";
	public static final String XTRA_TXT_08 ="xtraTxt08";
	public static final String XTRA_TXT_09 ="xtraTxt09";
	public static final String XTRA_TXT_10 ="xtraTxt10";
	public static final String XTRA_NUM_01 ="xtraNum01";
	public static final String XTRA_NUM_02 ="xtraNum02";
	public static final String XTRA_NUM_03 ="xtraNum03";
	public static final String XTRA_BOOL_01 ="xtraBool01";
	public static final String XTRA_BOOL_02 ="xtraBool02";
	public static final String XTRA_BOOL_03 ="xtraBool03";
	public static final String XTRA_DATE_01 ="xtraDate01";
	public static final String XTRA_DATE_02 ="xtraDate02";
	public static final String XTRA_DATE_03 ="xtraDate03";
	public static final String READ ="read";
	public static final String CUSTOMER_ID ="customerId";
	public static final String WO_ESTIMATE_ID ="WOEstimateId";
	public static final String WO_FROM_ESTIMATE ="WOFromEstimate";
	public static final String PROVIDER_ID ="providerId";
	public static final String PROVIDER_SITE ="providerSite";
	public static final String PROVIDER_VERSION ="providerVersion";
	public static final String PROVIDER_WORKID ="providerWorkId";
	public static final String REPORT_DATE ="reportDate";
	public static final String WORK_INVOICE ="workInvoice";
	public static final String TECHNICAL_DOMAIN = "technicalDomain";
	public static final String SIGNATURE ="signature";
	public static final String SIGNATORY = "signatory";
	public static final String EMAIL = "email";
	/**
	 * The signature and asked-by column names use underscores, while most other columns here use
	 * camel case; queries must use the exact spelling.
	 */
	public static final String SIGNATURE_DATE = "signature_date";
	public static final String COMMENT_SIGN = "comment_sign";
	public static final String ASKED_BY = "asked_by";
	public static final String ASKED_BY_PHONE = "asked_by_phone";
	public static final String ISSUE_DATE = "issueDate";
	public static final String RETURN_DATE = "returnDate";
	public static final String DELAY = "delay";
	public static final String EVENT_DATE = "eventDate";
	public static final String UNCLOSE = "unClose";
	public static final String AMOUNT = "amount";
	public static final String WO_RESULT = "WOResult";
	public static final String CONTINUATION = "continuation";
	public static final String CONSEQUENCE = "consequence";
	public static final String WEATHER_CONDITIONS = "weatherConditions";
	public static final String SERVICE_NUMBER = "serviceNumber";
	public static final String LINE_NUMBER = "lineNumber";

	/**
	 * These three underscore-prefixed names are not created by CREATE_TABLE_SQL, so they are not
	 * columns of the task table itself.
	 */
	public static final String PRIMARY_SORT_ATTRIBUTE = "_sortcol1";
	
	public static final String CONFLICT_COUNT = "_conflictCount";
	public static final String BLOCK_NAME = "_blockName";
	
	

	/**
	 * Each name is the column name plus "_index", for example "itemId_index".
	 */
	public static final String INDEX_ITEM_ID_NAME = ITEM_ID + "_index";
	public static final String INDEX_LOCATIONBOX_ID_NAME = LOCATION_BOX_ID + "_index";
	public static final String INDEX_MATERIAL_ID_NAME = MATERIAL_ID + "_index";
	public static final String INDEX_REFER_MATERIAL_ID_NAME = REFER_MATERIAL_ID + "_index";

	/**
	 * Each statement indexes one foreign-key column. The index name joins table, column and
	 * suffix, so the item index is named task_itemId_index. IF NOT EXISTS lets these run again on
	 * an existing database without failing.
	 */
	public static final String CREATE_INDEX_FOREIGN_KEY_ON_ITEM = " CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_" + ITEM_ID + "_index ON " + TABLE_NAME + " ( " + ITEM_ID + " );";
	public static final String CREATE_INDEX_FOREIGN_KEY_ON_LOCATIONBOX = " CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_" + LOCATION_BOX_ID + "_index ON " + TABLE_NAME + " ( " + LOCATION_BOX_ID + " );";
	public static final String CREATE_INDEX_FOREIGN_KEY_ON_MATERIAL = " CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_" + MATERIAL_ID + "_index ON " + TABLE_NAME + " ( " + MATERIAL_ID + " );";
	public static final String CREATE_INDEX_FOREIGN_KEY_ON_REFERMATERIAL = " CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_" + REFER_MATERIAL_ID + "_index ON " + TABLE_NAME + " ( " + REFER_MATERIAL_ID + " );";
	
	
	/**
	 * Both drops use IF EXISTS, so they succeed on a fresh database where the tables were never
	 * created.
	 */
	public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

	public static final String DROP_TASK_PROCESS_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_TASK_PROCESS_NAME;

	/**
	 * Local bookkeeping columns; the matching serverKnown field is set to true by insertOrUpdate
	 * before every write.
	 */
	public static final String SERVER_KNOWN = "server_known";
	public static final String TO_DELETE = "to_delete";

	/**
	 * A link table with no other columns. The composite primary key allows each task and process
	 * pair only once, so inserting the same pair twice is a constraint violation. Plain CREATE
	 * TABLE fails if the table already exists, so DROP_TASK_PROCESS_TABLE_SQL must run first when
	 * rebuilding.
	 */
	public static final String CREATE_TASK_PROCESS_TABLE_SQL = "CREATE TABLE " + TABLE_TASK_PROCESS_NAME
			+ " (id_task TEXT NOT NULL, "
			+ "id_process TEXT NOT NULL, "
			+ "PRIMARY KEY (id_task, id_process)"
			+ ")";


	/**
	 * The id column is the only NOT NULL column and is the primary key. Date columns such as
	 * creationDate are INTEGER, and flags such as read, serverKnown and the xtraBool columns are
	 * INTEGER too, since SQLite has no boolean type. The four foreign keys point at the id_touch
	 * column of item, locationBox and material. SQLite checks them only when foreign key
	 * enforcement is turned on for the connection. This CREATE has no IF NOT EXISTS, so
	 * DROP_TABLE_SQL must run first when rebuilding.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (" 
			+ ID + " TEXT NOT NULL PRIMARY KEY, "
			+ VERSION + " INTEGER, "
			+ DESCRIPTION + " TEXT, "
			+ LOCATION_BOX_ID + " TEXT, "
			+ MAIN_BOX_ID + " TEXT, "
			+ MATERIAL_ID + " TEXT, "
			+ ITEM_ID + " TEXT, "
			+ FAMILY_ID + " TEXT, "
			+ REFER_MATERIAL_ID + " TEXT, "
			+ STATUS + " TEXT, " 
			+ WORK_PRIORITY + " TEXT, "
			+ ORIGIN +" TEXT, "
			+ CREATION_DATE +" INTEGER, "
			+ START_DATE +" INTEGER, "
			+ RESTART_DATE +" INTEGER, "
			+ TOTAL_TIME +" NUMBER, "//TODO correct type of total_time
			+ COMPLETION_DATE +" INTEGER, "
			+ EXP_END +" INTEGER, "
			+ LATITUDE +" NUMBER, "
			+ LONGITUDE +" NUMBER, "
			+ EXPECTED_TIME +" INTEGER, "
			+ MAINT_STOP_TIME +" INTEGER, "
			+ EQUIPMENT_BROKEN + " INTEGER, " 
			+ EXCEPT_VIEW +" INTEGER, "
			+ CREATED_BY_ID +" TEXT, "
			+ SUPERVISOR_ID +" TEXT, "
			+ ASSIGNED_TO_ID +" TEXT, "
			+ EQUIPMENT_STOP +" INTEGER, "
			+ ACTION_TYPE_ID +" TEXT, "
			+ SYMPTOM_ID +" TEXT, "
			+ FAILURE_CAUSE_ID +" TEXT, "
			+ CURE_ID +" TEXT, "
			+ WORK_RECEPT +" INTEGER, "
			+ WORK_TYPE +" TEXT, "
			+ VENDOR_ID +" TEXT, "
			+ SITE_ID +" TEXT, "
			+ GUARANTEE_ID +" TEXT, "
			+ OUT_OF_GUARANTEE +" INTEGER, "
			+ CONTRACT_PERIOD_ID +" TEXT, "
			+ AVAILABILITY +" INTEGER, "
			+ TASK_BEGIN +" INTEGER, "
			+ TASK_END +" INTEGER, "
			+ READ +" INTEGER, "
			+ COMMENT +" TEXT, "
			+ CODE +" TEXT, "
			+ COMMENT_MR +" TEXT, "
			+ COST_CENTER_ID +" TEXT, "
			+ XTRA_TXT_01 + " TEXT, "
			+ XTRA_TXT_02 + " TEXT, "
			+ XTRA_TXT_03 + " TEXT, "
			+ XTRA_TXT_04 + " TEXT, "
			+ XTRA_TXT_05 + " TEXT, "
			+ XTRA_TXT_06 + " TEXT, "
			+ XTRA_TXT_07 + " TEXT, "
			+ XTRA_TXT_08 + " TEXT, "
			+ XTRA_TXT_09 + " TEXT, "
			+ XTRA_TXT_10 +  " TEXT, "
			+ XTRA_NUM_01 + " NUMBER, "
			+ XTRA_NUM_02 + " NUMBER, "
			+ XTRA_NUM_03 + " NUMBER, "
			+ XTRA_BOOL_01 + " INTEGER, "
			+ XTRA_BOOL_02 + " INTEGER, "
			+ XTRA_BOOL_03 + " INTEGER, "
			+ XTRA_DATE_01 + " INTEGER, "
			+ XTRA_DATE_02 + " INTEGER, "
			+ XTRA_DATE_03 + " INTEGER, "
			+ TO_DELETE + " TEXT, "
			+ SERVER_KNOWN + " INTEGER, "
			+ CUSTOMER_ID + " TEXT, "
			+ WO_ESTIMATE_ID + " TEXT, "
			+ WO_FROM_ESTIMATE + " INTEGER, "
			+ PROVIDER_ID + " TEXT, "
			+ PROVIDER_SITE + " TEXT, "
			+ PROVIDER_VERSION + " TEXT, "
			+ PROVIDER_WORKID + " TEXT, "
			+ REPORT_DATE + " INTEGER, "
			+ WORK_INVOICE + " INTEGER, "
			+ ISSUE_DATE + " INTEGER, "
			+ RETURN_DATE + " INTEGER, "
			+ EVENT_DATE + " INTEGER, "
			+ WO_RESULT + " TEXT, "
			+ CONTINUATION + " TEXT, "
			+ CONSEQUENCE + " TEXT, "
			+ WEATHER_CONDITIONS + " TEXT, "
			+ SERVICE_NUMBER + " TEXT, "
			+ LINE_NUMBER + " TEXT, "
			+ DELAY + " NUMBER, "
			+ TECHNICAL_DOMAIN + " TEXT , "
			+ SIGNATURE  +" TEXT , "
			+ SIGNATURE_DATE + " INTEGER , "
			+ SIGNATORY + " TEXT , "
			+ EMAIL + " TEXT , "
			+ COMMENT_SIGN + " TEXT , "
			+ ASKED_BY + " TEXT , "
			+ ASKED_BY_PHONE + " TEXT , "
			+ UNCLOSE + " INTEGER, "
			+ AMOUNT + " INTEGER , "
			+ "FOREIGN KEY(" + ITEM_ID + ") REFERENCES item(id_touch), "
			+ " FOREIGN KEY(" + LOCATION_BOX_ID + ") REFERENCES locationBox(id_touch), "
			+ " FOREIGN KEY(" + MATERIAL_ID + ") REFERENCES material(id_touch), "
			+ " FOREIGN KEY(" + REFER_MATERIAL_ID + ") REFERENCES material(id_touch)"
			+ ")";

	/**
	 * Names the same columns as CREATE_TABLE_SQL but in a different order, so a position in this
	 * array does not match a position in the table definition. When adding a column, update both.
	 */
	public static final String[] ALL_COLUMNS ={
		ID,  VERSION,  DESCRIPTION,  STATUS,  LOCATION_BOX_ID,
		MAIN_BOX_ID,  MATERIAL_ID,  ITEM_ID,  FAMILY_ID,
		REFER_MATERIAL_ID,  WORK_PRIORITY,  ORIGIN, CREATION_DATE,
		START_DATE,  TOTAL_TIME,  COMPLETION_DATE,  LATITUDE,  LONGITUDE,
		EXPECTED_TIME,  EQUIPMENT_BROKEN,  EXCEPT_VIEW, RESTART_DATE,
		EXP_END,  MAINT_STOP_TIME,  CREATED_BY_ID,  SUPERVISOR_ID, 
		ASSIGNED_TO_ID,  EQUIPMENT_STOP,  ACTION_TYPE_ID,  SYMPTOM_ID, 
		FAILURE_CAUSE_ID,  CURE_ID,  WORK_RECEPT,  WORK_TYPE,  VENDOR_ID,
		SITE_ID,  GUARANTEE_ID,  OUT_OF_GUARANTEE,  CONTRACT_PERIOD_ID, 
		AVAILABILITY,  TASK_BEGIN,  TASK_END,  COST_CENTER_ID,  READ,
		COMMENT,  CODE,  COMMENT_MR,  XTRA_TXT_01,  XTRA_TXT_02, 
		XTRA_TXT_03,  XTRA_TXT_04,  XTRA_TXT_05,  XTRA_TXT_06,
		XTRA_TXT_07,  XTRA_TXT_08,  XTRA_TXT_09,  XTRA_TXT_10, 
		XTRA_NUM_01,  XTRA_NUM_02,  XTRA_NUM_03,  XTRA_BOOL_01, 
		XTRA_BOOL_02,  XTRA_BOOL_03,  XTRA_DATE_01,  XTRA_DATE_02,
		XTRA_DATE_03,  TO_DELETE,  SERVER_KNOWN, CUSTOMER_ID, 
		WO_ESTIMATE_ID,  WO_FROM_ESTIMATE,  PROVIDER_ID, 
		PROVIDER_SITE,  PROVIDER_VERSION,  PROVIDER_WORKID, 
		REPORT_DATE,  WORK_INVOICE,  TECHNICAL_DOMAIN,  SIGNATURE,  
		SIGNATORY,  EMAIL,  SIGNATURE_DATE,  COMMENT_SIGN,
		ASKED_BY,  ASKED_BY_PHONE,  AMOUNT,  ISSUE_DATE,
		RETURN_DATE,  EVENT_DATE,  DELAY,  WO_RESULT,
		CONTINUATION,  CONSEQUENCE,  WEATHER_CONDITIONS,  SERVICE_NUMBER,
		LINE_NUMBER,  UNCLOSE};


	/**
	 * Ids of linked records, held as plain Strings. TaskField gives generic get and set access to
	 * all of these id fields except assignedToId.
	 */
	public String locationBoxId;
	public String mainBoxId;
	public String materialId;
	public String itemId;
	public String familyId;
	public String referMaterialId;
	public String createdById;
	public String supervisorId;
	public String actionTypeId;
	public String symptomId;
	public String vendorId;
	public String cureId;
	public String guaranteeId;
	public String contractPeriodId;
	public String costCenterId;
	public String siteId;
	public String failureCauseId;
	public String assignedToId;
	/**
	 * Local flags; serverKnown is forced to true by insertOrUpdate, whatever value it held before.
	 */
	public boolean read;
	public boolean toDelete;
	public boolean serverKnown;

	public String customerId ;
	public String WOEstimateId;
	public String providerId ;

	/**
	 * Boxed, so a task with no restart date can hold null instead of 0.
	 */
	public Long restartDate;

	/**
	 * Each getter casts the inherited list without checking element types and returns that same
	 * list object. An element of the wrong type surfaces only when it is used.
	 */
	public List<Document> getDocuments() {
		return (List<Document>) documents;
	}

	public List<TaskProcess> getProcesses(){
		return (List<TaskProcess>)processes;
	}

	public List<Consumption> getConsumptions() {
		return (List<Consumption>) consumptions;
	}

	public List<Occupation> getOccupations() {
		return (List<Occupation>) occupations;
	}

	/**
	 * Insert and update both go through insertOrUpdate and so through TaskDAO.updateTask, for new
	 * tasks as well as existing ones.
	 */
	@Override
	public void insert(SQLiteDatabase sqLiteDatabase, Context context) {
		insertOrUpdate(sqLiteDatabase, context);
	}

	@Override
	public void update(SQLiteDatabase sqLiteDatabase, Context context) {
		insertOrUpdate(sqLiteDatabase, context);
	}

	/**
	 * Sets serverKnown before the write so the stored row carries it. Both unread counts use the
	 * same horizon and actor id from Prefs, so they are comparable. For example, 3 before and 4
	 * after shows a notification with 4; 3 and 3, or 3 and 2, show none. The notification receives
	 * the new total, not the difference.
	 */
	private void insertOrUpdate(SQLiteDatabase sqLiteDatabase, Context context) {
		serverKnown = true;
		int horizon = Prefs.horizon();
		String userId = Prefs.actorId();

		int oldUnreadTasks = TaskDAO.findUnreadTaskCount(sqLiteDatabase, horizon, userId);
		TaskDAO.updateTask(sqLiteDatabase, this);
		int newUnreadTasks = TaskDAO.findUnreadTaskCount(sqLiteDatabase, horizon, userId);

		boolean displayNotification = (newUnreadTasks - oldUnreadTasks) > 0;
		if (displayNotification) {
			NotificationUtils.displayNewTasksNotification(context, newUnreadTasks);
		}
	}

	@Override
	public void delete(SQLiteDatabase sqLiteDatabase, Context context) {
		// Removes the row by id only; unlike insertOrUpdate, it neither recounts unread tasks nor
		// notifies.
		TaskDAO.deleteTask(sqLiteDatabase, id);

	}

	@Override
	public boolean equals(Object obj) {
		// Only objects of exactly the same class compare equal, so a subclass instance never
		// equals a Task. Two tasks with the same id are equal whatever their other fields hold.
		// The receiver's id is dereferenced, so it must be set before comparing.
		if (this == obj)
			return true;
		if (obj == null || obj.getClass() != this.getClass())
			return false;
		Task task = (Task) obj;
		return this.id.equals(task.id);
	}	

	@Override
	public int hashCode() {
		// Uses only id, matching equals: 31 * 7 + id.hashCode(), so a null id hashes to 217.
		final int prime = 31;
		int result = 7;
		return prime *  result + ((id == null) ? 0 : id.hashCode());
	}


}

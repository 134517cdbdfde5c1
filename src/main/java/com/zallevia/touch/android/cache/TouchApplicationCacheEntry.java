/*
 * Names each count the application caches and computes it on demand. Every constant overrides load
 * to query the SQLite database through a DAO, using the current user from Prefs, the horizon from
 * Prefs and state sets from TouchApplication. The EnumSet groups gather the counts of one entity
 * kind, and getCountEntry picks the total count for an EntityType. Results come back as Object, so
 * callers must cast them.
 */
package com.zallevia.touch.android.cache;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.dao.LocationBoxDAO;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.dao.PreparedInventoryDAO;
import com.zallevia.touch.android.dao.StockMovementDAO;
import com.zallevia.touch.android.dao.TaskDAO;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.dto.EntityType;

import java.util.EnumSet;
import java.util.Set;

public enum TouchApplicationCacheEntry {

	/**
	 * Passes the in-progress state set, the horizon, the user's id and five statuses to countTask;
	 * the (long) cast makes this entry box a Long.
	 */
	taskCount {
		public Object load(Context ctx, SQLiteDatabase db) {
			String[] statuts = {"assigned", "started", "paused", 
				"completed", "refused"};
			final Actor actor = Prefs.getUserActor(db);
			// With no stored user actor, resourceId is null and is passed to countTask as null.
			String resourceId = (actor == null) ? null : actor.id;
			Set<String> inProgressStatuses = TouchApplication.getInstance().getTaskInProgressStates();
			return (long)(TaskDAO.countTask(db, inProgressStatuses, Prefs.horizon(), null, null, null, false, resourceId,  statuts));
		}
	},
	
	taskInProgressCount {
		public Object load(Context ctx, SQLiteDatabase db) {
			// Same query as taskCount but limited to the first three of its statuses, and without
			// the cast the DAO's own return type is boxed.
			String[] statuts = {"assigned", "started", "paused"};
			final Actor actor = Prefs.getUserActor(db);
			String resourceId = (actor == null) ? null : actor.id;
			Set<String> inProgressStatuses = TouchApplication.getInstance().getTaskInProgressStates();
			return TaskDAO.countTask(db, inProgressStatuses, Prefs.horizon(), null, null, null, false, resourceId,  statuts);
		}
	},
	
	taskInConflictCount {
		public Object load(Context ctx, SQLiteDatabase db) {
			Set<String> inProgressStatuses = TouchApplication.getInstance().getTaskInProgressStates();
			// Only this task entry sets the conflict flag to true, and it passes neither a
			// resource id nor a status list.
			return TaskDAO.countTask(db, inProgressStatuses, Prefs.horizon(), null, null, null, true, null,  null);
			
		}
	},
	
	taskHistoricCount {
		public Object load(Context ctx, SQLiteDatabase db) {
			String[] statuts = {"completed"};
			final Actor actor = Prefs.getUserActor(db);
			String resourceId = (actor == null) ? null : actor.id;
			Set<String> historicStatuses = TouchApplication.getInstance().getTaskHistoricStates();
			return TaskDAO.countTask(db, historicStatuses, Prefs.horizon(), null, null, null, false, resourceId, statuts);
		}
	},
	
	materialCount {
		public Object load(Context ctx, SQLiteDatabase db) {
			// Same query as materialInProgressCount; only the (long) cast differs, so this one
			// boxes a Long.
			return (long)MaterialDAO.countMaterial(db, null, false);
		}
	},
	
	materialInProgressCount {
		public Object load(Context ctx, SQLiteDatabase db) {
			return MaterialDAO.countMaterial(db, null, false);
		}
	},
	
	materialInConflictCount {
		public Object load(Context ctx, SQLiteDatabase db) {
			return MaterialDAO.countMaterial(db, null, true);
		}
	},
	
	locationBoxCount {
		public Object load(Context ctx, SQLiteDatabase db) {
			// Same query as locationBoxInProgressCount, boxed as a Long by the cast.
			return (long)LocationBoxDAO.countLocationBox(db, null, false);
		}
	},

	locationBoxInProgressCount {
		public Object load(Context ctx, SQLiteDatabase db) {
			return LocationBoxDAO.countLocationBox(db, null, false);
		}
	},

	locationBoxInConflictCount {
		public Object load(Context ctx, SQLiteDatabase db) {
			return LocationBoxDAO.countLocationBox(db, null, true);
		}
	},

	stockMovementCount {
		public Object load(Context ctx, SQLiteDatabase db) {
			// Counts every row of the stockMovement table directly, with no flags; queryNumEntries
			// already returns a long.
			return DatabaseUtils.queryNumEntries(db, "stockMovement");
		}
	},

	stockMovementInProgressCount {
		public Object load(Context ctx, SQLiteDatabase db) {
			// The two flags are false and false here, true and false for the conflict entry, and
			// false and true for the historic one.
			return StockMovementDAO.countStockMovement(db, null, false, false);
		}
	},
	stockMovementInConflictCount {
		public Object load(Context ctx, SQLiteDatabase db) {
			return StockMovementDAO.countStockMovement(db, null, true, false);
		}
	},
	stockMovementHistoricCount {
		public Object load(Context ctx, SQLiteDatabase db) {
			return StockMovementDAO.countStockMovement(db, null, false, true);
		}
	},
	
	preparedInventoryCount {
		public Object load(Context ctx, SQLiteDatabase db) {
			// Shares preparedInventoryToDealCount with the in-progress entry; the cast turns its
			// int into a Long, while preparedInventoryInProgressCount boxes the same number as an
			// Integer.
			return (long)preparedInventoryToDealCount(ctx, db);
		}
	},

	preparedInventoryInProgressCount {
		public Object load(Context ctx, SQLiteDatabase db) {
			return preparedInventoryToDealCount(ctx, db);
		}
	},

	preparedInventoryInConflictCount {
		public Object load(Context ctx, SQLiteDatabase db) {
			Set<String> inProgressStatuts = TouchApplication.getInstance().getPreparedInventoryInProgressStates();
			// Passes the in-progress states with the conflict flag true and with no resource id or
			// status list.
			return PreparedInventoryDAO.countPreparedInventory(db, inProgressStatuts, Prefs.horizon(), null, true, null, null);
		}
	},

	preparedInventoryHistoricCount {
		public Object load(Context ctx, SQLiteDatabase db) {
			String[] statuts = {"completed"};
			final Actor actor = Prefs.getUserActor(db);
			String resourceId = (actor == null) ? null : actor.id;
			Set<String> historicStatuses = TouchApplication.getInstance().getPreparedInventoryHistoricStates();
			return PreparedInventoryDAO.countPreparedInventory(db, historicStatuses, Prefs.horizon(), null, false, resourceId, statuts);
		}
	}
	;

	/**
	 * Groups entries by entity kind: material and location box sets hold three entries, the task,
	 * stock and prepared inventory sets four.
	 */
	public static final EnumSet<TouchApplicationCacheEntry> MATERIAL_ENTRIES = EnumSet.of(materialCount, materialInProgressCount, materialInConflictCount);
	public static final EnumSet<TouchApplicationCacheEntry> LOCATIONBOX_ENTRIES = EnumSet.of(locationBoxCount, locationBoxInProgressCount, locationBoxInConflictCount);
	public static final EnumSet<TouchApplicationCacheEntry> TASK_ENTRIES = EnumSet.of(taskCount, taskInProgressCount, taskInConflictCount, taskHistoricCount);
	public static final EnumSet<TouchApplicationCacheEntry> STOCK_ENTRIES = EnumSet.of(stockMovementCount, stockMovementInProgressCount,
			stockMovementInConflictCount, stockMovementHistoricCount);
	public static final EnumSet<TouchApplicationCacheEntry> PREPARED_INVENTORY_ENTRIES = EnumSet.of(
			TouchApplicationCacheEntry.preparedInventoryCount, 
			TouchApplicationCacheEntry.preparedInventoryInProgressCount, 
			TouchApplicationCacheEntry.preparedInventoryInConflictCount, 
			TouchApplicationCacheEntry.preparedInventoryHistoricCount);
	
	/**
	 * Each constant computes its own value from db; callers receive the boxed number as an Object.
	 */
	public abstract Object load(Context ctx, SQLiteDatabase db);
	
	/**
	 * Passes the in-progress state set, the horizon, the conflict flag false and the user's id,
	 * with no status list; a missing actor gives a null resourceId.
	 */
	private static int preparedInventoryToDealCount(Context ctx, SQLiteDatabase db) {
			final Actor actor = Prefs.getUserActor(db);
			String resourceId = (actor == null) ? null : actor.id;
			Set<String> preparedInventoryInProgressStates = TouchApplication.getInstance().getPreparedInventoryInProgressStates();
			return PreparedInventoryDAO.countPreparedInventory(db, preparedInventoryInProgressStates, Prefs.horizon(), null, false, resourceId, null);
	}
	
	/**
	 * Maps an entity type to its total-count entry, for example LOCATION_BOX to locationBoxCount.
	 * Any other type throws IllegalArgumentException, and a null et throws NullPointerException at
	 * the switch.
	 */
	public static TouchApplicationCacheEntry getCountEntry(EntityType et)
	{
	    switch (et) {
	    case TASK:
		return taskCount;
	    case LOCATION_BOX:
		return locationBoxCount;
	    case MATERIAL:
		return materialCount;
	    case PREPAREDINVENTORY:
		return preparedInventoryCount;
	    case STOCKMOVEMENT:
		return stockMovementCount;
	    default:
		throw new IllegalArgumentException("Entity type : " + et + " not supported.");
	    }
	}
}

package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.ConsumptionDAO;
import com.zallevia.touch.dto.ConsumptionDTO;

/**
 * One consumption line of a task. The *Id fields hold the stored form of the item, warehouse,
 * location and material; toDelete marks a line not saved with its task yet.
 */
public class Consumption extends ConsumptionDTO implements CARLObject {

	/**
	 * The columns of the consumption table, in the order DataBaseHelper creates them.
	 */
	public static final String[] ALL_COLUMNS = { "id", "version", "taskId", "itemId", "warehouseId", "locationId",
			"materialId", "batchNum", "comment", "quantity", "reserveQuantity", "toDelete" };

	public String itemId;
	public String warehouseId;
	public String locationId;
	public String materialId;
	public Boolean toDelete;

	@Override
	public void insert(SQLiteDatabase db, Context context) {
		ConsumptionDAO.insertOrReplaceConsumption(db, this);
	}

	@Override
	public void update(SQLiteDatabase db, Context context) {
		ConsumptionDAO.insertOrReplaceConsumption(db, this);
	}

	@Override
	public void delete(SQLiteDatabase db, Context context) {
		ConsumptionDAO.deleteConsumption(db, id);
	}

}

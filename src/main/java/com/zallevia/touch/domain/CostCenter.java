/*
 * Routes the CARLObject insert, update and delete calls for a cost center to CostCenterDAO.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.CostCenterDAO;
import com.zallevia.touch.dto.CostCenterDTO;

/**
 * Cost center row, persisted through CostCenterDAO.
 */
public class CostCenter extends CostCenterDTO implements CARLObject {

	@Override
	public void insert(SQLiteDatabase db, Context context) {
		// Insert calls insert-or-replace, while update uses a separate DAO call.
		CostCenterDAO.insertOrReplaceCostCenter(db, this);
	}

	@Override
	public void update(SQLiteDatabase db, Context context) {
		CostCenterDAO.updateCostCenter(db, this);
	}

	@Override
	public void delete(SQLiteDatabase db, Context context) {
		// Delete passes only the id to CostCenterDAO.deleteItem.
		CostCenterDAO.deleteItem(db, id);
	}

}

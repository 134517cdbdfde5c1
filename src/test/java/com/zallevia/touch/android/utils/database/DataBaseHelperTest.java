/*
 * Writes a TaskProcess whose only data is an evaluation, reads the evaluation back by id and by
 * search, then checks that clearDatabase removes it, all on the writable database of the
 * Robolectric application.
 */
package com.zallevia.touch.android.utils.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.EvaluationDAO;
import com.zallevia.touch.android.dao.TaskProcessDAO;
import com.zallevia.touch.domain.Evaluation;
import com.zallevia.touch.domain.TaskProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

	@Test
	public void evaluationOfATaskProcessIsStoredListedAndCleared() {
		SQLiteDatabase db = DataBaseHelper.getWritableDatabase(RuntimeEnvironment.getApplication());
		Evaluation evaluation = new Evaluation();
		evaluation.id = "EV1";
		evaluation.code = "OK";
		evaluation.description = "Good";
		TaskProcess process = new TaskProcess();
		process.evaluation = evaluation;
		// Only the process is inserted; finding EV1 afterwards shows that its evaluation is stored
		// along with it.
		TaskProcessDAO.insertOrReplaceTaskProcess(db, process);

		assertEquals("Good", EvaluationDAO.getById(db, "EV1").description);
		// "goo" is not in EV1 or OK and matches Good only when case is ignored, so the search
		// finds text in the description regardless of case.
		assertEquals(1, EvaluationDAO.findEvaluations(db, "goo").size());
		DataBaseHelper.clearDatabase(db);
		assertNull(EvaluationDAO.getById(db, "EV1"));
	}
}

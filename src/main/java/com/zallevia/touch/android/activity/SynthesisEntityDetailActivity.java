/*
 * Shows one entity's detail in synthesis mode and handles the result of a measure point search.
 * When the intent extras contain extraEntityId, onCreate copies the id, type, block order and
 * context map into arguments for a fragment chosen by entityType. It marks these arguments as
 * synthesis and not as a creation, then puts the fragment into the container layout. Without that
 * key, no content view is set at all. Request 101 results store the chosen measure point on the
 * task process named in the returned search context and then replay the measure click.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.TaskProcessDAO;
import com.zallevia.touch.android.utils.TabletUtils;
import com.zallevia.touch.domain.TaskProcess;

import java.util.Map;

public class SynthesisEntityDetailActivity extends AbstractEntityDetailActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

		TabletUtils.setActivityAsPopupIfNeeded(this);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null && extras.containsKey("extraEntityId"))
        {
			AbstractEntityDetailFragment fragment = getFragment();
			Bundle args = new Bundle();
			args.putInt("extraBlockOrder", extras.getInt("extraBlockOrder"));
			args.putBoolean("extraEntityCreate", false);
			args.putString("extraEntityId", extras.getString("extraEntityId"));
			args.putString("extraEntityType", extras.getString("extraEntityType"));
			args.putBoolean("extraIsSynthesis", true);
			args.putSerializable("extraContextMap", extras.getSerializable("extraContextMap"));
			fragment.setArguments(args);
			setContentView(R.layout.entity_detail_fragment_container);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_container, fragment);
			transaction.commit();
		}
	}

	/**
	 * PATTERN and ITEM share the item fragment; any type outside the switch yields null.
	 */
	private AbstractEntityDetailFragment getFragment()
    {
		AbstractEntityDetailFragment fragment = null;
		switch (entityType)
        {
			case TASK:
				fragment = new VisuTaskDetailFragment();
				break;
			case MATERIAL:
				fragment = new VisuMaterialDetailFragment();
				break;
			case LOCATION_BOX:
				fragment = new VisuLocationBoxDetailFragment();
				break;
			case PATTERN:
			case ITEM:
				fragment = new VisuItemDetailFragment();
				break;
			case PREPAREDINVENTORY:
				fragment = new VisuPreparedInventoryDetailFragment();
				break;
			default:
				break;
		}
		return fragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
		{
			case 101:
				if (resultCode == Activity.RESULT_OK)
				{
					@SuppressWarnings("unchecked") final Map<String, String> resultSearchContext = (Map<String, String>) data.getSerializableExtra("searchContext");
					// A missing map or a missing taskProcessId shows an error toast, while a null
					// measurePointId is ignored without any message.
					if (resultSearchContext != null && resultSearchContext.containsKey("taskProcessId"))
					{
						final String processId = resultSearchContext.get("taskProcessId");
						TaskProcess process = TaskProcessDAO.getTaskProcess(dbReadable, processId);

						Bundle extras = data.getExtras();
						String measurePointId = extras.getString("searchResultId");
						if (measurePointId != null)
						{
							// Bundle.getDouble returns 0.0 when the key is absent, so a missing
							// previous value is stored as zero.
							Double measurePointPreviousValue = extras.getDouble("searchResultPreviousValue");
							String measurePointUnit = extras.getString("unit");

							process.measurePointId = measurePointId;
							process.previousValue = measurePointPreviousValue;
							process.unit = measurePointUnit;

							// The measure point is persisted before the view handler acts on the
							// updated process.
							TaskProcessDAO.updateMeasurePoint(dbWritable, process);

							processViewHandler.onClickMeasureProcess(process);
						}
					}
					else
					{
						Toast.makeText(this, Prefs.label(R.string.error_to_share_notification_title), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
		}
	}
}

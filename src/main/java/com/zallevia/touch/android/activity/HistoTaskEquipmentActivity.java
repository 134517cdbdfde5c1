/*
 * Shows the task history of one equipment by hosting a TasksListFragment set to the historic tab,
 * with a title built from the equipment code in the intent extras. Selecting an entry opens
 * VisuEntityDetailActivity with the extras of that selection, and the back image closes the
 * screen.
 */
package com.zallevia.touch.android.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.utils.LabelUtils;
import com.zallevia.touch.dto.EntityType;

public class HistoTaskEquipmentActivity extends CarlActivity implements AbstractEntityListFragment.OnEntitySelectedListener {

    public static final String EQPT_CODE_PARAMETER = "eqptCode";
    public static final String EQPT_TYPE_PARAMETER = "eqptType";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.histo_task_equipment);

		initListener();
		
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        final TasksListFragment tasksListFragment = (TasksListFragment) Fragment.instantiate(HistoTaskEquipmentActivity.this, TasksListFragment.class.getName());
        Bundle bundle = new Bundle();
        if(this.getIntent().getExtras() != null) {
        	// The intent's own extras bundle becomes the fragment arguments, so the equipment code
        	// and type reach the fragment. Without extras, an empty bundle is used and the title
        	// is left unset.
        	bundle = this.getIntent().getExtras();
            initTitle(bundle.getString(EQPT_CODE_PARAMETER));
        }
        
        // Added to the same bundle, so the fragment receives the equipment extras together with
        // the historic tab marker.
        bundle.putString("tab_type", "tab_historic");

        // Flags the TASK historic tab cache for refresh before the fragment is committed.
        TouchApplication.getInstance().setShouldRefreshEntityTabCache(EntityType.TASK, "tab_historic", true);

        tasksListFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.fragment_histo_eqpt_container, tasksListFragment);
        fragmentTransaction.commit();
	}

	private void initTitle(String codeEqpt) {
	      final TextView titleView = (TextView) findViewById(R.id.histo_title);
	      String labelBefore = Prefs.label(R.string.histo_eqpt_title);
	      // Fills the equipment code into the translated title label.
	      titleView.setText(LabelUtils.format(labelBefore, codeEqpt));
	}

	private void initListener() {
		final ImageView backImg = (ImageView) findViewById(R.id.back_histo_button);
		
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	@Override
	public void onEntitySelected(Bundle extras) {
		final Intent intent = new Intent(this, VisuEntityDetailActivity.class).putExtras(extras);
		startActivity(intent);
	}

	
}

package com.zallevia.touch.android.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.CarlTouchSimpleDialogFragment;
import com.zallevia.touch.android.utils.KeyboardUtils;
import com.zallevia.touch.android.utils.TabletUtils;
import com.zallevia.touch.android.utils.adapter.SearchBatchResultItem;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

/**
 * This activity displays a collected quantity form for prepared inventory.<br />
 * But with a different layout depending on context :<br />
 * <ul>
 * <li> creation form
 * <li> modification form
 * </ul>
 */
public class PreparedInventoryQuantityActivity extends CarlActivity
		implements ISimpleDialogListener {
	
	/****************************************************
	 * CONSTANTS
	 ***************************************************/
	/**
	 * Intent argument: Extra_boolean Set it in the intent to display a creation form
	 */
	public static final String EXTRA_CREATE_FROM = "CreateFrom";
	/**
	 * Intent argument: Extra_int requiered Position of item
	 */
	public static final String EXTRA_POSITION_ITEM = "PositionItem";
	/**
	 * Intent argument: Extra_SearchBatchResultItem requiered the inventory item
	 */
	public static final String EXTRA_SEARCH_BATCH_RESULT_ITEM = "SearchBatchResultItem";
	/**
	 * Intent argument: Extra_boolean optional Set it to true to enable chaining. Default false
	 */
	public static final String EXTRA_CAN_CHAIN = "CanChain";
	/**
	 * Intent argument: Extra_boolean optional Set it to true/false to launch the use case in chain mode. Default false
	 */
	public static final String EXTRA_CHAINED = "Chained";
	/**
	 * Intent argument: EXTRA_TITLE requiered the activity title
	 */
	public static final String EXTRA_TITLE = "Title";
	/**
	 * Intent argument: EXTRA_DEFAULT_ACTOR requiered the default actor code
	 */
	public static final String EXTRA_DEFAULT_ACTOR = "DefaultActor";
	/**
	 * Intent argument: EXTRA_DEFAULT_COMMENT optional set the default comment
	 */
	public static final String EXTRA_DEFAULT_COMMENT = "DefaultComment";
	/**
	 * Intent result: EXTRA_RESULT_PIL_ID requiered the id of {@link com.zallevia.touch.domain.PreparedInventoryLine}
	 */
	public static final String EXTRA_RESULT_PIL_ID = "PreparedInventoryLineId";
	/**
	 * Intent argument: EXTRA_PREPARED_INVENTORY_STATE requiered the prepared inventory state id {@link com.zallevia.touch.domain.PreparedInventoryState}
	 */
	public static final String EXTRA_PREPARED_INVENTORY_STATE = "PreparedInventoryState";
	/**
	 * Intent result: EXTRA_RESULT_BATCHNUM requiered the batch num
	 */
	public static final String EXTRA_RESULT_BATCHNUM = "BatchNum";
	/**
	 * Intent result: EXTRA_RESULT_PEREMPTION_DATE optional the peremption date
	 */
	public static final String EXTRA_RESULT_PEREMPTION_DATE = "PeremptionDate";
	/**
	 * Intent result: EXTRA_RESULT_MATERIAL_CODE requiered the material code
	 */
	public static final String EXTRA_RESULT_MATERIAL_CODE = "MaterialCode";
	/**
	 * Intent result: EXTRA_RESULT_COLLECTED_QUANTITY optional the collected quantity
	 */
	public static final String EXTRA_RESULT_COLLECTED_QUANTITY = "CollectedQuantity";
	/**
	 * Intent result: EXTRA_RESULT_ACTOR requiered the actor code
	 */
	public static final String EXTRA_RESULT_ACTOR = "Actor";
	/**
	 * Intent result: EXTRA_RESULT_COMMENT optional the comment
	 */
	public static final String EXTRA_RESULT_COMMENT = "Comment";
	
	/**
	 * Equals 1, the same value as ACTION_CANCEL (RESULT_FIRST_USER). onFragmentAction therefore
	 * handles both as a request to confirm cancelling.
	 */
	protected static final int EVENT_CANCEL = 1;
	
	/****************************************************
	 * ACTIONS
	 ***************************************************/
	public final static int ACTION_CANCEL = RESULT_FIRST_USER;
	/**
	 * Result code 2 returned to the caller on save.
	 */
	public final static int ACTION_SAVE = RESULT_FIRST_USER + 1;
	/**
	 * Result code 3. The caller tells a chained save from a plain one by this code.
	 */
	public final static int ACTION_CHAIN = RESULT_FIRST_USER + 2;
	
	/****************************************************
	 * ATTRIBUTES
	 ***************************************************/
	protected PreparedInventoryQuantityFragment fragment;
	
	/**
	 * Sent back unchanged in the result so the caller can find the edited row.
	 */
	protected int position;
	
	/**
	 * requiered the inventory item
	 */
	protected SearchBatchResultItem item;
	
	/**
	 * Replaced by the fragment's actor on save, so the last entry becomes the default.
	 */
	protected String defaultActorCode;
	
	private String defaultComment;
	
	protected boolean creationForm; 
	

	/**
	 * attribute "canChain": whether chaining is available in this use case.
	 */
	protected boolean canChain;
	
	private boolean chained;
	
	/****************************************************
	 * INITIAL CREATION
	 ***************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the activity a popup where TabletUtils decides one is needed, before any content
		// is set.
		TabletUtils.setActivityAsPopupIfNeeded(this);
		
		// retrieving input from the calling Intent
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Title, position, item, default actor and inventory state are required. If any is missing
		// the activity throws and does not start. The other extras default to false or null.
		if (extras == null || extras.get(EXTRA_TITLE) == null || extras.get(EXTRA_POSITION_ITEM) == null
				|| extras.get(EXTRA_SEARCH_BATCH_RESULT_ITEM) == null || extras.get(EXTRA_DEFAULT_ACTOR) == null
				|| extras.get(EXTRA_PREPARED_INVENTORY_STATE) == null)
		{
			throw new RuntimeException("Les arguments suivants doivent être passés\u00a0: " + EXTRA_TITLE +", " + EXTRA_POSITION_ITEM +", " + 
					EXTRA_SEARCH_BATCH_RESULT_ITEM +", " + EXTRA_DEFAULT_ACTOR +", " + EXTRA_PREPARED_INVENTORY_STATE );
		}
		else {
			getActionBar().setTitle(extras.getString(EXTRA_TITLE));
			// The key is known to be present, so the default of 0 is never used.
			position = extras.getInt(EXTRA_POSITION_ITEM);
			item = (SearchBatchResultItem) extras.getSerializable(EXTRA_SEARCH_BATCH_RESULT_ITEM);
			defaultActorCode = extras.getString(EXTRA_DEFAULT_ACTOR);
			defaultComment = extras.getString(EXTRA_DEFAULT_COMMENT);
			creationForm = extras.getBoolean(EXTRA_CREATE_FROM, false);
			canChain = extras.getBoolean(EXTRA_CAN_CHAIN, false);
			chained = extras.getBoolean(EXTRA_CHAINED, false);
		}
		
		setContentView(R.layout.entity_detail_fragment_container);

		// Add the fragment on initial activity setup
		fragment = new PreparedInventoryQuantityFragment();
		// The fragment receives the same extras bundle as the activity.
		fragment.setArguments(extras);
		// Runs on every onCreate, so a recreated activity gets a new fragment that replaces any
		// restored one.
		getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the popup window sizing after a configuration change delivered to this
		// activity.
		TabletUtils.updateWindowPopupIfNeeded(this, newConfig);
	}
	
	/****************************************************
	 * GETTEUR/SETTER
	 ***************************************************/

	public SearchBatchResultItem getItem()
	{
		return item;
	}
	
	public String getDefaultActorCode() {
		return defaultActorCode;
	}
	
	protected void setDefaultActorCode(String defaultActorCode) {
		this.defaultActorCode = defaultActorCode;
	}
	
	public String getDefaultComment() {
		return defaultComment;
	}
	
	public void setDefaultComment(String defaultComment) {
		this.defaultComment = defaultComment;
	}
	
	public boolean isCreationForm()
	{
		return creationForm;
	}
	
	public boolean isCanChain() {
		return canChain;
	}
	
	public boolean isChained() {
		return chained;
	}
	
	/****************************************************
	 * IHM
	 ***************************************************/
	
	@Override
	public void onBackPressed() {
		// Back does not finish the activity directly. It asks for confirmation first.
		onFragmentAction(EVENT_CANCEL);
	}
	
	public void onFragmentAction(int action) {
		switch (action) {
			case EVENT_CANCEL: {
				// A confirmation dialog. Only its positive button, through
				// onPositiveButtonClicked, cancels.
				CarlTouchSimpleDialogFragment.createBuilder(this, getFragmentManager())
						.setRequestCode(EVENT_CANCEL)
        				.setMessage(Prefs.label(R.string.msg_confirm_cancel_input))
						.setPositiveButtonText(Prefs.label(R.string.ok)).setNegativeButtonText(Prefs.label(R.string.cancel)).show();
				break;
			}
			case ACTION_SAVE:
			case ACTION_CHAIN: {
				KeyboardUtils.hideKeyboard(this);
				
				// Keeps the entered actor and comment as defaults for the next form.
				defaultActorCode = fragment.getActorCode();
				defaultComment = fragment.getComment();
				
				Intent resultIntent = new Intent();
				// item is non-null here, because onCreate refuses to start without it.
				resultIntent.putExtra(EXTRA_RESULT_PIL_ID, item.getPreparedInventoryLineId());
				resultIntent.putExtra(EXTRA_POSITION_ITEM, position);
				resultIntent.putExtra(EXTRA_CREATE_FROM, isCreationForm());
				
				resultIntent.putExtra(EXTRA_RESULT_BATCHNUM, fragment.getBatchNum());
				resultIntent.putExtra(EXTRA_RESULT_MATERIAL_CODE, fragment.getMaterialCode());
				resultIntent.putExtra(EXTRA_RESULT_PEREMPTION_DATE, fragment.getPeremptionDate());
				resultIntent.putExtra(EXTRA_RESULT_COLLECTED_QUANTITY, fragment.getCollectedQuantity());
				resultIntent.putExtra(EXTRA_RESULT_ACTOR, fragment.getActorCode());
				resultIntent.putExtra(EXTRA_RESULT_COMMENT, fragment.getComment());
				
				// The action itself (ACTION_SAVE or ACTION_CHAIN) becomes the result code.
				setResultAndFinish(action, resultIntent);
				break;
			}
			default:
				break;
        }
	}
	
	/****************************************************
	 * DIALOG : ISimpleDialogListener
	 ***************************************************/

	@Override
	public void onNegativeButtonClicked(int requestCode) { }

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if (requestCode == EVENT_CANCEL) {
			// Only the cancel confirmation is acted on. Other request codes are ignored.
			cancel();
		}
	}
	
	/****************************************************
	 * METHODES
	 ***************************************************/

	/**
	 * cancel the use case
	 */
	protected void cancel()
	{
		// Finishes with RESULT_CANCELED and no data intent.
		setResultAndFinish(RESULT_CANCELED);
	}

	protected void setResultAndFinish(int resultCode)
	{
		setResult(resultCode);
		finish();
	}

	protected void setResultAndFinish(int resultCode, Intent resultIntent)
	{
		setResult(resultCode, resultIntent);
		finish();
	}
}

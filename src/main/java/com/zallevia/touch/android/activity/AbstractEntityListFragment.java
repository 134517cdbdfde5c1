/*
 * A base list fragment that shows one entity type as a list grouped into blocks that can be
 * collapsed, and reports the chosen entity to its host activity. A reload runs updateCache. It
 * evicts the cache, settles the sort and location, and runs the subclass's grouping query, whose
 * rows become HeaderItems keyed by each block's start offset in the full result set. It also
 * stores per-block open or closed state in a map held by the application, so the state survives
 * the fragment being recreated. The nested adapter converts visible row positions to absolute
 * result positions by skipping the rows of closed blocks, and binds rows from the cache,
 * synchronously or through background tasks. Sync callbacks, pull-to-refresh, pinch gestures and
 * header taps all end up calling refreshTabs or notifyDataSetChanged on the UI thread.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.SortInfo;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.connection.ConnectionStatusListener;
import com.zallevia.touch.android.dao.CustomDetailDAO;
import com.zallevia.touch.android.service.InitDataStatusChangedListener;
import com.zallevia.touch.android.service.SyncDataChangedListener;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.DateUtils;
import com.zallevia.touch.android.utils.EntityLruCache;
import com.zallevia.touch.android.utils.LocationUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.android.view.FastScrollView;
import com.zallevia.touch.android.view.PullToRefreshListView;
import com.zallevia.touch.android.view.PullToRefreshScrollView;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.FieldType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply the grouping query, the cache, the adapter, the entity type and the sort
 * options. The host activity must implement OnEntitySelectedListener, which onAttach enforces.
 */
public abstract class AbstractEntityListFragment extends ListFragment implements ConnectionStatusListener, SyncDataChangedListener, InitDataStatusChangedListener {

	/**
	 * When the reloaded result set holds more than this many items, blocks with no remembered
	 * state start closed.
	 */
	private static final int LIST_SIZE_TO_COLLAPSE = 1000;
	/**
	 * Entity counts strictly above this switch row binding and cache reloads to background tasks;
	 * a count of exactly 10000 stays synchronous.
	 */
	private static final int ENTITY_COUNT_FOR_ASYNCHRONY = 10000;
	/**
	 * Minimum time in milliseconds a pull-to-refresh indicator stays shown. The end is posted
	 * after max(0, 500 - elapsed), so a refresh that took 120 ms ends 380 ms later.
	 */
	private static final int MINIMAL_DELAY_BEFORE_ENDING_REFRESH = 500;
	public static final String EXTRA_DISPLAYED_STATES = "states";
	/**
	 * Placed between the sort label and the raw value in block names for boolean sort fields.
	 */
	public static final String separtionLabel2 = " : ";
	public static final String separtionLabel3 = "   ";
	/**
	 * Sentinel compared by identity in getView. When it arrives as convertView, the position is
	 * taken as already absolute and a fresh row is inflated.
	 */
	public static final View fakeViewToForceMainPartFilled = new View(TouchApplication.getInstance());
	/**
	 * Lock shared by createLruCache, getCache and setCache, so a cache is not read or replaced
	 * while another is being built.
	 */
	private final Object monitor = new Object();

	/**
	 * Both handles are opened together in onViewCreated when either is null, and kept across view
	 * recreations.
	 */
	SQLiteDatabase dbWritable = null;
	SQLiteDatabase dbReadable = null;
	FastScrollView scrollView;
	private OnEntitySelectedListener entitySelectedListener;
	/**
	 * Refreshed from the "eqptCode" and "eqptType" arguments on every cache rebuild and passed to
	 * the grouping query.
	 */
	public String filterEqptCode;
	public String filterEqptType;

	/**
	 * Resolved in updateCache from sortInfos and selectedSortIndex, and possibly replaced when a
	 * proximity sort has no location.
	 */
	public String primarySortAttribute;
	/**
	 * Value list of the CustomDetail row for the primary sort attribute, or null when there is no
	 * such row.
	 */
	public String primarySortAttributeValueList;
	public String secondarySortAttribute;
	public boolean primarySortOrderDesc;
	public boolean secondarySortOrderDesc;
	/**
	 * The adapter notified after pinch gestures and header taps change which blocks are closed.
	 */
	AbstractEntityListAdapter listAdapter;
	/**
	 * Record states passed to the grouping query; setDisplayedStates replaces them, and they apply
	 * on the next rebuild.
	 */
	HashSet<String> states = new HashSet<String>();
	PullToRefreshScrollView emptyPTRScrollView = null;
	private Runnable emptyPTRScrollViewRunnable;
	LinearLayout searchInProgressLayout;
	/**
	 * Forwarded to both the grouping query and the cache parameters.
	 */
	boolean conflictFetch = false;
	private Runnable pullToRefreshListViewRunnable;
	private final Handler handler = new Handler();
	/**
	 * Loaded lazily from preferences on the first rebuild. updateCache indexes it at 0, at 1 and
	 * at selectedSortIndex, so it must be non-empty.
	 */
	public SortInfo[] sortInfos;

	protected CharSequence[] sortLabels;
	/**
	 * -1 means no explicit choice, and updateCache then uses sortInfos[0]. fillMainPart overwrites
	 * it from the cache each time a row is bound.
	 */
	public int selectedSortIndex = -1;

	/**
	 * Set once per view creation in onCreateView from the entity count.
	 */
	private boolean doDbAccessAsynchronously;
	Location currentLocation;
	public String searchKeyword;
	/**
	 * Only one reload task is kept. Starting a new one cancels the previous one, and onDetach and
	 * onStop cancel it too.
	 */
	private ReloadCacheAsyncTask reloadCacheAsyncTask;
	protected String tabType;
	/**
	 * A pending action. When set, onResume skips its own refresh, and the runnable posted in
	 * onViewCreated runs it once and then clears it.
	 */
	protected Runnable afterTabChanged;
	public boolean reinit = false;

	
	
	
	/**
	 * Reads the application's stale-cache flag for this entity type and tab type; pull-to-refresh
	 * and view setup reload only when it is set.
	 */
	boolean shouldRefresh() {
		return TouchApplication.getInstance().getShouldRefreshEntityTabCache(getEntityType(), tabType);
	}
	
	/*
	 * Cache accessor
	 */
	private SparseArray<HeaderItem> getHeaders() {
		// Headers map each block's absolute start offset to its HeaderItem. This needs a cache to
		// already exist for this entity type and tab.
		return getCache().blockHeaders;
	}
	
	/**
	 * Find the first opened block to make its detail appear in the right box.
	 * 
	 * @return
	 */
	public Integer findFirstOpenedBlock() {
		// SparseArray iterates keys in ascending order, so this gives the lowest start offset
		// among open blocks. With {0: closed, size 3} and {3: open, size 5} the result is 3; it is
		// null when there are no headers or every block is closed.
		Integer positionFirstBlockOpened = null;
		SparseArray<HeaderItem> headers = getHeaders();
		
		for (int i = 0; i < headers.size(); i++) {
			HeaderItem headerItem = headers.valueAt(i);
			if (!headerItem.closed) {
				positionFirstBlockOpened = headers.keyAt(i);
				break;
			}
		}
		
		return positionFirstBlockOpened;
	}
	
	/**
	 * Map from block name to closed flag, held by the application per entity type and tab, so
	 * states outlive this fragment.
	 */
	Map<String, Boolean> getPreviousHeaders() {
		return TouchApplication.getInstance().getEntityTabPreviousHeadersState(getEntityType(), tabType);
	}

	
	
	/**
	 * Methods
	 */

	protected boolean isInAClosedBlock(Integer position) {
		// Finds the block whose range key..key+size-1 contains the position; a block at key 10 of
		// size 4 covers 10 to 13. A position outside every block reports false.
		boolean isInAClosedBlock = false;
		SparseArray<HeaderItem> headers = getHeaders();
		for (int i = 0; i < headers.size(); i++) {
			if (position >= headers.keyAt(i) && position < headers.keyAt(i) + headers.valueAt(i).blockSize) {
				isInAClosedBlock = headers.valueAt(i).closed;
				break;
			}
		}
		return isInAClosedBlock;
	}

	protected void openCorrespondingDetail(String entityId, int position) {
		// No fragment subtype is sent to the listener.
		openCorrespondingDetail(entityId, position, null);
	}

	/**
	 * On phones the extras carry the surrounding ids and this entity's index among them, so the
	 * detail screen can page between neighbours. On tablets the list is only re-rendered, so the
	 * activated row follows the new selection and the position is not used.
	 */
	protected void openCorrespondingDetail(String entityId, int position, String fragmentSubType) {
		Bundle extras = new Bundle();
		if (!isTablet()) {
			boolean isInitDataLoading = TouchApplication.getInstance().isInitDataLoading(); 
			SparseArray<String> entityIds = getCache().getSurroundingIds(position, entityId, isInitDataLoading);
			int entityToDisplayPosition = -1;
			for (int i = 0; i < entityIds.size(); i++) {
				// The index sent is the entity's slot in the returned ids, not its list position.
				if (entityId.equals(entityIds.valueAt(i))) {
					entityToDisplayPosition = i;
					break;
				}
			}
			// When the entity is missing from the surrounding ids, counts and cache are rebuilt
			// and no detail is opened.
			if (entityToDisplayPosition == -1) {
				// Should not occur. Let's try to re-create the cache.
				TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache();
				refreshTabs(tabBehavior);
				return;
			}
			String[] entityIdsArray = new String[entityIds.size()];
			for (int i = 0; i < entityIds.size(); i++) {
				entityIdsArray[i] = entityIds.valueAt(i);
			}
			extras.putInt("entity", entityToDisplayPosition);
			extras.putStringArray("entity_list", entityIdsArray);
			// Paging between entities is disabled while initial data is still loading.
			extras.putBoolean("impossible_to_slide", isInitDataLoading);
		} else {
			getItemListAdapter().notifyDataSetChanged();
		}
		extras.putString("extraEntityType", getEntityType().getValue());
		extras.putString("extraEntityId", entityId);

		if (fragmentSubType != null)
			extras.putString("extraFragmentSubType", fragmentSubType);

		// Set in onAttach; the host receives the extras and decides how to show the detail.
		entitySelectedListener.onEntitySelected(extras);
	}

	
	
	/**
	 * The banner is hidden only when connected and not loading initial data. Otherwise it shows
	 * the loading label or the service's status label.
	 */
	public void updateConnectionStatusLabel() {
		TextView connectionStatusBanner = (TextView) getActivity().findViewById(R.id.entity_last_sync);
		if (SyncService.getConnectionStatus() == SyncService.STATUS_CONNECTED) {
			if (TouchApplication.getInstance().isInitDataLoading()) {
				connectionStatusBanner.setVisibility(View.VISIBLE);
				connectionStatusBanner.setText(Prefs.label(R.string.connect_status_loading_data));
			} else {
				connectionStatusBanner.setVisibility(View.GONE);
			}
		} else {
			connectionStatusBanner.setVisibility(View.VISIBLE);
			connectionStatusBanner.setText(SyncService.connectionStatusLabel(getActivity()));
		}
	}

	/**
	 * Sync service callback. It is checked before posting and again inside the runnable, because
	 * the fragment can be detached in between.
	 */
	@Override
	public void onConnectionStatusChanged(int newStatus) {
		if (isDetached() || (getActivity() == null))
			return;
		
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDetached() || (getActivity() == null)) 
					return;
				updateConnectionStatusLabel();
			}
		});
	}
	
	@Override
	public void onInitDataStatusChanged() {
		if (isDetached() || (getActivity() == null))
			return;
		
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDetached() || (getActivity() == null)) 
					return;
				updateConnectionStatusLabel();
			}
		});
	}

	/**
	 * Counts and cache are rebuilt on the UI thread only for data sets small enough for
	 * synchronous access.
	 */
	@Override
	public void onSyncDataChanged() {
		if (isDetached() || (getActivity() == null)) 
			return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDetached() || (getActivity() == null)) 
					return;
				
				// With asynchronous db access, the cache is not refreshed here
				if (!doDbAccessAsynchronously) {
					TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache();
					refreshTabs(tabBehavior);
				}
			}
		});
	}

	
	/**
	 * Only hosts that are AbstractEntityListActivity react. They refresh tabs with no behaviour,
	 * the menu, the title and the drawer.
	 */
	@Override
	public void onSyncCountsCalculated() {
		if (isDetached() || (getActivity() == null)) 
			return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDetached() || (getActivity() == null)) 
					return;
				
				if (getActivity() instanceof AbstractEntityListActivity) {
					AbstractEntityListActivity entityListActivity = (AbstractEntityListActivity) getActivity();
					entityListActivity.refreshTabs(null);
					entityListActivity.rerenderMenu();
					entityListActivity.setActionBarTitle(false);
					entityListActivity.refreshDrawerData();
				}
			}
		});
	}
	
	/**
	 * Pending end-of-refresh runnables are dropped so they do not call onRefreshComplete on views
	 * that are gone.
	 */
	@Override
	public void onDestroyView() {
		handler.removeCallbacks(pullToRefreshListViewRunnable);
		handler.removeCallbacks(emptyPTRScrollViewRunnable);
		super.onDestroyView();
	}

	/**
	 * The reload task is cancelled so it does not outlive the attachment to the activity.
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		if (reloadCacheAsyncTask != null)
			reloadCacheAsyncTask.cancel(true);
	}

	
	/**
	 * Registration here pairs with removal in onPause, so sync callbacks arrive only while the
	 * fragment is resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		SyncService.ensureServiceIsStartedOrStoppedAsNeeded(getActivity());
		SyncService.addListener(this);
		
	
		// With a pending afterTabChanged, the refresh is left to the runnable posted in
		// onViewCreated.
		if (afterTabChanged == null) {
			TabBehavior tabBehavior = TabBehavior.create();
			
			if (shouldRefresh()) {
				tabBehavior.refreshCountsAndCache();
			}
			
			// As we keep track of the currently en opened detail. the new list should select something when needed.
			if (TextUtils.isEmptyOrBlank(getDisplayedEntityId())) {
				tabBehavior.selectFirstVisibleElement();
			}
			refreshTabs(tabBehavior);
		}
		
		updateConnectionStatusLabel();
	}

	/**
	 * A host that does not implement OnEntitySelectedListener fails here with a descriptive
	 * ClassCastException rather than later, when an item is chosen.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// If the containing Activity has not implemented the callback interface, ClassCastException will be thrown.
		try {
			entitySelectedListener = (OnEntitySelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnEntitySelectedListener");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		SyncService.removeListener(this);
	}

	/**
	 * A running reload is cancelled whenever the fragment stops; onResume starts a new one if the
	 * cache is still marked stale.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (reloadCacheAsyncTask != null)
			reloadCacheAsyncTask.cancel(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// list is custom view
		scrollView = (FastScrollView) view.findViewById(R.id.fast_scroll_view);
		// Fast scrolling starts disabled.
		scrollView.enable(false);

		// set custom empty view

		emptyPTRScrollView = (PullToRefreshScrollView) view.findViewById(android.R.id.empty);
		emptyPTRScrollView.addContentView(R.layout.entity_list_empty);
		((TextView) emptyPTRScrollView.findViewById(R.id.no_entities)).setText(Prefs.label(getNoEntitiesStringId()));

		emptyPTRScrollViewRunnable = new Runnable() {
			public void run() {
				emptyPTRScrollView.onRefreshComplete();
			}
		};

		// Pulling on the empty view forces a sync, rebuilds only when the cache is flagged stale,
		// and then ends the indicator after at least MINIMAL_DELAY_BEFORE_ENDING_REFRESH.
		emptyPTRScrollView.setOnRefreshListener(new PullToRefreshScrollView.OnRefreshListener() {
			public void onRefresh() {
				final long t0;
				t0 = System.currentTimeMillis();
				// Do work to refresh the list here.
				SyncService.forcedSynchronisation(getActivity());
				if (shouldRefresh()) {
					TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache()
							.selectElement(getDisplayedEntityId(), true, getDisplayedFragmentSubType());
					refreshTabs(tabBehavior);
				}
				// Elapsed time is subtracted so the total visible duration is about 500 ms, and
				// never a negative delay.
				handler.postDelayed(emptyPTRScrollViewRunnable, Math.max(0, MINIMAL_DELAY_BEFORE_ENDING_REFRESH - (System.currentTimeMillis() - t0)));
			}
		});

		searchInProgressLayout = (LinearLayout) view.findViewById(R.id.searchInProgressLayout);
		
		updateConnectionStatusLabel();

		// Database connexions
		if (dbWritable == null || dbReadable == null) {
			// Connections come from DataBaseHelper; dbReadable is the one used by the grouping and
			// custom detail queries.
			dbWritable = DataBaseHelper.getWritableDatabase(getActivity());
			dbReadable = DataBaseHelper.getReadableDatabase(getActivity());
		}

		// The tab type argument picks one of three subclass view modes; any other value or a
		// missing argument leaves the default mode.
		if (getArguments() != null && getArguments().containsKey("tab_type")) {
			final String tabParameter = getArguments().getString("tab_type");
			if (tabParameter.equals("tab_in_progress")) {
				switchToInProgressView();
			} else if (tabParameter.equals("tab_conflict")) {
				switchToConflictView();
			} else if (tabParameter.equals("tab_historic")) {
				switchToHistoricView();
			}
		}

		// The subclass purge runs on each view creation, before the first cache build.
		purgeTable(dbWritable);
		
		SyncService.ensureServiceIsStartedOrStoppedAsNeeded(getActivity());

		// Pinch gestures on the list go to ScaleListener, which opens or closes every block.
		ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(getActivity(), new ScaleListener());
		((PullToRefreshListView) getListView()).setScaleGestureDetector(mScaleDetector);

		pullToRefreshListViewRunnable = new Runnable() {
			public void run() {
				((PullToRefreshListView) getListView()).onRefreshComplete();
			}
		};
		((PullToRefreshListView) getListView()).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			// The same flow as the empty view's refresh, applied to the list's own indicator.
			public void onRefresh() {
				final long t0;
				t0 = System.currentTimeMillis();
				// Do work to refresh the list here
				SyncService.forcedSynchronisation(getActivity());
				if (shouldRefresh()) {
					TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache()
							.selectElement(getDisplayedEntityId(), true, getDisplayedFragmentSubType());
					refreshTabs(tabBehavior);
				}
				// Same 500 ms minimum as the empty view, measured from the start of this refresh.
				handler.postDelayed(pullToRefreshListViewRunnable, Math.max(0, MINIMAL_DELAY_BEFORE_ENDING_REFRESH - (System.currentTimeMillis() - t0)));
			}
		});

		// Once the view is laid out, run the pending tab action or refresh the list
		view.post(new Runnable() {
			@Override
			public void run() {
				// Runs after layout, so a pending tab action wins over a plain refresh and is
				// consumed only once.
				if (afterTabChanged != null) {
					afterTabChanged.run();
					afterTabChanged = null;
				} else if (shouldRefresh()) {
					TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache().selectFirstVisibleElement();
					refreshTabs(tabBehavior);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must contain fast_scroll_view, android.R.id.empty and searchInProgressLayout,
		// which onViewCreated looks up.
		View view = inflater.inflate(R.layout.entity_list, container, false);

		if (getArguments() != null) {
			// tabType must be set before any cache access, because the application's caches and
			// header maps are keyed by entity type and tab type.
			tabType = getArguments().getString("tab_type");
		}
		
		// getItemListAdapter is called here and again by later refreshes.
		setListAdapter(getItemListAdapter());
		
		// For example, a count of 12000 gives asynchronous access and 800 gives synchronous
		// access.
		doDbAccessAsynchronously = TouchApplication.getInstance().getCount(getEntityType()) > ENTITY_COUNT_FOR_ASYNCHRONY ? true : false;

		return view;
	}

	/**
	 * Replaces the state filter wholesale; an empty argument list leaves the set empty. The filter
	 * applies on the next rebuild.
	 */
	public void setDisplayedStates(String... requestedStates) {
		states.clear();
		states.addAll(Arrays.asList(requestedStates));
		
		// Asks SQLite to free memory it does not need.
		SQLiteDatabase.releaseMemory();
	}

	
	/**
	 * Update both the local state (based on what was stored before regarding the open/closed state of headers)
	 * and the stored state according to what have been found when opening/closing the headers.
	 * Blocks not seen before are collapsed when there are more than LIST_SIZE_TO_COLLAPSE items.
	 * 
	 * @param headers
	 * @param itemsCount
	 * @return
	 */
	private SparseArray<HeaderItem> updateStateHeaders(SparseArray<HeaderItem> headers, int itemsCount) {		
		// Keys are kept unchanged, so block offsets stay valid. With 1500 items, a new block "A"
		// starts closed, while a block "B" remembered as open stays open.
		SparseArray<HeaderItem> newSparse = new SparseArray<HeaderItem>();
		
		boolean collapseBlocks = itemsCount > LIST_SIZE_TO_COLLAPSE ? true : false;
		for (int i = 0; i < headers.size(); i++) {
			HeaderItem item = headers.valueAt(i);
			// The application map is looked up on each access; a remembered state beats the
			// size-based default.
			if (getPreviousHeaders().containsKey(item.blockName)) {
				item.closed = getPreviousHeaders().get(item.blockName);
			} else {
				item.closed = collapseBlocks;
			}
			newSparse.put(headers.keyAt(i), item);
		}
		
		// Let's store the current states...
		getPreviousHeaders().clear();
		// The map is cleared and refilled, so names of blocks no longer in the results are
		// forgotten.
		for (int i = 0; i < headers.size(); i++) {
			HeaderItem item = headers.valueAt(i);
			getPreviousHeaders().put(item.blockName, item.closed);
		}
		return newSparse;
	}

	/**
	 * Updates both the live headers and the remembered map, so the expansion survives the next
	 * rebuild.
	 */
	private void expandAllBlocks() {
		SparseArray<HeaderItem> headers = getHeaders();
		for (int i = 0; i < headers.size(); i++) {
			headers.valueAt(i).closed = false;
			getPreviousHeaders().put(headers.valueAt(i).blockName, false);
		}
	}

	/**
	 * Mirror of expandAllBlocks: every live header and its remembered entry becomes closed.
	 */
	private void collapseAllBlocks() {
		SparseArray<HeaderItem> headers = getHeaders();
		for (int i = 0; i < headers.size(); i++) {
			headers.valueAt(i).closed = true;
			getPreviousHeaders().put(headers.valueAt(i).blockName, true);
		}
	}

	/**
	 * Called under the monitor by createLruCache, which fills the new cache right away.
	 */
	protected abstract EntityLruCache instantiateCache();
	
	
	/**
	 * Callback used to display blocks name in a user-friendly way. Displays nice date fields, boolean fields...
	 * @param blockNameRawValue
	 * @return
	 */
	protected String determineDisplayedBlockNameFromRawValue(String blockNameRawValue) {
		// Null or blank raw values give the "undefined" label. An IllegalArgumentException from
		// the field lookup or date formatting leaves an empty name.
		String blockNameDisplayedValue = "";
		if (blockNameRawValue != null && blockNameRawValue.trim().length() > 0) {
			try {
				DTOField sortField = getDTOField(primarySortAttribute);
				if (sortField == null) {
					// Non dto field
					blockNameDisplayedValue = blockNameRawValue;
				} else if (FieldType.DATE.equals(sortField.getDomain())) {
					blockNameDisplayedValue = DateUtils.fromSimpleDateFormatToAndroidFormatWithoutHours(blockNameRawValue, getActivity());
				} else if (FieldType.BOOLEAN.equals(sortField.getDomain())) {
					// A boolean block reads as the current sort label, then " : ", then the raw
					// value. With no explicit sort choice, label 0 is used.
					blockNameDisplayedValue = sortLabels[selectedSortIndex != -1 ? selectedSortIndex : 0] + separtionLabel2 + blockNameRawValue;
				} else {
					blockNameDisplayedValue = blockNameRawValue;
				}
			} catch (IllegalArgumentException e) {
			}
		} else {
			blockNameDisplayedValue = Prefs.label(R.string.undefined);
		}
		return blockNameDisplayedValue;
	}

	
	/**
	 * Method used to know if we are displaying the tablet-friendly layout or not.
	 * 
	 * @return
	 */
	protected boolean isTablet() {
		// The tablet layout is recognised by the detail container in the activity's view.
		return getActivity().findViewById(R.id.fragment_detail) != null;
	}

	public void refreshListView() {
		getItemListAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Called by the activity to display the details of this fragment element.
	 * 
	 * @param selectEntityId
	 * @param forceClick
	 */
	public void selectElement(String selectEntityId, boolean forceClick, String fragmentType) {
		// Only the tablet layout selects from here. Position 0 is passed because
		// openCorrespondingDetail ignores the position on tablets.
		if (!isTablet())
			return;

		if (TextUtils.isNotEmptyOrBlank(selectEntityId)) {
			// Open the detail when another entity is requested, or refresh it when forceClick is true
			if (forceClick || !selectEntityId.equals(getDisplayedEntityId())) {
				openCorrespondingDetail(selectEntityId, 0, fragmentType);
			}
		} else {
			// Particular case : we automatically select the cursor first element (when deleting the only item left for instance)
			selectFirstVisibleElement();
		}
	}
	
	/**
	 * Opens the first entity of the first open block and scrolls to it. Nothing happens on phones
	 * or when every block is closed.
	 */
	public void selectFirstVisibleElement() {
		if (!isTablet())
			return;
		
		Integer position = findFirstOpenedBlock();
		if (position != null) {
			// getOrCreate loads the entity when it is not yet cached, so this may query the
			// database on the UI thread.
			EntityItem entityItem = getCache().getOrCreate(position);
			openCorrespondingDetail(entityItem.id, position, entityItem.getFragmentSubType());
			scrollList(position);
		} 
	}

	/**
	 * The selection is posted so it applies after any pending layout of the list. A null position
	 * is ignored.
	 */
	public void scrollList(final Integer position) {
		if (position != null) {
			final ListView listView = getListView();
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(position);
				}
			});
		}
	}

	/**
	 * The activity's current detail id, or null when the host is not an
	 * AbstractEntityListActivity.
	 */
	protected String getDisplayedEntityId() {
		return ((getActivity() instanceof AbstractEntityListActivity) ? ((AbstractEntityListActivity) getActivity()).displayedEntityId : null);
	}

	protected String getDisplayedFragmentSubType() {
		return ((getActivity() instanceof AbstractEntityListActivity) ? ((AbstractEntityListActivity) getActivity()).displayedEntityFragmentType : null);
	}

	
	/**
	 * AbstractEntityListActivity hosts get the behaviour to apply. HistoTaskEquipmentActivity
	 * hosts are handled here: a reload with a fresh behaviour when counts and cache are asked for,
	 * then a list refresh if asked for. Other hosts get nothing.
	 */
	protected void refreshTabs(TabBehavior tabBehavior) {
		if (getActivity() instanceof AbstractEntityListActivity) {
			AbstractEntityListActivity activity = (AbstractEntityListActivity) getActivity();
			activity.refreshTabs(tabBehavior);
		} else if (getActivity() instanceof HistoTaskEquipmentActivity) {
			if (tabBehavior.isRefreshCountsAndCache())
				reloadCache(TabBehavior.create());
			if (tabBehavior.isRefreshListView())
				refreshListView();
		}
	}

	/**
	 * Entity counts are refreshed first. A large data set shows progress and hands the rebuild and
	 * behaviour to a background task; otherwise the cache is built and installed at once.
	 */
	public void reloadCache(TabBehavior tabBehavior) {
		// Refresh the entity counts
		TouchApplication.getInstance().refreshEntityCounts(getEntityType(), false);
		if (doDbAccessAsynchronously) {
			searchInProgress();
			// Cancelling the previous task keeps only the newest rebuild running.
			if (reloadCacheAsyncTask != null) {
				reloadCacheAsyncTask.cancel(true);
			}
			reloadCacheAsyncTask = new ReloadCacheAsyncTask(tabBehavior, this);
			reloadCacheAsyncTask.execute();
		} else {
			EntityLruCache cache = createLruCache();
			setCache(cache);
			// The counts-and-cache flag is cleared before calling back, so refreshTabs does not
			// lead straight back into reloadCache, and the list is asked to redraw.
			tabBehavior.dontRefreshCountsAndCache().refreshListView();
			refreshTabs(tabBehavior);
		}
	}
	
	/**
	 * Building and filling happen under the monitor, so a background rebuild and UI-thread reads
	 * do not interleave.
	 */
	protected EntityLruCache createLruCache() {
		synchronized (monitor) {
			EntityLruCache cache = instantiateCache();
			updateCache(cache);
			return cache;
		}
	}

	private void updateCache(EntityLruCache cache) {
		// The rebuild always starts from an empty cache.
		cache.evictAll();
		
		if (sortInfos == null)
			sortInfos = getSortInfoFromPrefs(getActivity());

		// Retrieve user parameters
		if (getActivity() instanceof AbstractEntityListActivity) {
			((AbstractEntityListActivity) getActivity()).refreshPrefs();
			// refreshPrefs runs before the location is copied and the sort is resolved.
			currentLocation = ((AbstractEntityListActivity) getActivity()).currentLocation;
		}

		primarySortAttribute = null;
		primarySortOrderDesc = false;

		// The chosen sort index picks the sort info; -1 falls back to the first entry.
		if (selectedSortIndex != -1) {
			primarySortAttribute = sortInfos[selectedSortIndex].attribute;
			primarySortOrderDesc = sortInfos[selectedSortIndex].orderDesc;
		} else {
			primarySortAttribute = sortInfos[0].attribute;
			primarySortOrderDesc = sortInfos[0].orderDesc;
		}

		// A fresh fix replaces the location taken from the activity; with no fix the previous
		// location is kept.
		Location tmpCurrentLocation = LocationUtils.getCurrentLocation(getActivity());
		if (tmpCurrentLocation != null) {
			currentLocation = tmpCurrentLocation;
		}

		// getArguments must be non-null here, or the rebuild fails.
		filterEqptCode = getArguments().getString("eqptCode");
		filterEqptType = getArguments().getString("eqptType");

		Double currentLatitude = null;
		Double currentLongitude = null;
		// A proximity sort needs coordinates. Without a location, the first of sortInfos[0] and
		// sortInfos[1] that is not proximity is used; [_proximity_, name] falls back to name.
		if ("_proximity_".equals(primarySortAttribute)) {
			if (currentLocation != null) {
				currentLatitude = currentLocation.getLatitude();
				currentLongitude = currentLocation.getLongitude();
			} else {
				// Fallback action to classic fields if no loc available
				if (!sortInfos[0].attribute.equals("_proximity_")) {
					primarySortAttribute = sortInfos[0].attribute;
					primarySortOrderDesc = sortInfos[0].orderDesc;
				} else {
					primarySortAttribute = sortInfos[1].attribute;
					primarySortOrderDesc = sortInfos[1].orderDesc;
				}
			}

		}

		// Retrieve row from table custom_details for sort info
		CustomDetail customDetail = CustomDetailDAO.getCustom(dbReadable, primarySortAttribute, getEntityType());
		// The value list follows the primary sort attribute as finally resolved, including after
		// the fallback.
		if (customDetail != null) {
			primarySortAttributeValueList = customDetail.valueList;
		} else {
			primarySortAttributeValueList = null;
		}

		// An empty search string is treated like none and sent as null.
		String keyword = null;
		if (searchKeyword != null && searchKeyword.length() > 0) {
			keyword = searchKeyword;
		}

		SparseArray<HeaderItem> headers = new SparseArray<HeaderItem>();
		// One row per block in display order, with "_numberInTheBlock" and optionally
		// "_blockName". The cursor is closed below after being read.
		Cursor groupCursor = findBlocksFiltered(dbReadable, states, Prefs.horizon(), keyword, filterEqptCode, filterEqptType, currentLatitude, currentLongitude, primarySortAttribute,
				primarySortOrderDesc, secondarySortAttribute, secondarySortOrderDesc, conflictFetch, getActivity());
		int itemsCount = 0;
		// A missing "_blockName" column gives -1, which leads to null raw names and the
		// "undefined" label.
		int blockNameIndex = groupCursor.getColumnIndex("_blockName");
		int numberIndex = groupCursor.getColumnIndex("_numberInTheBlock");
		// Keys are running offsets: block sizes 3, 5 and 2 give keys 0, 3 and 8, and an itemsCount
		// of 10.
		while (groupCursor.moveToNext()) {
			HeaderItem headerItem = new HeaderItem();
			String blockNameRawValue = null; 
			if (blockNameIndex != -1) {
				blockNameRawValue = groupCursor.getString(blockNameIndex);
			}
			headerItem.blockName = determineDisplayedBlockNameFromRawValue(blockNameRawValue);
			int blockSize = groupCursor.getInt(numberIndex);
			headerItem.blockSize = blockSize;
			headers.put(itemsCount, headerItem); 
			itemsCount += blockSize; 
		}
		groupCursor.close();

		// Remembered or size-based open and closed states are applied before the headers go into
		// the cache.
		headers = updateStateHeaders(headers, itemsCount);		
		cache.blockHeaders = headers;

		// These locals read the same arguments again and hide the fields of the same name.
		String filterEqptCode = getArguments().getString("eqptCode");
		String filterEqptType = getArguments().getString("eqptType");

		// The proximity flag is taken after the fallback, so a fallback sort is not flagged as
		// proximity.
		cache.updateParameters(itemsCount, currentLocation, "_proximity_".equals(primarySortAttribute), keyword, filterEqptCode, filterEqptType,
				primarySortAttribute, primarySortOrderDesc, secondarySortAttribute, secondarySortOrderDesc, conflictFetch, selectedSortIndex);
	}
		
	
	/**
	 * The cache lives in the application, keyed by entity type and tab type. It can be null before
	 * the first build, which the adapter's getCount allows for.
	 */
	protected EntityLruCache getCache() {
		synchronized (monitor) {
			return TouchApplication.getInstance().getEntityTabCache(getEntityType(), tabType);
		}
	}

	/**
	 * Installing a cache makes it visible to every instance reading the same entity type and tab.
	 */
	public void setCache(EntityLruCache cache) {
		synchronized (monitor) {
			TouchApplication.getInstance().setEntityTabCache(getEntityType(), tabType, cache);
		}
	}

	/**
	 * Pinch gestures: spreading opens every block and pinching closes them all.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		/**
		 * With a threshold of 0, any factor above 1 expands, any factor below 1 collapses, and
		 * exactly 1 does nothing.
		 */
		private final float threshold = 0f;
		private float mScaleFactor;

		/**
		 * Returning true lets the detector keep reporting this gesture.
		 */
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			return super.onScale(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// Uses the factor the detector reports when the gesture ends.
			mScaleFactor = detector.getScaleFactor();
			if (mScaleFactor > 1 + threshold) {
				expandAllBlocks();
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						listAdapter.notifyDataSetChanged();
					}
				});
			} else if (mScaleFactor < 1 - threshold) {
				collapseAllBlocks();
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						listAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	
		/**
		 * Equality compares blockName only, so two headers with the same name are equal whatever
		 * their size or state.
		 */
		public static class HeaderItem  {
		public String blockName;
		/**
		 * blockSize counts only entities; the header is drawn on the block's first row and does
		 * not add a row of its own.
		 */
		public int blockSize;
		public boolean closed;
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			HeaderItem other = (HeaderItem) obj;
			if (blockName == null) {
				if (other.blockName != null)
					return false;
			} else if (!blockName.equals(other.blockName))
				return false;
			return true;
		}
	}

	/**
	 * The base item has no fragment subtype; subclasses can override getFragmentSubType to send
	 * one with the selection.
	 */
	public static class EntityItem {
		public String id = null;

		public String getFragmentSubType() {
			return null;
		}
	}
	
	/*
	 * Empty view state
	 */
	public void searchInProgress() {
		// Hides the list and shows the progress layout, as the asynchronous rebuild does in
		// reloadCache.
		scrollView.setVisibility(View.GONE);
		searchInProgressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverses searchInProgress.
	 */
	public void searchFinished() {
		scrollView.setVisibility(View.VISIBLE);
		searchInProgressLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Abstract methods
	 */

	
	protected abstract void purgeTable(SQLiteDatabase db);

	/**
	 * Contract for subclasses: one row per block in display order, carrying the
	 * "_numberInTheBlock" count and optionally the "_blockName" raw value.
	 */
	protected abstract Cursor findBlocksFiltered(SQLiteDatabase db, Set<String> displayedstates, int horizon, String searchString, String equipmentCode, String equipmentType, Double latitude, Double longitude, String orderBy, boolean ordersc, String orderBy2,
			boolean ordersc2, boolean conflictFetch, Context context);

	/**
	 * Key for the application's caches, counts and header maps, and sent as "extraEntityType".
	 */
	public abstract EntityType getEntityType();

	public abstract void switchToInProgressView();

	public abstract void switchToConflictView();

	public abstract void switchToHistoricView();

	protected abstract String[] getQueryColumns();

	/**
	 * Must return at least one entry; updateCache reads index 1 when index 0 is the proximity
	 * sort.
	 */
	public abstract SortInfo[] getSortInfoFromPrefs(Context context);

	/**
	 * Return null for attributes that are not DTO fields; their block names are then shown raw.
	 */
	protected abstract DTOField getDTOField(String _sortAttribute);

	protected abstract int getNoEntitiesStringId();

	/**
	 * Used both as the ListFragment adapter and for notifications.
	 */
	protected abstract AbstractEntityListAdapter getItemListAdapter();

	/**
	 * Callbacks
	 */

	public interface OnEntitySelectedListener {

		/**
		 * Called when an item from the list is selected
		 */
		void onEntitySelected(Bundle bundle);
	}
	
	/**
	 * List adapter
	 *
	 */
	
	abstract class AbstractEntityListAdapter<T1 extends EntityItem, T2 extends EntityViewHolder> extends ArrayAdapter<EntityItem> implements FastScrollView.SectionIndexer {

		/**
		 * Resource inflated for every row in newView; it must hold the views that
		 * fillHolderGenericAttributes looks up.
		 */
		private final int layoutId;

		public AbstractEntityListAdapter(Context context, int textViewResourceId, int layoutId) {
			super(context, textViewResourceId);
			this.layoutId = layoutId;
		}

		/**
		 * The count comes from the cache headers, not from ArrayAdapter's own list. An open block
		 * adds its size and a closed block adds one header row, so sizes 3 open, 5 closed and 2
		 * open give 6.
		 */
		@Override
		public int getCount() {
			int count = 0;
			EntityLruCache cache = getCache();
			if (cache != null) {
				count = getDisplayedViewsNumber(cache.blockHeaders);
			}
			return count;
		}

		// TODO optimize this method that is executed each time a cell is shown...
		/**
		 * Calcul the number of elements hidden (in closed blocks) before "position" given in parameter.
		 * 
		 * @param headers
		 * @param position
		 * @return
		 */
		public int getPreviousBlocksClosedSize(SparseArray<HeaderItem> headers, int position) {
			// The position is advanced by each hidden run so later blocks compare in absolute
			// terms. With {0: closed, size 3} and {3: open}, visible 1 gives 2 hidden, so absolute
			// 3. Because the test is strict, a closed block's own header row is not shifted.
			int size = 0;
			if (headers == null) {
				size = 0;
			} else {
				for (int i = 0; i < headers.size(); i++) {
					if (position > headers.keyAt(i) && headers.valueAt(i).closed) {
						size += (headers.valueAt(i).blockSize - 1);
						position += (headers.valueAt(i).blockSize - 1);
					}
				}
			}
			return size;
		}

		/**
		 * Calcul the number of elements (headers included) displayed
		 * 
		 * @param headers
		 * @return
		 */
		public int getDisplayedViewsNumber(SparseArray<HeaderItem> headers) {
			// Same counting rule as getCount: a block's size when open, and 1 when closed.
			int size = 0;
			if (headers == null) {
				size = 0;
			} else {
				for (int i = 0; i < headers.size(); i++) {
					if (!headers.valueAt(i).closed) {
						size += headers.valueAt(i).blockSize;
					} else {
						size++;
					}
				}
			}
			return size;
		}

		/**
		 * Calcul the need position to offset to retrieve the corresponding cache position.
		 * 
		 * @param position
		 * @return
		 */
		public int calculateAbsolutePositonInList(int position) {
			// When we arrive here, in position param, we have firstly the supposed position id of the element to display
			// used by the algorithm in each cell. To retrieve the exact position of this cell in the cache list, we
			// need to deduce the number of previous element that are hidden (due to collapsed headers-blocks)
			// then we update the current position parameter by adding that number to the original position
			return position + getPreviousBlocksClosedSize(getHeaders(), position);
		}

		
		/**
		 * Rows are mapped from visible to absolute positions before binding, and every lookup
		 * below uses the absolute position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			int absolutePositionInResultSet = convertView == fakeViewToForceMainPartFilled ? position : calculateAbsolutePositonInList(position);

			if (convertView == null || convertView == fakeViewToForceMainPartFilled) {
				convertView = newView(getContext(), parent);
			} else {
				EntityViewHolder holder = (EntityViewHolder) convertView.getTag();
				// A background bind still pending on a recycled row is cancelled so it cannot fill
				// the row after it is reused for another item.
				if (holder.asyncTask != null) {
					holder.asyncTask.cancel(true);
					holder.asyncTask = null;
				}
			}

			// A row gets a header when it starts a block. A closed block renders only that header;
			// otherwise the full row is drawn.
			boolean isInAClosedBlock = AbstractEntityListFragment.this.isInAClosedBlock(absolutePositionInResultSet);
			boolean isFirstElement = getHeaders().indexOfKey(absolutePositionInResultSet) >= 0 ? true : false;
			if (isInAClosedBlock && isFirstElement) {
				populateCollapsedView(convertView, absolutePositionInResultSet, convertView == fakeViewToForceMainPartFilled ? true : false);
			} else {
				populateExpandedView(convertView, absolutePositionInResultSet, isFirstElement);
			}
			return convertView;
		}

		/**
		 * Each new row gets its holder as its tag, which getView and the populate methods read
		 * back.
		 */
		private View newView(Context context, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);			
			View convertView = inflater.inflate(this.layoutId, parent, false);

			T2 holder = buildHolder(convertView);
			fillHolderGenericAttributes(holder, convertView);

			convertView.setTag(holder);
			return convertView;
		}
		
		/**
		 * mainPart is not set here, so the subclass's buildHolder must set it; the populate and
		 * bind methods use it.
		 */
		private void fillHolderGenericAttributes(T2 holder, View convertView) {
			holder.groupByHeader = (LinearLayout) convertView.findViewById(R.id.groupByHeader);
			holder.groupByNumber = (TextView) convertView.findViewById(R.id.groubByNumber);
			holder.groupByValue = (TextView) convertView.findViewById(R.id.groubByValue);
			holder.groupByIcon = (ImageView) convertView.findViewById(R.id.groupByIcon);
			holder.loadingPart = (LinearLayout) convertView.findViewById(R.id.loadingProgressBar);
		}		

		protected abstract T2 buildHolder(View convertView);

		/**
		 * View update methods
		 */

		protected void populateExpandedView(View convertView, Integer position, boolean headerVisible) {
			EntityViewHolder holder = (EntityViewHolder) convertView.getTag();

			// Fill in header
			if (headerVisible) {
				// Only rows that start a block show a header; other rows hide the header area.
				fillHeaderHolder(holder, position, false);
			} else {
				holder.groupByHeader.setVisibility(View.GONE);
			}

			// Fill in main part
			fillMainPart(position, convertView);
		}
		
		/**
		 * Fill in the main part of cell view (with the given entity view holder).
		 * 
		 * @param position
		 * @param convertView
		 */
		private void fillMainPart(int position, View convertView) {
			// A cached item is bound at once. On a miss, large data sets show the loading area and
			// bind in a background task; small ones load the item synchronously.
			EntityLruCache lruCache = getCache();

			// The sort index follows the cache that produced these rows, so block labels stay
			// consistent with them.
			selectedSortIndex = lruCache.getSelectedSortIndex();
			T2 holder = (T2) convertView.getTag();			
			T1 item = (T1) lruCache.getIfPresent(position);
			
			if (item != null) {
				bindHolder(holder, item, position);
			} else {
				// We present a loading view, and launch an asynctask with the real view
				if (doDbAccessAsynchronously) {
					holder.mainPart.setVisibility(View.GONE);
					holder.loadingPart.setVisibility(View.VISIBLE);
					// The task is kept in the holder so getView can cancel it when the row is
					// recycled.
					BindViewHolderAsyncTask task = new BindViewHolderAsyncTask<T1, T2>(holder, position, AbstractEntityListFragment.this);
					task.execute();
					holder.asyncTask = task;
				} else {
					item = (T1) lruCache.getOrCreate(position);
					bindHolder(holder, item, position);
				}
			}
		}
		
		/**
		 * The base bind shows the main part and marks the row activated when it is the displayed
		 * entity; subclasses call it and fill in their fields. entity.id must be non-null.
		 */
		protected void bindHolder(T2 holder, T1 entity, int position) {
			holder.mainPart.setVisibility(View.VISIBLE);
			holder.loadingPart.setVisibility(View.GONE);
			boolean isActivated = entity.id.equals(getDisplayedEntityId());
			holder.mainPart.setActivated(isActivated);
		}
		
		/**
		 * The header shows the open icon when collapsed and the close icon when expanded, along
		 * with the block size and name.
		 */
		private void fillHeaderHolder(EntityViewHolder holder, Integer position, boolean collapsed) {			
			final SparseArray<HeaderItem> headers = getHeaders();
			final HeaderItem hi = headers.get(position);

			holder.groupByHeader.setVisibility(View.VISIBLE);

			if (collapsed) {
				holder.groupByIcon.setImageResource(R.drawable.open_icon);
			} else {
				holder.groupByIcon.setImageResource(R.drawable.close_icon);
			}

			holder.groupByNumber.setText("" + hi.blockSize);
			holder.groupByValue.setText(hi.blockName);

			// A tap flips the block's state, stores it under the block name, and redraws the list
			// on the UI thread.
			holder.groupByHeader.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hi.closed = !hi.closed;
					getPreviousHeaders().put(hi.blockName, hi.closed);
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							listAdapter.notifyDataSetChanged();
						}
					});
				}
			});
			
		}

		/**
		 * A collapsed block hides both the main part and the loading area, leaving only its
		 * header.
		 */
		protected void populateCollapsedView(View convertView, Integer position, boolean forceFillMainPart) {
			EntityViewHolder holder = (EntityViewHolder) convertView.getTag();
			holder.mainPart.setVisibility(View.GONE);
			holder.loadingPart.setVisibility(View.GONE);
			fillHeaderHolder(holder, position, true);			
			// When forceFillMainPart is true, the row's item is also bound.
			if (forceFillMainPart) {
				fillMainPart(position, convertView);
			}
		}

		/**
		 * The colour resource is resolved through the fragment's resources.
		 */
		public void setStyle(TextView view, Typeface typeFace, int colorId) {			
			view.setTypeface(typeFace);
			view.setTextColor(getResources().getColor(colorId));
		}
		
		
		/*
		 * 
		 * To override for fastscroll
		 * 
		 */
		
		@Override
		public int getPositionForSection(int sectionIndex) {

			// Sums the displayed rows of all earlier blocks: sizes 3 open and 5 closed put section
			// 2 at row 4. An index at or beyond the section count gives 0.
			int sum = 0;
			if (sectionIndex < getSections().length) {
				for (int blockIndex = 0; blockIndex < sectionIndex; blockIndex++) {
					HeaderItem h = getHeaders().valueAt(blockIndex);
					if (!h.closed) {
						sum += h.blockSize;
					} else {
						sum++;
					}
				}
			}
			return sum;
		}

		@Override
		public int getSectionForPosition(int position) {
			Integer sectionIndex = -1;

			// The visible position is converted to absolute before the containing block is
			// searched; -1 means it lies in no block.
			position = calculateAbsolutePositonInList(position);
			SparseArray<HeaderItem> headers = getHeaders();
			for (int i = 0; i < headers.size(); i++) {
				if (position >= headers.keyAt(i) && position < headers.keyAt(i) + headers.valueAt(i).blockSize) {
					sectionIndex = i;
					break;
				}
			}
			return sectionIndex;
		}

		/**
		 * Section labels are block names in ascending key order, matching the indexes used by the
		 * two methods above.
		 */
		@Override
		public Object[] getSections() {
			SparseArray<HeaderItem> headers = getHeaders();
			Object[] sections = new Object[headers.size()];
			for (int i = 0; i < headers.size(); i++) {
				sections[i] = headers.valueAt(i).blockName;
			}
			return sections;
		}
	}

	/**
	 * One holder per row view, stored as its tag.
	 */
	public static class EntityViewHolder {
		LinearLayout groupByHeader;
		TextView groupByNumber;
		TextView groupByValue;
		ImageView groupByIcon;
		RelativeLayout mainPart;
		LinearLayout loadingPart;
		/**
		 * A pending background bind for this row, or null; getView cancels it when the row is
		 * reused.
		 */
		AsyncTask asyncTask;
	}

}

/*
 * Runs searches on a background AsyncTask and collects the results into a list adapter whose rows
 * are built by subclasses. fetchItems cancels any running search, then starts a SearchAsyncTask.
 * Its doInBackground may first look a scanned code up in the local database. Otherwise it picks
 * either a local SQLite query through the DAOs or a server query through HttpServices, based on
 * the requested server type and the connection status. onPostExecute appends the results through
 * fillList, which flags category headers, or shows the network error on a null result. It then
 * refreshes the list and reports the count of distinct results to the owner fragment. Subclasses
 * supply the conversion from SearchResultDTO to SearchResultItem, the row views and the
 * entity-detail callback.
 */
package com.zallevia.touch.android.utils.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.PreparedInventoryLineListActivity;
import com.zallevia.touch.android.activity.SearchResultListFragment;
import com.zallevia.touch.android.dao.HourTypeDAO;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.dao.SearchResultDAO;
import com.zallevia.touch.android.dao.TechnicianDAO;
import com.zallevia.touch.android.service.HttpServices;
import com.zallevia.touch.android.service.RequestEntityListener;
import com.zallevia.touch.android.service.StockHeaderSearchContext;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.LabelUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.CARLObject;
import com.zallevia.touch.domain.SearchConsumptionResult;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.ItemDTOField;
import com.zallevia.touch.dto.SearchResultDTO;
import com.zallevia.touch.dto.SearchType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.HttpClient;

/**
 * Listview adapter used to display SearchDTO.
 * This implementation launch a background task to execute search request to the server and display request result.
 */
public abstract class AbstractSearchResultListAdapter extends BaseAdapter implements RequestEntityListener {

	/**
	 * Rows shown by the list. Each completed search appends to it, so successive pages accumulate
	 * here. Only removeAllItems and displayErrorNetwork empty it.
	 */
	protected List<SearchResultItem> searchResults;
	protected final SearchResultListFragment ownerFragment;
	protected final Activity ownerActivity;
	protected final LayoutInflater inflater;
	/**
	 * The latest search started by fetchItems. cancelSearch cancels it, and onPostExecute reads
	 * its cancelled flag to decide whether results are applied.
	 */
	protected AsyncTask<String, Void, List<?>> task;
	protected Map<String, Boolean> blockState;
	/**
	 * Read with allowEmptyCodeResult in displayWithoutResults to choose which empty-result message
	 * is shown and whether the hand view is visible.
	 */
	protected boolean okEnabledOnEmptyResult;
	protected boolean allowEmptyCodeResult;
	/**
	 * Holds the attribute name passed to the most recent fetchItems call.
	 */
	protected String searchAttributeName;

	/**
	 * @return a textview
	 */
	public static TextView createTextView(Context context) {
		// Wrap-content size on both axes with text size 16, which setTextSize(float) treats as
		// scaled pixels.
		TextView tv = new TextView(context);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setTextSize(16);
		return tv;
	}

	public AbstractSearchResultListAdapter(SearchResultListFragment ownerFragment, boolean okEnabledOnEmptyResult, boolean allowEmptyCodeResult) {
		this.okEnabledOnEmptyResult = okEnabledOnEmptyResult;
		this.allowEmptyCodeResult = allowEmptyCodeResult;
		this.ownerFragment = ownerFragment;
		// The fragment must already be attached, because its activity supplies the inflater and
		// every later findViewById lookup.
		ownerActivity = ownerFragment.getActivity();
		inflater = LayoutInflater.from(ownerActivity);
		searchResults = new ArrayList<SearchResultItem>();
		blockState = new HashMap<String, Boolean>();
	}

	public int getCount() {
		return searchResults.size();
	}

	public Object getItem(int position) {
		return searchResults.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable once removeAllItems or a new
		// search changes the list.
		return position;
	}

	public void removeAllItems() {
		// Does not notify the list; the caller must call notifyDataSetChanged for the view to
		// update.
		searchResults.clear();
	}

	/**
	 * Launch a fetch (request to the server) in background.
	 */
	public void fetchItems(SearchType searchType, String searchKeyword, HashMap<String, Serializable> searchContextMap,
	                       String searchAttributeName, int lineFrom, SearchResultListFragment.SearchServerType searchServerType, List<String> searchTypeOther,
	                       boolean consumptionMode, boolean searchByCodeFirst) {
		this.searchAttributeName = searchAttributeName;
		// Cancelling first keeps an older, slower search from adding its rows after the new one
		// starts.
		cancelSearch();
		// The double cast through the raw AsyncTask is needed because the task's result type,
		// List<? extends SearchResultDTO>, cannot be cast directly to List<?>. execute() passes no
		// arguments, since the task reads everything from its fields. lineFrom is turned into a
		// string because the server search takes it in that form.
		task = (AsyncTask<String, Void, List<?>>) (AsyncTask) new SearchAsyncTask(searchContextMap, searchType, searchKeyword, String.valueOf(lineFrom), searchServerType, searchTypeOther,
		                           consumptionMode, searchByCodeFirst).execute();
	}

	/**
	 * Cancel the current background search if it is not finished
	 */
	public void cancelSearch() {
		if (task != null) {
			// cancel(true) may interrupt the worker thread. A cancelled AsyncTask does not reach
			// onPostExecute, so its results are dropped.
			task.cancel(true);
		}
	}

	/**
	 * This abstract method allows to convert a SearchResult object into a SearchResultItem.
	 * You need to implement this method to apply your logic or according to the caller.
	 */
	public abstract SearchResultItem convertSearchItemFromSearchDTO(SearchResultDTO searchDTO);

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	/**
	 * Notify the owner fragment that the search started
	 */
	protected void onSearchStart() {
		ownerFragment.searchStarted();
	}

	/**
	 * Notify the owner fragment that the search stopped, with the number of results
	 * @param nbRes
	 */
	protected void onSearchStopped(int nbRes) {
		ownerFragment.searchStopped(nbRes);
	}

	private void addSearchResult(List<? extends SearchResultDTO> searchResult, String keyword) {
		// A null list is the task's signal that the fetch failed. An empty list is a valid answer
		// and goes through fillList.
		if (searchResult == null) {
			// error while fetching : connection problem ?
			displayErrorNetwork();
		} else {
			fillList(searchResult, keyword);
		}
	}

	protected void displayErrorNetwork() {
		// Clears the rows without notifying; onPostExecute calls notifyDataSetChanged right after
		// this path.
		searchResults.clear();
		EditText searchEditText = (EditText) ownerActivity.findViewById(R.id.search_edit_text);
		TextUtils.customizeEditTextForCode(searchEditText);
		TextView text = (TextView) ownerActivity.findViewById(R.id.search_result_empty);
		text.setText(Prefs.label(R.string.server_connection_error));
		text.append("\n");
		text.append(Prefs.label(R.string.info_no_connection_search));
		ownerActivity.findViewById(R.id.search_result_no_network).setVisibility(View.VISIBLE);
		ownerActivity.findViewById(R.id.search_result_hand).setVisibility(View.VISIBLE);
	}

	private void fillList(List<? extends SearchResultDTO> searchResult, String keyword) {
		int rowCount = searchResult.size();
		// Results are appended, never replaced. An empty page only shows the empty message when no
		// earlier rows exist, so an empty follow-up page keeps what is already listed.
		if (rowCount > 0) {
			SearchResultItem currentSearchResultItem;
			String previousBlockDesc = null;
			if (searchResults != null && searchResults.size() > 0) {
				// Header detection continues from the last row already shown, so a page that
				// begins with the same category as the previous page gets no duplicate header.
				currentSearchResultItem = searchResults.get(searchResults.size() - 1);
				previousBlockDesc = currentSearchResultItem.categoryDesc;
			}
			for (SearchResultDTO searchDTO : searchResult) {
				// Recuperer le resultat de recherche
				currentSearchResultItem = convertSearchItemFromSearchDTO(searchDTO);
				if (currentSearchResultItem == null) {
					// This runs on the UI thread from onPostExecute, so a subclass returning null
					// here throws there.
					throw new IllegalStateException("Erreur technique, ce cas ne devrait pas arriver");
				}
				// A header is shown only where the category changes. For example, with the last
				// shown row in category A and new rows A, A, B, B, only the first B row gets
				// displayHeader true. Rows with a null category never get a header and do not
				// reset the current category.
				if (currentSearchResultItem.categoryDesc != null && !currentSearchResultItem.categoryDesc.equals(previousBlockDesc)) {
					previousBlockDesc = currentSearchResultItem.categoryDesc;
					currentSearchResultItem.displayHeader = true;
				} else {
					currentSearchResultItem.displayHeader = false;
				}
				searchResults.add(currentSearchResultItem);
			}
		} else if (searchResults.size() == 0) {
			displayWithoutResults(keyword);
		}
	}

	protected void displayWithoutResults(String keyword) {
		TextView text = (TextView) ownerActivity.findViewById(R.id.search_result_empty);
		if (text != null) {
			// The keyword message needs okEnabledOnEmptyResult, plus either a non-empty keyword or
			// allowEmptyCodeResult. For example, with the option enabled, keyword "" and
			// allowEmptyCodeResult false, the plain no-items text is shown and the hand view is
			// hidden.
			if (okEnabledOnEmptyResult && ((keyword != null && !keyword.isEmpty()) || allowEmptyCodeResult)) {
				text.setText(LabelUtils.format(Prefs.label(R.string.no_item_search), keyword == null ? "" : keyword));
				ownerActivity.findViewById(R.id.search_result_no_network).setVisibility(View.GONE);
				ownerActivity.findViewById(R.id.search_result_hand).setVisibility(View.VISIBLE);
			} else {
				text.setText(Prefs.label(R.string.no_items));
				ownerActivity.findViewById(R.id.search_result_no_network).setVisibility(View.GONE);
				ownerActivity.findViewById(R.id.search_result_hand).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Holds its own copy of every search argument, so a later fetchItems does not change a running
	 * search. defaultSearch reassigns searchType and searchContextMap for one branch and restores
	 * them afterwards.
	 */
	private class SearchAsyncTask extends AsyncTask<String, Void, List<? extends SearchResultDTO>> {
		public Map<String, Serializable> searchContextMap;
		public SearchType searchType;
		public String searchKeywords;
		public String searchFromLine;
		public SearchResultListFragment.SearchServerType searchServerType;
		public List<String> searchTypeOther;
		public boolean consumptionMode;
		public boolean searchByCodeFirst;

		public SearchAsyncTask(Map<String, Serializable> searchContextMap, SearchType searchType, String searchKeywords, String searchFromLine, SearchResultListFragment.SearchServerType searchServerType,
				List<String> searchTypeOther, boolean consumptionMode, boolean searchByCodeFirst) {
			super();
			this.searchContextMap = searchContextMap;
			this.searchType = searchType;
			this.searchKeywords = searchKeywords;
			this.searchFromLine = searchFromLine;
			this.searchServerType = searchServerType;
			this.searchTypeOther = searchTypeOther;
			this.consumptionMode = consumptionMode;
			this.searchByCodeFirst = searchByCodeFirst;
		}

		@Override
		protected List<? extends SearchResultDTO> doInBackground(String... keywords) {
			//verifier tout d'abord pour un scan si l'element existe en base, dans ce cas on ne cherche plus sur le serveur
			if (searchByCodeFirst && searchKeywords != null && !"".equals(searchKeywords) && searchType != null) {
				SQLiteDatabase db = DataBaseHelper.getReadableDatabase(ownerActivity);
				if (searchType == SearchType.ITEM) {
					SearchResultDTO res = ItemDAO.getStockableItemByCode(db, searchKeywords);
					if (res != null) {
						return Collections.singletonList(res);
					}
				} else if (searchType == SearchType.CONSUMPTION) {
					SearchResultDTO res = ItemDAO.getStockableItemByCode(db, searchKeywords);
					if (res != null) {
						// The consumption adapter expects SearchConsumptionResult rows, so the
						// local item is wrapped for it. Other adapters get the plain DTO.
						if (AbstractSearchResultListAdapter.this instanceof SearchConsumptionResultListAdapter) {
							SearchConsumptionResult searchConsumptionResult = new SearchConsumptionResult(res);
							return Collections.singletonList(searchConsumptionResult);
						} else {
							return Collections.singletonList(res);
						}
					}
				}
			}
			// A null server type and any type other than CARLSOURCE or LOCAL both use
			// defaultSearch, which decides from the connection status.
			if (searchServerType == null) {
				return this.defaultSearch();
			} else {
				switch (searchServerType) {
					case CARLSOURCE:
						return searchServerCarlSource();
					case LOCAL:
						return searchLocal();
					default:
						return this.defaultSearch();
				}
			}

		}

		private List<? extends SearchResultDTO> defaultSearch() {
			// When offline, every search type falls back to the local database.
			if (SyncService.getConnectionStatus() != SyncService.STATUS_CONNECTED) {
				return searchLocal();
			} else if (searchType == null) {
				return Collections.emptyList();
			} else if (consumptionMode && searchType == SearchType.DETAIL_STOCKAGE) {
				// In consumption mode, stock detail is fetched from the server as a BATCH search
				// whose context holds only the item code, keyed by ItemDTOField.code. Both fields
				// are restored afterwards so the task keeps its original arguments.
				searchType = SearchType.BATCH;
				Map<String, Serializable> old = searchContextMap;
				searchContextMap = new HashMap<String, Serializable>();
				searchContextMap.put(ItemDTOField.code.name(), old.get("code"));
				List<? extends SearchResultDTO> res = searchServerCarlSource();
				searchType = SearchType.DETAIL_STOCKAGE;
				searchContextMap = old;
				return res;
			} else if (searchType == SearchType.CONSUMPTION && !(AbstractSearchResultListAdapter.this instanceof SearchConsumptionResultListAdapter)) {
				// Even while connected, a consumption search from an adapter other than the
				// consumption adapter is answered locally.
				return searchLocal();
			} else {
				return searchServerCarlSource();
			}
		}

		private List<? extends SearchResultDTO> searchLocal() {
			if (searchType == null) {
				return Collections.emptyList();
			}
			SQLiteDatabase db = DataBaseHelper.getReadableDatabase(ownerActivity);
			List<? extends SearchResultDTO> result;
			// Each search type maps to one DAO query. Types not listed here, and a null type, give
			// an empty list.
			switch (searchType) {
				case BATCH:
					SearchResultDAO.SearchParameters searchParameters = new SearchResultDAO.SearchParameters(searchKeywords);
					Set<String> locationsToExclude;
					if (searchContextMap.get("locationIds") != null) {
						// The context value is cast to a Set without checking, so callers must
						// store a Set under "locationIds".
						locationsToExclude = (Set) searchContextMap.get("locationIds");
						searchParameters.setLocations(locationsToExclude);
					}

					result = SearchResultDAO.findBatchs(db, searchParameters);
					break;
				case PATTERN:
					result = SearchResultDAO.findPatterns(db, searchKeywords);
					break;
				case MATERIAL:
					result = SearchResultDAO.findMaterials(db, searchKeywords);
					break;
				case ITEM:
					result = SearchResultDAO.findItems(db, searchKeywords, ownerActivity);
					break;
				case TASK:
					result = SearchResultDAO.findItems(db, searchKeywords, ownerActivity);
					break;
				case CONSUMPTION:
					// Si l application n est pas connecte a Carlsource, il est impossible de faire
					// une consommation, ou si il n a pas acces aux menus stocksource alors
					// retourne vide
					if (SyncService.getConnectionStatus() != SyncService.STATUS_CONNECTED) {
						if (!(AbstractSearchResultListAdapter.this instanceof SearchConsumptionResultListAdapter) && Prefs.stockMenuAccess()) {
							result = SearchResultDAO.findItems(db, searchKeywords, ownerActivity);
						} else {
							result = Collections.emptyList();
						}
					} else {
						result = SearchResultDAO.findItems(db, searchKeywords, ownerActivity);
					}
					break;
				case ITEM_WITH_WAREHOUSE:
					Set<String> itemCodesToExclude = null;
					if (searchContextMap != null) {
						if (searchContextMap.get("itemCodes") != null) {
							itemCodesToExclude = (Set) searchContextMap.get("itemCodes");
						}
					}
					result = SearchResultDAO.findItemsWithWarehouse(db, searchKeywords, itemCodesToExclude, ownerActivity);
					break;
				case LOCATION_BOX:
					result = SearchResultDAO.findLocationBoxes(db, searchKeywords);
					break;
				case DETAIL_STOCKAGE:
					// The keyword-only query is used for consumption mode with no server type.
					// defaultSearch sends the connected case to the server, so this branch runs
					// when offline. Other callers filter by item code and warehouse from the
					// context.
					if (this.consumptionMode && this.searchServerType == null) {
						searchParameters = new SearchResultDAO.SearchParameters(searchKeywords);
						result = SearchResultDAO.findDetailStockage(db, searchParameters);
					} else {
						searchParameters = new SearchResultDAO.SearchParameters(searchKeywords);
						if (searchContextMap != null) {
							if (searchContextMap.get("code") != null) {
								searchParameters.setCodeItem((String) searchContextMap.get("code"));
							}
							if (searchContextMap.get("itemCodeWarehouse") != null) {
								searchParameters.setCodeWarehouse((String) searchContextMap.get("itemCodeWarehouse"));
							}
						}
						result = SearchResultDAO.findDetailStockage(db, searchParameters);
					}
					break;
				case DETAIL_STOCKAGE_WITH_BATCH:
					searchParameters = new SearchResultDAO.SearchParameters(searchKeywords);
					searchParameters.setWithBatch(true);
					if (searchContextMap != null) {
						if (searchContextMap.get("code") != null) {
							searchParameters.setCodeItem((String) searchContextMap.get("code"));
						}
						if (searchContextMap.get("itemCodeWarehouse") != null) {
							searchParameters.setCodeWarehouse((String) searchContextMap.get("itemCodeWarehouse"));
						}
					}
					result = SearchResultDAO.findDetailStockage(db, searchParameters);
					break;
				case DETAIL_STOCKAGE_WITH_ADD:
					searchParameters = new SearchResultDAO.SearchParameters(searchKeywords);
					if (searchContextMap != null) {
						if (searchContextMap.get("code") != null) {
							searchParameters.setCodeItem((String) searchContextMap.get("code"));
						}
						if (searchContextMap.get("itemCodeWarehouse") != null) {
							searchParameters.setCodeWarehouse((String) searchContextMap.get("itemCodeWarehouse"));
						}
						if (searchContextMap.get("codeOriginWarehouse") != null) {
							// This runs after itemCodeWarehouse, so when both keys are present,
							// codeOriginWarehouse decides the warehouse.
							searchParameters.setCodeWarehouse((String) searchContextMap.get("codeOriginWarehouse"));
						}
						if (searchContextMap.get("codeOriginLocation") != null) {
							searchParameters.setCodeLocationToExclude((String) searchContextMap.get("codeOriginLocation"));
						}
					}
					result = SearchResultDAO.findDetailStockageWithoutGroupby(db, searchParameters);
					break;
				case DETAIL_STOCKAGE_MINI:
					SearchResultDAO.SearchParameters parameterMinis = new SearchResultDAO.SearchParameters(searchKeywords);
					if ((searchContextMap != null)) {
						if (searchContextMap.get("codeItemToExclude") != null) {
							parameterMinis.setCodeItemToExclude((String) searchContextMap.get("codeItemToExclude"));
						}
						if (searchContextMap.get("codeOriginWarehouse") != null) {
							parameterMinis.setCodeWarehouse((String) searchContextMap.get("codeOriginWarehouse"));
						}
						if (searchContextMap.get("codeOriginLocation") != null) {
							parameterMinis.setCodeLocationToExclude((String) searchContextMap.get("codeOriginLocation"));
						}
						// Any non-null "spontaneous" value turns the spontaneous-inventory mode on
						// and also filters by the item under ItemDTOField.code. With a null
						// context map, neither mode flag is set.
						if (searchContextMap.get("spontaneous") != null) {
							parameterMinis.setForInventorySpontaneous(Boolean.TRUE);
							parameterMinis.setCodeItem((String) searchContextMap.get(ItemDTOField.code.name()));
						} else {
							parameterMinis.setForInventorySpontaneous(Boolean.FALSE);
						}
					}
					result = SearchResultDAO.findDetailStockageWithoutItemWh(db, parameterMinis);
					break;
				case COST_CENTER:
					result = SearchResultDAO.findCostCenters(db, searchKeywords);
					break;
				case MATERIALNOTINSTOCK:
					// Needs a non-null context map, since it is read here without a null check.
					result = SearchResultDAO.findMaterials(db, searchKeywords, true, (String) searchContextMap.get(StockHeaderSearchContext.ITEM.value));
					break;
				case PREPARED_INVENTORY:
					SearchResultDAO.SearchParameters parametersForPreparedInventory = new SearchResultDAO.SearchParameters(searchKeywords);
					// The owner activity must be a PreparedInventoryLineListActivity, because the
					// prepared inventory id comes from it through this cast.
					parametersForPreparedInventory.setPreparedInventoryId(((PreparedInventoryLineListActivity) ownerActivity).getPreparedInventoryId());

					String sortTypeStr = searchContextMap == null ? null : (String) searchContextMap.get("preparedInventoryLineSort");
					PreparedInventoryLineListActivity.SortType sortType = null;
					if (sortTypeStr != null) {
						try {
							// A stored sort name that is not a SortType constant falls back to a
							// null sort instead of failing the search.
							sortType = PreparedInventoryLineListActivity.SortType.valueOf(sortTypeStr);
						} catch (IllegalArgumentException ex) {
							sortType = null;
						}
					}
					result = SearchResultDAO.findDetailBatchesForPreparedInventoryLine(db, ownerActivity, parametersForPreparedInventory, sortType);
					break;
				case TIMESHEET_TECHNICIANS:
					// The connected user's actor id is passed so the technician query can place
					// that actor first.
					String currentConnectedActorId = Prefs.getUserActor(db).id;
					result = TechnicianDAO.findSearchResultWithConnectedFirst(db, currentConnectedActorId, searchKeywords);
					break;
				case TIMESHEET_HOUR_TYPES:
					// Needs a context map, which may carry the selected technician under
					// "technicianId".
					String selectedTechnician = (String) searchContextMap.get("technicianId");
					result = HourTypeDAO.findSearchResult(db, selectedTechnician, searchKeywords);
					break;
				case MEASURE_POINT:
					// Measure point lookup is delegated to the measure adapter subclass. Other
					// adapters return no results for this type.
					if (AbstractSearchResultListAdapter.this instanceof SearchMeasureResultListAdapter) {
						result = ((SearchMeasureResultListAdapter) AbstractSearchResultListAdapter.this).findMeasurePoints(searchKeywords);
					} else {
						result = Collections.emptyList();
					}
					break;
				default:
					result = Collections.emptyList();
					break;
			}
			return result;
		}

		private List<? extends SearchResultDTO> searchServerCarlSource() {
			// One HTTP client serves the main search and every extra search type.
			final HttpClient httpClient = HttpServices.newHttpClient();
			@SuppressWarnings("unchecked") List<SearchResultDTO> result = (List<SearchResultDTO>) HttpServices.search(ownerActivity, httpClient, searchType, searchKeywords,
					searchContextMap, searchFromLine);
			// Results of the extra types are appended after the main results. ITEM results are
			// rebuilt as SearchConsumptionResult rows flagged as nomenclature. For example, with a
			// main result of 2 rows and extra types [ITEM, X] returning 1 and 3 rows, 6 rows are
			// returned in that order.
			if (searchTypeOther != null) {
				List<SearchResultDTO> searchResultDTOs = new ArrayList<SearchResultDTO>();
				for (String searchTypeString : searchTypeOther) {
					if (SearchType.ITEM.value.equals(searchTypeString)) {
						@SuppressWarnings("unchecked") List<SearchResultDTO> results = (List<SearchResultDTO>) HttpServices.search(ownerActivity, httpClient,
								SearchType.getSearchType(searchTypeString), searchKeywords, searchContextMap, searchFromLine);
						if (results != null) {
							for (SearchResultDTO dto : results) {
								SearchConsumptionResult searchConsumptionResult = new SearchConsumptionResult();
								searchConsumptionResult.categoryCode = dto.categoryCode;
								searchConsumptionResult.categoryDesc = dto.categoryDesc;
								searchConsumptionResult.categoryNbElts = dto.categoryNbElts;
								searchConsumptionResult.itemCode = dto.code;
								searchConsumptionResult.itemDesc = dto.description;
								searchConsumptionResult.itemId = dto.id;
								searchConsumptionResult.version = dto.version;
								searchConsumptionResult.xtraTxt01 = dto.xtraTxt01;
								searchConsumptionResult.xtraTxt02 = dto.xtraTxt02;
								searchConsumptionResult.setNomenclature(true);
								searchResultDTOs.add(searchConsumptionResult);
							}
						}
					} else {
						@SuppressWarnings("unchecked") List<SearchResultDTO> results = (List<SearchResultDTO>) HttpServices.search(ownerActivity, httpClient,
								SearchType.getSearchType(searchTypeString), searchKeywords, searchContextMap, searchFromLine);
						if (results != null) {
							searchResultDTOs.addAll(results);
						}
					}
				}
				// If the main search returned null, the extra results are dropped and null is
				// returned, which shows the network error.
				if (result != null) {
					result.addAll(searchResultDTOs);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(final List<? extends SearchResultDTO> result) {
			// Reads the adapter's current task, so results are applied only while that latest
			// search is not cancelled.
			if (!task.isCancelled()) {
				addSearchResult(result, searchKeywords);
				// onPostExecute already runs on the UI thread, so runOnUiThread runs the refresh
				// immediately.
				ownerActivity.runOnUiThread(new Runnable() {
					public void run() {
						notifyDataSetChanged();
					}
				});
				int nbRes = 0;
				if (result != null) {
					// The reported count relies on SearchResultDTO equality, so duplicates count
					// once. For example, 3 rows where two are equal give nbRes 2 while 3 rows are
					// listed. A failed fetch reports 0.
					Set<? extends SearchResultDTO> uniqueResults = new HashSet<SearchResultDTO>(result);
					nbRes = uniqueResults.size();
				}
				onSearchStopped(nbRes);
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the fragment is told a search
			// started before any result arrives.
			onSearchStart();
		}
	}

	@Override
	public abstract void onEntityDetailReceived(CARLObject detailEntity, EntityType entityType);
}

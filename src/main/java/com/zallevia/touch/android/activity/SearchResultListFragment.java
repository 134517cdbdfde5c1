/*
 * Hosts a search box over a result list and turns what the user types, scans or taps into one of
 * three outcomes: a result returned to the calling screen, a newly started stock activity, or an
 * action sent to a wizard host. The fragment arguments fix the search type, usage type and server
 * type, and getAdapter picks the list adapter from them; every search then goes through
 * search(int) into that adapter's fetchItems. Typing is debounced through searchDelayed and
 * prepareSearch. The searchStarted and searchStopped callbacks toggle searchInProgress, which
 * blocks new searches and controls paging on scroll. A tapped row reaches handleSelectedResult and
 * a typed or scanned code reaches entityCodeSelected; both branch on usageType first, while
 * searchOnCreation and searchFromScan each last for one search and decide whether a single result
 * is picked automatically.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.app.ListFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.scan.ScanVisitable;
import com.zallevia.touch.android.service.HttpServices;
import com.zallevia.touch.android.service.StockHeaderSearchContext;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.KeyboardUtils;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.adapter.AbstractSearchResultListAdapter;
import com.zallevia.touch.android.utils.adapter.SearchBoxStockResultItem;
import com.zallevia.touch.android.utils.adapter.SearchBoxStockResultListAdapter;
import com.zallevia.touch.android.utils.adapter.SearchConsumptionResultListAdapter;
import com.zallevia.touch.android.utils.adapter.SearchDetailStockageResultListAdapter;
import com.zallevia.touch.android.utils.adapter.SearchDetailStockageSimpleResultListAdapter;
import com.zallevia.touch.android.utils.adapter.SearchDetailStockageWithAddResultListAdapter;
import com.zallevia.touch.android.utils.adapter.SearchHistoTaskResultListAdapter;
import com.zallevia.touch.android.utils.adapter.SearchMaterialResultItem;
import com.zallevia.touch.android.utils.adapter.SearchMaterialResultListAdapter;
import com.zallevia.touch.android.utils.adapter.SearchMeasureResultListAdapter;
import com.zallevia.touch.android.utils.adapter.SearchResultAddItemListAdapter;
import com.zallevia.touch.android.utils.adapter.SearchResultItem;
import com.zallevia.touch.android.utils.adapter.SearchResultListAdapter;
import com.zallevia.touch.android.utils.adapter.TimeSheetHourTypesLineResultListAdapter;
import com.zallevia.touch.android.utils.adapter.TimeSheetTechniciansLineResultListAdapter;
import com.zallevia.touch.android.utils.adapter.helper.PreparedInventoryLineResultListAdapter;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.android.view.ProgressView;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.dto.ItemDTOField;
import com.zallevia.touch.dto.SearchType;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultListFragment extends ListFragment implements ScanVisitable {
    /**
     * Minimum text length before prepareSearch starts a keyword search. It is protected so
     * subclasses can read it.
     */
    protected static final int SEARCH_CHARS_TO_TRIGGER = 3;
    /**
     * Debounce delay in milliseconds used by searchDelayed; each text change pushes the pending
     * search back by this amount.
     */
    private static final int DELAY_BEFORE_LAUNCHING_SEARCH_REQUEST = 300;

    private TextView saveButton;
    private TextView cancelButton;
    /**
     * Chosen once in onCreateView by getAdapter. It is then used for every fetch, for reading rows
     * back in searchStopped, and for cancellation in onDestroy.
     */
    private AbstractSearchResultListAdapter searchResultAdapter = null;

    /**
     * Set true only in searchStopped, and only when manual input is allowed and the type is
     * neither BATCH nor DETAIL_STOCKAGE. searchStarted sets it false again, and the Enter key runs
     * okListener only while it is true.
     */
    private boolean okButtonEnabled;
    /**
     * Created in initListeners, so it stays null until onActivityCreated has run; pressing Enter
     * before that does nothing.
     */
    private View.OnClickListener okListener;
    private Button qrButton;

    //Début du champ de recherche
    private ImageView backBtn;
    private EditText searchEditText;
    private Drawable cancelImg;
    private Drawable magnifyinGlassImg;

    //contexte de recherche
    private HashMap<String, Serializable> searchContextMap = null;
    private SearchType searchType = null;
    /**
     * Keyword last handed to the adapter. It can lag behind the text box while a search runs, and
     * searchStopped compares the two to catch up; onSaveInstanceState keeps it across recreation.
     */
    private String searchKeyword = null;
    protected String searchAttributeName;
    private UsageType usageType = null;
    /**
     * True only for the automatic search started from onActivityCreated in a wizard. It is cleared
     * at the end of searchStopped and in prepareSearch, so it covers exactly one search.
     */
    private boolean searchOnCreation = false;
    /**
     * Set when a scan fills the text box, so that searchStopped may select a single result
     * automatically; reset after that search ends.
     */
    private boolean searchFromScan = false;
    /**
     * Read with default true. When false, the Enter key listener is never installed and okListener
     * ignores clicks.
     */
    private boolean manualCodeInput;
    /**
     * Read with default true. When false, the OK action refuses an empty box and shows a toast
     * instead.
     */
    private boolean searchCanBeEmpty;

    //headers
    private TextView emptyText;
    private ImageView handImage;
    private ImageView noNetworkImage;
    private ProgressView searchNotPossibleImage;
    private boolean consumptionMode = false;

    public static final String EXTRA_NAME_RESULT_ID = "searchResultId";
    public static final String EXTRA_NAME_RESULT_CODE = "searchResultCode";
    public static final String EXTRA_NAME_RESULT_DESCRIPTION = "searchResultDescription";
    public static final String EXTRA_NAME_RESULT_UNIT = "unit";
    public static final String EXTRA_NAME_SEARCH_TYPE = "searchType";
    public static final String EXTRA_NAME_SEARCH_KEYWORD = "searchKeyword";
    public static final String EXTRA_NAME_SEARCH_CONTEXT = "searchContext";
    public static final String EXTRA_NAME_SEARCH_ATT_NAME = "searchAttributeName";
    public static final String EXTRA_NAME_USAGE_TYPE = "usageType";
    public static final String EXTRA_NAME_SEARCH_EMPTY = "searchEmpty";
    public static final String EXTRA_NAME_PROVENANCE = "provenance";
    public static final String EXTRA_NAME_TITRE_REGROUPEMENT = "searchTitreRegroupement";
    public static final String EXTRA_NAME_BATCH_ITEM_CODE = "batchItemCode";
    public static final String EXTRA_NAME_SEARCH_SERVER_TYPE = "searchServerType";
    public static final String EXTRA_NAME_OFFSET_STOCK_BATCH_ID = "offsetStockBatchId";
    public static final String EXTRA_NAME_OFFSET_STOCK_QUANTITY = "offsetStockQuantity";
    public static final String EXTRA_NAME_CONSUMPTIONS_MODE = "consumptionsMode";
    public static final String EXTRA_NAME_SEARCH_QR_CODE = "searchQRCode";
    public static final String EXTRA_NAME_MANUAL_CODE_INPUT = "manualCodeInput";

    public static final String EXTRA_NAME_SEARCH_TYPE_OTHER = "searchTypeOther";
    public static final String EXTRA_NAME_RESULT_PREVIOUS_VALUE = "searchResultPreviousValue";


    /**
     * True between searchStarted and searchStopped. While it is set, prepareSearch,
     * onResumeSearchMore and the scroll listener start nothing, and updateSearchText leaves
     * searchKeyword alone.
     */
    private boolean searchInProgress;
    /**
     * True when the last search returned at least one result, so another page may exist; the
     * scroll listener only asks for more rows while it is set.
     */
    private boolean moreResultsCouldBePending;
    /**
     * Armed after a search of three or more characters, or by a tap on the clear icon. Shortening
     * the text below the threshold then fires one search with an empty keyword and disarms it.
     */
    private boolean shouldResetIfLessThanXCharact = false;
    private List<String> searchTypeOther = null;
    private SearchServerType searchServerType;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = null;

        Bundle bundle = getArguments();
        // Without arguments the method returns null, so the fragment has no view; everything below
        // depends on the argument bundle.
        if (bundle == null) {
            return res;
        }
        searchContextMap = (HashMap<String, Serializable>) bundle.getSerializable(EXTRA_NAME_SEARCH_CONTEXT);
        searchType = SearchType.getSearchType(bundle.getString(EXTRA_NAME_SEARCH_TYPE));
        // A saved keyword takes priority over the argument keyword, so text typed before
        // recreation is restored.
        if (savedInstanceState != null) {
            searchKeyword = savedInstanceState.getString(EXTRA_NAME_SEARCH_KEYWORD);
        } else {
            searchKeyword = bundle.getString(EXTRA_NAME_SEARCH_KEYWORD);
        }
        searchAttributeName = bundle.getString(EXTRA_NAME_SEARCH_ATT_NAME);
        boolean searchQrcode = bundle.getBoolean(EXTRA_NAME_SEARCH_QR_CODE);
        usageType = (UsageType) bundle.getSerializable(EXTRA_NAME_USAGE_TYPE);
        searchServerType = (SearchServerType) bundle.getSerializable(EXTRA_NAME_SEARCH_SERVER_TYPE);
        consumptionMode = bundle.getBoolean(EXTRA_NAME_CONSUMPTIONS_MODE, false);
        // With no server type given, it is chosen from the current connection status: CARLSOURCE
        // when the status is 2, LOCAL otherwise. In consumption mode it stays null, so the adapter
        // sends the stock search to the server as a batch search.
        if (searchServerType == null && !consumptionMode) {
            if (SyncService.getConnectionStatus() == SyncService.STATUS_CONNECTED) {
                searchServerType = SearchServerType.CARLSOURCE;
            } else {
                searchServerType = SearchServerType.LOCAL;
            }
        }
        // Both flags are read before getAdapter runs because several adapters receive them in
        // their constructor.
        manualCodeInput = bundle.getBoolean(EXTRA_NAME_MANUAL_CODE_INPUT, true);
        searchCanBeEmpty = bundle.getBoolean(EXTRA_NAME_SEARCH_EMPTY, true);

        String offSetStockBatchId = bundle.getString(EXTRA_NAME_OFFSET_STOCK_BATCH_ID);
        // An absent quantity becomes 0.
        Double offSetStockQuantity = bundle.getDouble(EXTRA_NAME_OFFSET_STOCK_QUANTITY, 0D);
        if (bundle.getStringArray(EXTRA_NAME_SEARCH_TYPE_OTHER) != null) {
            searchTypeOther = Arrays.asList(bundle.getStringArray(EXTRA_NAME_SEARCH_TYPE_OTHER));
        }

        SearchType provenance = SearchType.getSearchType(bundle.getString(EXTRA_NAME_PROVENANCE));
        // provenance is the search type passed by the opening screen; getAdapter only uses it in
        // the ITEM branch.
        searchResultAdapter = getAdapter(searchType, bundle.getString(EXTRA_NAME_TITRE_REGROUPEMENT), provenance, offSetStockBatchId, offSetStockQuantity);

        res = inflater.inflate(R.layout.search_result_list, container, false);


        // Only reset here; initListeners builds the real listener once the activity exists.
        okListener = null;
        okButtonEnabled = false;

        qrButton = (Button) res.findViewById(R.id.qr_code_button);

        backBtn = (ImageView) res.findViewById(R.id.back_button);

        searchNotPossibleImage = (ProgressView) res.findViewById(R.id.search_not_possible);

        magnifyinGlassImg = getResources().getDrawable(R.drawable.search_icon);
        // setCompoundDrawables draws a drawable using its current bounds, so the bounds are set to
        // the intrinsic size first. The same is done for cancelImg below.
        magnifyinGlassImg.setBounds(0, 0, magnifyinGlassImg.getIntrinsicWidth(), magnifyinGlassImg.getIntrinsicHeight());

        searchEditText = (EditText) res.findViewById(R.id.search_edit_text);
        // A grey background with the magnifying glass on the left marks an empty box.
        // prepareSearch switches to the cancel icon on the right once text exists, and the touch
        // listener relies on that right-hand icon.
        searchEditText.setBackgroundResource(R.drawable.back_text_field_search_grey);
        searchEditText.setCompoundDrawables(magnifyinGlassImg, null, null, null);
        searchEditText.setHint(Prefs.label(R.string.iz_enter_your_search));

        cancelImg = getResources().getDrawable(R.drawable.ic_cancel);
        cancelImg.setBounds(0, 0, cancelImg.getIntrinsicWidth(), cancelImg.getIntrinsicHeight());

        setListAdapter(searchResultAdapter);

        emptyText = (TextView) res.findViewById(R.id.search_result_empty);
        emptyText.setText(Prefs.label(R.string.iz_please_enter_a_search));
        // With the QR argument set, the scanner is opened as soon as the view is built.
        if (searchQrcode) {
            searchWithQRCode();
        }

        handImage = (ImageView) res.findViewById(R.id.search_result_hand);
        noNetworkImage = (ImageView) res.findViewById(R.id.search_result_no_network);
        noNetworkImage.setVisibility(View.GONE);

        // This runs before initListeners adds the TextWatcher, so restoring the keyword does not
        // queue a debounced search by itself.
        searchEditText.setText(searchKeyword);

        // A non-blank restored keyword shows the active style and the clear icon right away.
        if (searchKeyword != null && !searchKeyword.trim().isEmpty()) {
            searchEditText.setBackgroundResource(R.drawable.back_text_field_search);
            searchEditText.setCompoundDrawables(null, null, cancelImg, null);
        }

        searchEditText.requestFocus();

        searchResultAdapter.notifyDataSetInvalidated();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the soft keyboard without forcing it open.
        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);

        if (manualCodeInput) {
            searchEditText.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter on key-down is always consumed, even when OK is disabled, so it never
                    // reaches the EditText or other handlers; every other key passes through.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                // do the same as OK button click
                                if (okButtonEnabled && okListener != null) {
                                    okListener.onClick(SearchResultListFragment.this.getView());
                                }
                                return true;
                        }
                    }
                    return false;
                }
            });
        }

        return res;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refreshes the list through a method that subclasses can override.
        onResumeSearchMore();
    }

    protected void onResumeSearchMore() {
        if (!this.searchInProgress) {
            this.searchResultAdapter.removeAllItems();
            this.search();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing both flags means the next onResume starts a fresh search and no scroll paging
        // fires in the meantime.
        this.searchInProgress = false;
        this.moreResultsCouldBePending = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        KeyboardUtils.hideKeyboard(getActivity(), searchEditText);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initListeners needs the list view, which exists only after onCreateView has returned its
        // layout.
        initListeners();
        if (UsageType.WIZARD.equals(usageType)) {
            AbstractWizardActivity wizardActivity = (AbstractWizardActivity) getActivity();
            // The automatic search runs only when moving forward through the wizard with no
            // keyword. For example, previous step 0 and current step 1 with an empty keyword sets
            // searchOnCreation and searches, and searchStopped may then auto-select. Going back
            // from step 2 to step 1 searches nothing here.
            if (wizardActivity.getPreviousStep() < wizardActivity.getCurrentStep() && (this.searchKeyword == null || this.searchKeyword.isEmpty())) {
                searchOnCreation = true;
                search();
            }
        }
    }

    @Override
    public boolean onScanResultReceived(String scanResult) {
        try {
            // The raw scan is parsed with the configured barcode prefix. An empty code is silently
            // ignored, and a format error shows a toast.
            String code = com.zallevia.touch.android.utils.TextUtils.parseCARLSourceQRCode(scanResult, Prefs.barcodePrefix());
            if (!TextUtils.isEmpty(code)) {
                boolean sameBehaviorAsOKButtonPressed;
                // A scan acts like typing the code and pressing OK only when no usage type is set
                // and manual input is allowed. Otherwise the code goes into the box and starts a
                // normal debounced search marked as coming from a scan.
                if (this.usageType == null && this.manualCodeInput) {
                    sameBehaviorAsOKButtonPressed = true;
                } else {
                    sameBehaviorAsOKButtonPressed = false;
                }
                if (sameBehaviorAsOKButtonPressed) {
                    entityCodeSelected(code);
                } else {
                    searchFromScan = true;
                    updateSearchText(code);
                }
            }
        } catch (ParseException pe) {
            Toast.makeText(getActivity(), Prefs.label(R.string.error_qrcode_format), Toast.LENGTH_SHORT).show();
        }
        // The scan is always reported as handled, also when parsing failed or the code was empty.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // SCAN_REQUEST_CODE is the one used by searchWithQRCode.
            case SearchResultListActivity.SCAN_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The emulator path in searchWithQRCode reaches this branch with a prepared
                    // intent as well.
                    String contents = data.getStringExtra("SCAN_RESULT");
                    this.onScanResultReceived(contents);
                }
                break;
            // Request code 1: a successful result from a child screen is passed on unchanged as
            // this activity's result, and the activity closes.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().setResult(resultCode, data);
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the keyword is saved; everything else is rebuilt from the arguments.
        outState.putString(EXTRA_NAME_SEARCH_KEYWORD, searchKeyword);
    }

    /**
     * Maps the search type to an adapter; a null type and types without their own case get the
     * generic SearchResultListAdapter. It must run after manualCodeInput, searchCanBeEmpty,
     * usageType and searchServerType are set, because several branches read them.
     */
    protected AbstractSearchResultListAdapter getAdapter(SearchType searchType, String titreRegroupement, SearchType provenance, String offsetStockBatchId, Double offsetStockQuantity) {
        AbstractSearchResultListAdapter res;

        if (searchType == null) {
            res = new SearchResultListAdapter(this, titreRegroupement, manualCodeInput, this.searchCanBeEmpty);
        } else {
            switch (searchType) {
                case DETAIL_STOCKAGE:
                    res = new SearchDetailStockageResultListAdapter(this, titreRegroupement, offsetStockBatchId, offsetStockQuantity);
                    break;
                case DETAIL_STOCKAGE_WITH_BATCH:
                    res = new SearchDetailStockageResultListAdapter(this, titreRegroupement, offsetStockBatchId, offsetStockQuantity);
                    break;
                case DETAIL_STOCKAGE_WITH_ADD:
                    res = new SearchDetailStockageWithAddResultListAdapter(this, titreRegroupement);
                    break;
                case TASK:
                    res = new SearchHistoTaskResultListAdapter(this, false);
                    break;
                case HISTO_TASK:
                    res = new SearchHistoTaskResultListAdapter(this, true);
                    break;
                case CONSUMPTION:
                    // The connection status at creation time decides the adapter: the generic
                    // adapter when offline, the consumption adapter when connected. Later
                    // connection changes do not swap it.
                    res = (SyncService.getConnectionStatus() != SyncService.STATUS_CONNECTED) ?
                            new SearchResultListAdapter(this, titreRegroupement, manualCodeInput, this.searchCanBeEmpty)
                            : new SearchConsumptionResultListAdapter(this);
                    break;
                case BATCH:
                // BATCH and DETAIL_STOCKAGE_MINI share the simple stock adapter.
                case DETAIL_STOCKAGE_MINI:
                    res = new SearchDetailStockageSimpleResultListAdapter(this, titreRegroupement);
                    break;
                case MEASURE_POINT:
                    String taskId = null;
                    String taskProcessId = null;
                    // Task ids come only from the SearchMeasureResultListFragment subclass; any
                    // other fragment passes null ids.
                    if (this instanceof SearchMeasureResultListFragment) {
                        taskId = ((SearchMeasureResultListFragment) this).getTaskId();
                        taskProcessId = ((SearchMeasureResultListFragment) this).getTaskProcessId();
                    }
                    res = new SearchMeasureResultListAdapter(this, taskId, taskProcessId);
                    break;
                case BOXSTOCK:
                    res = new SearchBoxStockResultListAdapter(this, titreRegroupement);
                    break;
                case MATERIAL:
                    res = new SearchMaterialResultListAdapter(this, titreRegroupement);
                    break;
                case ITEM:
                    //provenance is BOXSTOCK or MATERIAL
                    if (UsageType.WIZARD.equals(usageType) && HttpServices.isConnected(getActivity()) && (SearchType.BOXSTOCK == provenance || SearchType.MATERIAL == provenance)) {
                        if (!SearchServerType.LOCAL.equals(searchServerType)) {
                            res = new SearchResultAddItemListAdapter(this, titreRegroupement, false);
                        } else {
                            res = new SearchResultAddItemListAdapter(this, titreRegroupement, manualCodeInput);
                        }
                    } else {
                        res = new SearchResultListAdapter(this, titreRegroupement, manualCodeInput, this.searchCanBeEmpty);
                    }
                    break;
                case PREPARED_INVENTORY:
                    res = new PreparedInventoryLineResultListAdapter(this);
                    break;
                case TIMESHEET_TECHNICIANS:
                    res = new TimeSheetTechniciansLineResultListAdapter(this);
                    break;
                case TIMESHEET_HOUR_TYPES:
                    res = new TimeSheetHourTypesLineResultListAdapter(this);
                    break;
                default:
                    res = new SearchResultListAdapter(this, titreRegroupement, manualCodeInput, this.searchCanBeEmpty);
                    break;
            }
        }
        return res;
    }

    /**
     * Puts the screen into the searching state until searchStopped. New searches and paging are
     * blocked, OK is disabled, the QR button is hidden and the progress view is shown.
     */
    public void searchStarted() {
        this.searchInProgress = true;
        this.okButtonEnabled = false;
        this.qrButton.setVisibility(View.GONE);
        this.searchNotPossibleImage.setVisibility(View.VISIBLE);
        this.emptyText.setText(Prefs.label(R.string.on_search));
        this.handImage.setVisibility(View.INVISIBLE);
        this.noNetworkImage.setVisibility(View.GONE);
    }

    /**
     * Auto-selection applies only in a wizard, for an on-creation search past the first step or
     * for a scan-triggered search. For example, a scan at step 0 gives true, while an on-creation
     * search at step 0 gives false. Subclasses may override this rule.
     */
    protected boolean selectResultIfOnlyOne(boolean searchOnCreation, boolean searchFromScan) {
        boolean selectResultIfOnlyOne = false;
        if (getActivity() != null && isInWizard()) {
            AbstractWizardActivity wizardActivity = (AbstractWizardActivity) getActivity();
            selectResultIfOnlyOne = (searchOnCreation && wizardActivity.getCurrentStep() > 0) || searchFromScan;
        }
        return selectResultIfOnlyOne;
    }

    public void searchStopped(int uniqueResultCount) {
        this.searchInProgress = false;
        // Any result means there may be another page; zero results stop paging until the next
        // search.
        this.moreResultsCouldBePending = uniqueResultCount > 0;

        // Exactly one result under the auto-select rule is handled as if the user had tapped it.
        // The QR button and progress view are then left as searchStarted set them.
        if (selectResultIfOnlyOne(searchOnCreation, searchFromScan) && uniqueResultCount == 1) {
            handleSelectedResult((SearchResultItem) searchResultAdapter.getItem(0));
        } else {
            this.qrButton.setVisibility(View.VISIBLE);
            this.searchNotPossibleImage.setVisibility(View.GONE);
            // BATCH and DETAIL_STOCKAGE never allow a typed code to be confirmed; other types
            // follow manualCodeInput.
            if (SearchType.BATCH == this.searchType || SearchType.DETAIL_STOCKAGE == this.searchType) {
                this.okButtonEnabled = false;
            } else {
                this.okButtonEnabled = this.manualCodeInput;
            }
        }

        if (getActivity() != null) {
            // In a stock-issue wizard doing a consumption search, the leading consumption rows
            // that have a reserved quantity are passed to the activity. The loop stops at the
            // first row of any other class.
            if (isInWizard() && getActivity() instanceof StockIssueActivity && searchType == SearchType.CONSUMPTION) {
                for (int i = 0; i < searchResultAdapter.getCount(); i++) {
                    Object itemObject = searchResultAdapter.getItem(i);
                    if (itemObject instanceof SearchConsumptionResultListAdapter.SearchConsumptionResultItem) {
                        SearchConsumptionResultListAdapter.SearchConsumptionResultItem item = (SearchConsumptionResultListAdapter.SearchConsumptionResultItem) itemObject;
                        if (item.getReservedQuantity() != null) {
                            ((StockIssueActivity) getActivity()).addReservedItem(item);
                        }
                    } else {
                        break;
                    }
                }
            }

            // displayItemLocal reads searchOnCreation, so these checks must run before the flag is
            // reset below. The first branch sends "item" without a result. Other empty wizard
            // searches send "itemNoResult", except in a stock wizard adding from local data.
            if (displayItemLocal(uniqueResultCount)) {
                ((AbstractWizardActivity) getActivity()).onFragmentAction(this, "item", null);
            } else if (noResultAndIsWizard(uniqueResultCount)) {
                // not when a stock wizard is adding from local data
                if (!(getActivity() instanceof AbstractWizardStockActivity)
                        || !AbstractWizardStockActivity.Step1Mode.ADD_FROM_LOCAL.equals(((AbstractWizardStockActivity) getActivity()).step1Mode)
                ) {
                    ((AbstractWizardActivity) getActivity()).onFragmentAction(this, "itemNoResult", null);
                }

            }
        }

        // Both flags are reset only after every check above has read them; resetting earlier would
        // disable auto-selection and displayItemLocal.
        this.searchOnCreation = false;
        this.searchFromScan = false;

        // prepareSearch does nothing while a search runs, so text typed in the meantime is caught
        // here. For example, "abc" was searched while the user typed "abcd"; the values differ, so
        // searchDelayed later searches "abcd".
        String searchEditTextValue = searchEditText.getText().toString();
        if (!TextUtils.equals(searchKeyword, searchEditTextValue)) {
            searchDelayed();
        }
    }

    /**
     * True only for an empty result from the automatic CARLSOURCE search of ITEM or CONSUMPTION in
     * a connected stock issue or entry wizard.
     */
    private boolean displayItemLocal(int nbResults) {
        Activity activity = getActivity();
        return  activity != null
                && HttpServices.isConnected(activity)
                && this.searchOnCreation
                && isInWizard()
                && (activity instanceof StockIssueActivity || activity instanceof StockEntryActivity)
                && (searchType == SearchType.CONSUMPTION || searchType == SearchType.ITEM)
                && searchServerType == SearchServerType.CARLSOURCE
                && nbResults == 0;
    }

    private boolean noResultAndIsWizard(int nbResults) {
        return nbResults == 0 && isInWizard();
    }

    private boolean isInWizard() {
        return this.usageType == UsageType.WIZARD;
    }

    /**
     * Branches in this order: wizard, stock issue or entry, ITEM search, then plain selection.
     */
    protected void handleSelectedResult(SearchResultItem searchResult) {
        if (this.isInWizard()) {
            ((AbstractWizardActivity) getActivity()).onFragmentAction(this, "item", searchResult);
        } else if (UsageType.STOCK_ISSUE.equals(usageType) || UsageType.STOCK_ENTRY.equals(usageType)) {
            // The casts rely on the adapters for MATERIAL, BOXSTOCK and TASK producing those row
            // classes. Any other search type sends an empty map.
            Map<String, String> searchContextMap = new HashMap<>();
            if (SearchType.MATERIAL == this.searchType) {
                searchContextMap.put(StockHeaderSearchContext.MATERIAL.value, searchResult.getCode());
                searchContextMap.put(StockHeaderSearchContext.ITEM.value, ((SearchMaterialResultItem) searchResult).getItemCode());
            } else if (SearchType.BOXSTOCK == this.searchType) {
                searchContextMap.put(StockHeaderSearchContext.ITEM.value, ((SearchBoxStockResultItem) searchResult).getItemCode());
            } else if (SearchType.TASK == this.searchType) {
                searchContextMap.put(StockHeaderSearchContext.MATERIAL.value, ((SearchHistoTaskResultListAdapter.SearchHistoTaskResultItem) searchResult).getMaterialCode());
                searchContextMap.put(StockHeaderSearchContext.ITEM.value, ((SearchHistoTaskResultListAdapter.SearchHistoTaskResultItem) searchResult).getItemCode());
            }
            Intent intentDestination = new Intent(getActivity(), usageType.getAssociatedActivityClass());
            intentDestination.putExtra(SearchResultListFragment.EXTRA_NAME_SEARCH_CONTEXT, (Serializable) searchContextMap);
            intentDestination.putExtra(SearchResultListFragment.EXTRA_NAME_RESULT_ID, searchResult.getId());
            intentDestination.putExtra(SearchResultListFragment.EXTRA_NAME_RESULT_CODE, searchResult.getCode());
            intentDestination.putExtra(SearchResultListFragment.EXTRA_NAME_RESULT_DESCRIPTION, searchResult.getDescription());
            intentDestination.putExtra(SearchResultListFragment.EXTRA_NAME_PROVENANCE, this.searchType.value);
            // Started from the activity with the wizard request code, so the answer goes to the
            // activity's onActivityResult and not to this fragment's.
            getActivity().startActivityForResult(intentDestination, AbstractWizardActivity.REQUEST_WIZARD_CODE);
        } else if (SearchType.ITEM == this.searchType) {
            //Fait partie de la manip des provenances et du batch
            HashMap<String, String> searchContextMap = new HashMap<>();
            searchContextMap.put(ItemDTOField.code.name(), searchResult.getCode());
            // The item code is added to the current intent's extras bundle under
            // EXTRA_NAME_BATCH_ITEM_CODE, and that bundle is handed to the BATCH search opened
            // next.
            Bundle bundle = getActivity().getIntent().getExtras();

            bundle.putString(SearchResultListFragment.EXTRA_NAME_BATCH_ITEM_CODE, searchResult.getCode());
            AbstractEntityDetailFragment.SearchClickListener.openSearchResultActivity(SearchType.BATCH,
                    getActivity().getIntent().getStringExtra(SearchResultListFragment.EXTRA_NAME_SEARCH_ATT_NAME), false, "",
                    searchContextMap, getActivity(), null, bundle, null, null, true, true);
        } else {
            // Plain pick mode returns the attribute name, id and code to the caller and closes the
            // screen.
            Intent intent = new Intent();
            intent.putExtra(SearchResultListFragment.EXTRA_NAME_SEARCH_ATT_NAME, searchAttributeName);
            intent.putExtra(SearchResultListFragment.EXTRA_NAME_RESULT_ID, searchResult.getId());
            intent.putExtra(SearchResultListFragment.EXTRA_NAME_RESULT_CODE, searchResult.getCode());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    protected void initListeners() {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row must be a SearchResultItem; a null row is treated as an impossible
                // state and throws.
                if (parent.getItemAtPosition(position) == null) {
                    throw new IllegalStateException("Erreur technique, ce cas ne devrait pas arriver");
                }
                SearchResultItem searchResult = (SearchResultItem) parent.getItemAtPosition(position);
                handleSelectedResult(searchResult);
            }
        });

        okListener = new View.OnClickListener() {
            @Override
            public void onClick(View target) {
                // Reads the raw box text rather than searchKeyword, so a code can be confirmed
                // before any search has run on it.
                if (manualCodeInput) {
                    String searchedText = SearchResultListFragment.this.searchEditText.getText().toString();
                    if (SearchResultListFragment.this.searchCanBeEmpty || !TextUtils.isEmpty(searchedText)) {
                        entityCodeSelected(searchedText);
                    } else {
                        Toast.makeText(SearchResultListFragment.this.getActivity(), Prefs.label(R.string.iz_please_enter_a_search), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchWithQRCode();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change, including setText from updateSearchText and resetSearch,
                // restarts the debounce.
                searchDelayed();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable, which is set only
                // while the box holds text.
                int CANCEL_PICTURE_POS = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (SearchResultListFragment.this.searchEditText.getCompoundDrawables()[CANCEL_PICTURE_POS] != null) {
                        // The hit area is the icon's width inside the right padding. For example,
                        // width 400, padding 10 and icon 48 clear the box for a tap with x above
                        // 342.
                        if (event.getX() > SearchResultListFragment.this.searchEditText.getWidth() - SearchResultListFragment.this.searchEditText.getPaddingRight() - SearchResultListFragment.this.cancelImg.getIntrinsicWidth()) {
                            SearchResultListFragment.this.shouldResetIfLessThanXCharact = true;
                            SearchResultListFragment.this.searchEditText.setText("");
                        }
                    }
                }
                // Returning false lets the EditText handle the touch as usual (focus, cursor).
                return false;
            }
        });

        // Scroll paging is set up only for server searches.
        if (searchServerType == SearchServerType.CARLSOURCE) {
            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // nothing to do
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    boolean isOnline = SyncService.getConnectionStatus() == SyncService.STATUS_CONNECTED;
                    // For example, first visible 10 plus 10 visible equals 20 rows in total, so
                    // the last row shows and search(20) asks for the rows after the first 20.
                    boolean lastItemVisibleIsLastItemInList = firstVisibleItem + visibleItemCount == totalItemCount;
                    // searchInProgress prevents repeated requests while the list stays at the
                    // bottom, and moreResultsCouldBePending stops paging after an empty page.
                    boolean searchMore = isOnline && lastItemVisibleIsLastItemInList && !searchInProgress && moreResultsCouldBePending;
                    if (searchMore) {
                        search(getListView().getCount());
                    }
                }
            });
        }

        if (backBtn != null) {
            // In a wizard, back is sent to the host as a "back" action instead of closing the
            // activity.
            if (UsageType.WIZARD.equals(this.usageType)) {
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AbstractWizardActivity) getActivity()).onFragmentAction(SearchResultListFragment.this, "back", null);
                    }
                });
            } else {
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
            }
        }
    }

    /**
     * Handles a code that was typed and confirmed, or scanned, rather than a list row. It branches
     * on stock issue or entry, then wizard, then plain pick.
     */
    protected void entityCodeSelected(String entityCode) {
        if (UsageType.STOCK_ISSUE == usageType || UsageType.STOCK_ENTRY == usageType) {
            startStockActivity(entityCode, searchType, usageType.associatedActivityClass);
        } else if (this.isInWizard()) {
            // In a wizard, only ITEM or CONSUMPTION codes searched locally or while offline are
            // resolved here, against the local database; other cases do nothing.
            if (!((SearchType.ITEM == searchType || SearchType.CONSUMPTION == searchType) && (SearchServerType.LOCAL.equals(searchServerType) || !HttpServices.isConnected(getActivity())))) {
                // nothing to do for online searches or other search types
            } else {
                SearchResultItem searchResult = new SearchResultItem();
                searchResult.setCode(entityCode);
                SQLiteDatabase db = DataBaseHelper.getReadableDatabase(getActivity());
                Item item = ItemDAO.getItemByCode(db,entityCode);
                // A known stockable item is forwarded with its id. An unknown item is forwarded
                // with only its code when stock menu access is off. A known non-stockable item, or
                // an unknown item with stock access, leads to no action.
                if (item != null && item.stockable) {
                    searchResult.setId(item.id);
                    ((AbstractWizardActivity) getActivity()).onFragmentAction(SearchResultListFragment.this, "item", searchResult);
                } else {
                    if (item == null && !Prefs.stockMenuAccess()) {
                        // item non connu de la base de données locale, peut etre une création a la volée
                        ((AbstractWizardActivity) getActivity()).onFragmentAction(SearchResultListFragment.this, "item", searchResult);
                    }
                }
            }
        } else {
            Intent intent = new Intent();
            // All extras of the calling intent are copied into the result before the attribute
            // name and code are added; no id is sent, unlike handleSelectedResult.
            intent.putExtras(getActivity().getIntent());
            intent.putExtra(SearchResultListFragment.EXTRA_NAME_SEARCH_ATT_NAME, searchAttributeName);
            intent.putExtra(SearchResultListFragment.EXTRA_NAME_RESULT_CODE, entityCode);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    protected void updateSearchText(String qrCode) {
        // The keyword changes only while idle. During a search, searchStopped later sees the box
        // differ and searches again, and setText always fires the TextWatcher.
        if (!this.searchInProgress) {
            this.searchKeyword = qrCode;
        }
        this.searchEditText.setText(qrCode);
    }

    /**
     * For MATERIAL, sends the material code plus the code of its linked item when both exist
     * locally. For BOXSTOCK the code is sent as the item code, and other types send an empty map.
     * It uses startActivity, so no result comes back.
     */
    private void startStockActivity(String code, SearchType searchType, Class<? extends Activity> activityToStart) {
        Map<String, String> searchContextMap = new HashMap<>();
        if (SearchType.MATERIAL == searchType) {
            searchContextMap.put(StockHeaderSearchContext.MATERIAL.value, code);
            SQLiteDatabase db = DataBaseHelper.getReadableDatabase(getActivity());
            Material material = MaterialDAO.getMaterialByCode(db,code);
            if (material != null && material.itemId != null) {
                Item item = ItemDAO.getItemByIdTouch(db, material.itemId);
                if (item != null) {
                    searchContextMap.put(StockHeaderSearchContext.ITEM.value, item.code);
                }
            }
        } else if (SearchType.BOXSTOCK == searchType) {
            searchContextMap.put(StockHeaderSearchContext.ITEM.value, code);
        }
        Intent intentDestination = new Intent(getActivity(), activityToStart);
        intentDestination.putExtra(SearchResultListFragment.EXTRA_NAME_SEARCH_CONTEXT, (Serializable) searchContextMap);
        // The cast selects the String overload of putExtra, so the id and description extras are
        // present but null, since no row was chosen.
        intentDestination.putExtra(SearchResultListFragment.EXTRA_NAME_RESULT_ID, (String) null);
        intentDestination.putExtra(SearchResultListFragment.EXTRA_NAME_RESULT_CODE, code);
        intentDestination.putExtra(SearchResultListFragment.EXTRA_NAME_RESULT_DESCRIPTION, (String) null);
        intentDestination.putExtra(SearchResultListFragment.EXTRA_NAME_PROVENANCE, searchType.value);
        getActivity().startActivity(intentDestination);
    }

    protected void searchDelayed() {
        // Removing before posting keeps at most one search pending. For example, three keystrokes
        // 100 ms apart lead to a single prepareSearch 300 ms after the last one.
        this.searchHandler.removeCallbacks(this.searchRunnable);
        this.searchHandler.postDelayed(this.searchRunnable, DELAY_BEFORE_LAUNCHING_SEARCH_REQUEST);
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs the fragment, and
     * searchRunnable runs on that thread while touching the views.
     */
    private Handler searchHandler = new Handler();

    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            prepareSearch();
        }
    };

    private void prepareSearch() {
        String text = searchEditText.getText().toString();

        // The box style follows the text, which switches between the cancel icon used by the touch
        // listener and the magnifying glass.
        if (!TextUtils.isEmpty(text)) {
            searchEditText.setBackgroundResource(R.drawable.back_text_field_search);
            searchEditText.setCompoundDrawables(null, null, cancelImg, null);
        } else {
            searchEditText.setBackgroundResource(R.drawable.back_text_field_search_grey);
            searchEditText.setCompoundDrawables(magnifyinGlassImg, null, null, null);
        }

        // Nothing starts while a search runs, because searchStopped queues the catch-up. Three or
        // more characters search with the new text; shorter text searches only once, and only if
        // the reset flag is armed. Example: after "abc", deleting to "ab" runs a search with ""
        // and disarms the flag, and deleting further to "a" does nothing.
        if (!searchInProgress) {
            if (text.length() >= SEARCH_CHARS_TO_TRIGGER) {
                searchResultAdapter.removeAllItems();
                this.searchKeyword = text;
                this.shouldResetIfLessThanXCharact = true;
                // Typed searches are never on-creation searches, so they cannot trigger the
                // on-creation auto-selection.
                this.searchOnCreation = false;
                this.search();
            } else if (shouldResetIfLessThanXCharact) {
                searchResultAdapter.removeAllItems();
                this.searchKeyword = "";
                this.shouldResetIfLessThanXCharact = false;
                this.searchOnCreation = false;
                this.search();
            }
        }
    }

    protected void search() {
        // Starts a fresh search from the first line.
        this.search(0);
    }

    protected void search(int searchFromLine) {
        // Forwards all current search state. searchFromLine is 0 for a new search and the current
        // row count when paging.
        searchResultAdapter.fetchItems(this.searchType, this.searchKeyword, this.searchContextMap, this.searchAttributeName, searchFromLine, this.searchServerType, this.searchTypeOther, this.consumptionMode, this.searchFromScan);
    }

    protected void searchWithQRCode() {
        // On the emulator image the scanner is skipped, and a fixed scan result is fed through
        // onActivityResult as if it had been scanned.
        boolean isOnEmulator = "google_sdk".equals(Build.PRODUCT);
        if (isOnEmulator) {
            Intent intent = new Intent();
            intent.putExtra("SCAN_RESULT", "urn:cs:code:Location");
            onActivityResult(SearchResultListActivity.SCAN_REQUEST_CODE, Activity.RESULT_OK, intent);
        } else {
            // The external scanner is started by its intent action, and its answer returns in
            // onActivityResult as the SCAN_RESULT extra.
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            try {
                startActivityForResult(intent, SearchResultListActivity.SCAN_REQUEST_CODE);
            } catch (ActivityNotFoundException anfe) {
                Log.e("CARLTouch", anfe.getMessage(), anfe);
                PopupUtils.displaySimplePopup(getActivity(), Prefs.label(R.string.msg_activity_not_found_excep));
            }
        }
    }

    public TextView getCancelButton() {
        return cancelButton;
    }

    public void setCancelButton(TextView cancelButton) {
        this.cancelButton = cancelButton;
    }

    public TextView getSaveButton() {
        return saveButton;
    }

    public void setSaveButton(TextView saveButton) {
        this.saveButton = saveButton;
    }

    /**
     * CARLSOURCE searches are the only ones with scroll paging; in consumption mode without a type
     * given, the value stays null.
     */
    public enum SearchServerType {CARLSOURCE, LOCAL}

    /**
     * STOCK_ISSUE and STOCK_ENTRY name the activity started after a selection. WIZARD has none, so
     * getAssociatedActivityClass returns null for it and its selections go to the wizard host
     * instead.
     */
    public enum UsageType {
        STOCK_ISSUE(StockIssueActivity.class),
        STOCK_ENTRY(StockEntryActivity.class),
        WIZARD;

        private Class<? extends Activity> associatedActivityClass;

        public Class<? extends Activity> getAssociatedActivityClass() {
            return associatedActivityClass;
        }

        UsageType(Class<? extends Activity> associatedActivityClass) {
            this.associatedActivityClass = associatedActivityClass;
        }

        UsageType() {
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the adapter's search and any pending debounced search, so no callback touches
        // the views after destruction.
        this.searchResultAdapter.cancelSearch();
        this.searchInProgress = false;
        this.moreResultsCouldBePending = false;
        searchHandler.removeCallbacks(searchRunnable);
        super.onDestroy();
    }

    /**
     * Clearing the text fires the TextWatcher, but prepareSearch then finds empty text with the
     * reset flag disarmed and starts nothing. The state is reset, and the next search uses an
     * empty keyword.
     */
    public void resetSearch() {
        if (searchEditText != null) {
            searchEditText.setText("");
        }
        searchKeyword = "";
        shouldResetIfLessThanXCharact = false;
        this.searchOnCreation = false;
        this.searchFromScan = false;
    }

    public HashMap<String, Serializable> getSearchContextMap() {
        return searchContextMap;
    }

    public AbstractSearchResultListAdapter getSearchResultAdapter() {
        return searchResultAdapter;
    }

}

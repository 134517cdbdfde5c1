/*
 * Hosts a searchable, sortable entity list split into in-progress, conflict and history tabs, with
 * a navigation drawer for moving between the app's list and stock screens. Subclasses supply the
 * list fragment class, the tab label, the drawer entry and the sort options. onCreate builds the
 * drawer, the stock popup menus and the tabs, and the tab listener creates or reattaches the
 * fragment for the chosen tab and records it in displayedListFragment. Search text, scan results,
 * sort choices and tab refreshes all act on that fragment. A TabBehavior passed to refreshTabs or
 * switchToTab runs once the target tab is shown.
 */
package com.zallevia.touch.android.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.SortInfo;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.activity.SearchResultListFragment.SearchServerType;
import com.zallevia.touch.android.activity.SearchResultListFragment.UsageType;
import com.zallevia.touch.android.connection.DbReinitHandler;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.dao.LocationDAO;
import com.zallevia.touch.android.utils.CarlTouchSimpleDialogFragment;
import com.zallevia.touch.android.utils.IListDialogListener;
import com.zallevia.touch.android.utils.Intents;
import com.zallevia.touch.android.utils.KeyboardUtils;
import com.zallevia.touch.android.utils.ListDialogFragment.LabelRef;
import com.zallevia.touch.android.utils.ListWithPrefs;
import com.zallevia.touch.android.utils.ListWithPrefs.FilterList;
import com.zallevia.touch.android.utils.LocationUtils;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.android.utils.adapter.DetailFragmentFactory;
import com.zallevia.touch.android.utils.adapter.RadioButtonAdapter;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.MovementTypeCategory;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.SearchType;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base activity for the entity list screens. Fragments report selections through onEntitySelected,
 * and the change-user confirmation dialog reports back through the button callbacks. Most methods
 * read displayedListFragment without a null check, so they depend on onCreate having added the
 * first tab.
 */
public abstract class AbstractEntityListActivity extends AbstractEntityActivity implements
		AbstractEntityListFragment.OnEntitySelectedListener, ISimpleDialogListener {

	/**
	 * Extra key read from the scanner's result Intent in onActivityResult. The emulator shortcut
	 * in showSearchBox writes under the same key.
	 */
	protected static final String SCAN_RESULT = "SCAN_RESULT";
	/**
	 * Intent action that starts an external barcode scanner. showSearchBox catches
	 * ActivityNotFoundException when no app handles it.
	 */
	protected static final String SCAN_ACTIVITY = "com.google.zxing.client.android.SCAN";
	/**
	 * Request code for the scanner, matched in onActivityResult to route the scanned text to
	 * onScanResultReceived.
	 */
	protected static final int SCAN_REQUEST_CODE = 42;
	/**
	 * Request code given to the change-user confirmation dialog. onPositiveButtonClicked checks it
	 * before changing user, so the drawer login row and the parameters menu must both use this
	 * value.
	 */
	protected static final int REQUEST_CODE_CHANGE_USER = 63511435;

	/**
	 * Each tab tag serves three purposes: it is the TabSpec tag, the FragmentManager tag of that
	 * tab's list fragment, and the TAB_TYPE_PARAMETER argument the fragment receives.
	 */
	public static final String TAB_IN_PROGRESS = "tab_in_progress";
	public static final String TAB_CONFLICT = "tab_conflict";
	public static final String TAB_HISTORIC = "tab_historic";

	/**
	 * Argument key under which the tab listener passes one of the three tab tags to a newly
	 * created list fragment.
	 */
	public static final String TAB_TYPE_PARAMETER = "tab_type";
	/**
	 * Fragment tag of the spontaneous inventory choice popup. Scan handling uses it to find the
	 * popup, to check whether it is visible and to dismiss it.
	 */
	private static final String FRAGMENT_TAG_POPUP_SPONTANEOUS_INVENTORY = "SPONTANEOUS_INVENTORY_POPUP_TAG";

	/**
	 * These values identify drawer entries and are stored in each row under SPINNER_DATA_POSITION.
	 * They are not list indexes, because rows the user has no access to are left out of the list.
	 */
	public static final int LOGIN_POSITION = 0;
	public static final int MAINTENANCE_TITLE_POSITION = 1;
	public static final int TASK_TITLE_POSITION = 2;
	public static final int MATERIAL_TITLE_POSITION = 3;
	public static final int LOCATIONBOX_TITLE_POSITION = 4;
	public static final int STOCK_TITLE_POSITION = 5;
	public static final int STOCK_MOVEMENT_TITLE_POSITION = 6;
	public static final int STOCK_MOVEMENT_ISSUE_TITLE_POSITION = 7;
	public static final int STOCK_MOVEMENT_ENTRY_TITLE_POSITION = 8;
	public static final int STOCK_LOCATION_CHG_TITLE_POSITION = 9;
	public static final int STOCK_SPONTANEOUS_INVENTORY_TITLE_POSITION = 10;
	public static final int STOCK_PREPARED_INVENTORY_TITLE_POSITION = 11;

	/**
	 * Request code for the ringtone picker started by actionMenuParameters. onActivityResult saves
	 * the chosen URI in Prefs.
	 */
	public static final int ACTIVITY_SET_RINGTONE = 43;

	protected TabHost tabHost;

	protected MenuItem addMenuItem;
	protected MenuItem searchMenuItem;
	protected MenuItem sortMenuItem;
	protected MenuItem filterMenuItem;

	protected Drawable cancelImg;
	protected EditText searchEditText;
	protected ImageButton qrButton;
	protected View.OnClickListener requestScanCodeOnClickListener;
	protected TextWatcher searchEditTextWatcher;
	protected MenuItem.OnMenuItemClickListener sortOnClickListener;
	protected DrawerLayout drawerLayout;
	protected ListView drawerList;
	protected ActionBarDrawerToggle drawerToggle;
	/**
	 * Row data shared by reference with DrawerAdapter. initData clears and refills this same list,
	 * so the click listener and setActionBarTitle always read the rows currently displayed.
	 */
	protected List<Map<String, String>> drawerData = new ArrayList<Map<String, String>>();

	/**
	 * Stock issue and entry popup entries. onCreate replaces both with ListWithPrefs lists
	 * filtered by the user's permission flags.
	 */
	protected List<LabelRef> issueStockMenuLabels = new ArrayList<LabelRef>();
	protected List<LabelRef> entryStockMenuLabels = new ArrayList<LabelRef>();

	/**
	 * Pending action for the next tab switch. switchToTab sets it just before changing tab, and
	 * the tab listener hands it to the newly shown fragment and clears it so that it runs only
	 * once.
	 */
	protected Runnable afterTabChanged;
	protected Location currentLocation;
	/**
	 * List fragment of the tab currently shown. The tab listener sets it, and search, sort, scan
	 * and tab refresh all act on it.
	 */
	public AbstractEntityListFragment displayedListFragment;
	public String displayedEntityId;
	public String displayedEntityFragmentType;

	/**
	 * Keys of the string map that describes one drawer row. All values are stored as strings and
	 * parsed back when needed.
	 */
	private static final String SPINNER_DATA_LEVEL_KEY = "key";
	private static final String SPINNER_DATA_POSITION = "position";
	private static final String SPINNER_DATA_TEXT_KEY = "text";
	private static final String SPINNER_DATA_NUMBER_KEY = "number";
	/**
	 * Row key for the clickable flag, stored as "true" or "false".
	 */
	public static final String SPINNER_DATA_CLICKABLE_KEY = "clickable";

	/**
	 * The scanner result is passed on only when the scan succeeded. The picked ringtone URI is
	 * saved only when the picker returns OK and the URI is non-null. Other request codes are
	 * ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SCAN_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				String resultValue = data.getStringExtra(SCAN_RESULT);
				onScanResultReceived(resultValue);
			}
			break;
		case ACTIVITY_SET_RINGTONE:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (uri != null) {
					Prefs.setSoundURI(uri.toString());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on every menu invalidation. Each run rebinds the search field from the search item's
	 * action view and rebuilds every listener on it, so no view reference from an earlier menu
	 * remains in use.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// An open drawer hides parameters, help, search and sort. The drawer callbacks call
		// invalidateOptionsMenu so that this check runs again.
		boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);

		// Parameters, help, search and sort are invisible if drawerLayout is open
		addMenuItem.setEnabled(Prefs.configCompleted());
		menu.findItem(R.id.parameter).setVisible(drawerOpen ? false : true);
		menu.findItem(R.id.help).setVisible(drawerOpen ? false : true);

		searchMenuItem.setVisible(drawerOpen ? false : true);
		// Expanding the search action shows the search box without asking for a scan. Collapsing
		// it hides the box and restores the tabs.
		searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

			public boolean onMenuItemActionExpand(MenuItem item) {
				showSearchBox(false);
				return true;
			}

			public boolean onMenuItemActionCollapse(MenuItem item) {
				hideSearchBox();
				return true;
			}

		});

		// The search field and the scan button are found inside the action view of the search item
		// rather than in the activity layout.
		View searchMenuItemView = searchMenuItem.getActionView();
		searchEditText = (EditText) searchMenuItemView.findViewById(R.id.search_edit_text);
		searchEditText.setHint(Prefs.label(R.string.iz_enter_your_search));

		// Bounds must be set explicitly because setCompoundDrawables, unlike the
		// WithIntrinsicBounds variant, does not size the drawable.
		cancelImg = getResources().getDrawable(R.drawable.ic_cancel);
		cancelImg.setBounds(0, 0, cancelImg.getIntrinsicWidth(), cancelImg.getIntrinsicHeight());

		// Restores the background and cancel icon to match any text already in the field when the
		// menu is rebuilt while search is expanded.
		rerenderSearchEditText();

		qrButton = (ImageButton) searchMenuItemView.findViewById(R.id.white_qr_code_icon);

		// The sort item title comes from the subclass string id, translated through Prefs.label.
		sortMenuItem.setTitle(Prefs.label(getSortOrderChoiceTitleStringId()));
		sortMenuItem.setVisible(drawerOpen ? false : true);
		filterMenuItem.setVisible(false);
		addMenuItem.setVisible(false);

		// Tapping the scan button opens the search box and also asks for a barcode scan.
		this.requestScanCodeOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchBox(true);
			}
		};

		// Each text change switches the field to a white background with a cancel icon when it has
		// text, or back to green without the icon when it is empty. It then restarts the search
		// delay.
		searchEditTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (s.length() > 0) {
					searchEditText.setBackgroundResource(R.drawable.back_text_field_actionbar_white);
					searchEditText.setCompoundDrawables(null, null, cancelImg, null);

				} else {
					searchEditText.setBackgroundResource(R.drawable.back_text_field_actionbar_green);
					searchEditText.setCompoundDrawables(null, null, null, null);
				}

				// Removing the pending search before posting a new one means that only the last
				// change within DELAY_BEFORE_LAUNCHING_SEARCH_REQUEST triggers a search.
				searchHandler.removeCallbacks(searchRunnable);
				searchHandler.postDelayed(searchRunnable, DELAY_BEFORE_LAUNCHING_SEARCH_REQUEST);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		sortOnClickListener = new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				sortEntitiesChoiceList();
				return true;
			}
		};

		// Tapping the cancel icon clears the text. The listener returns false so the touch still
		// reaches the field's normal handling.
		searchEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean res = false;
				// Index 2 is the right-hand compound drawable, which is set only while the field
				// has text. For example, with a width of 400, right padding of 10 and an icon
				// width of 32, any release beyond x = 358 clears the field.
				if (searchEditText.getCompoundDrawables()[2] != null) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (event.getX() > searchEditText.getWidth() - searchEditText.getPaddingRight()
								- cancelImg.getIntrinsicWidth()) {
							searchEditText.setText("");
						}
					}
				}
				return res;
			}
		});

		// The watcher is added only after the touch listener and drawables are in place, and it
		// starts the delayed search through searchHandler.
		searchEditText.addTextChangedListener(searchEditTextWatcher);
		qrButton.setOnClickListener(requestScanCodeOnClickListener);
		sortMenuItem.setOnMenuItemClickListener(sortOnClickListener);

		return true;
	}

	/**
	 * Removes the pending search so that it cannot run against a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		searchHandler.removeCallbacks(searchRunnable);

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;

		// The drawer toggle is checked first because it consumes the home button tap to open or
		// close the drawer.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
		case R.id.parameter:
			actionMenuParameters(this);
			break;
		case R.id.help:
			actionMenuHelp(this);
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}

	/**
	 * Static so that other activities can show the same parameters popup. The ringtone result and
	 * the change-user dialog reply are delivered to the activity passed in, which must handle
	 * ACTIVITY_SET_RINGTONE and REQUEST_CODE_CHANGE_USER itself.
	 */
	public static void actionMenuParameters(final Activity activity) {
		List<LabelRef> prefsMenuLabels = new ArrayList<LabelRef>();
		prefsMenuLabels.add(new LabelRef(activity, R.string.menu_connection));
		prefsMenuLabels.add(new LabelRef(activity, R.string.menu_change_user));
		prefsMenuLabels.add(new LabelRef(activity, R.string.menu_pending_messages));
		prefsMenuLabels.add(new LabelRef(activity, R.string.menu_administration));
		prefsMenuLabels.add(new LabelRef(activity, R.string.menu_ringTone));
		prefsMenuLabels.add(new LabelRef(activity, R.string.menu_about));

		PopupUtils.displayPopupWithList(
				activity.getFragmentManager(),
				prefsMenuLabels,
				new IListDialogListener() {
					@Override
					public void onListItemSelected(View view, String value, int position, int reference, String id) {
						switch (reference) {
						case R.string.menu_connection:
							activity.startActivity(new Intent(activity, PrefsConnectionActivity.class));
							break;
						case R.string.menu_change_user:
							// Shows a yes/no confirmation instead of switching user at once. The
							// actual change happens in onPositiveButtonClicked when the request
							// code matches.
							CarlTouchSimpleDialogFragment.createBuilder(activity, (activity).getFragmentManager())
									.setRequestCode(REQUEST_CODE_CHANGE_USER)
									.setMessage(Prefs.label(R.string.change_user_confirmation))
									.setPositiveButtonText(Prefs.label(R.string.trueWord))
									.setNegativeButtonText(Prefs.label(R.string.falseWord)).show();
							break;
						case R.string.menu_administration:
							activity.startActivity(new Intent(activity, PrefsAdministrationActivity.class));
							break;
						case R.string.menu_pending_messages:
							activity.startActivity(new Intent(activity, PendingMessagesListActivity.class));
							break;
						case R.string.menu_about:
							activity.startActivity(new Intent(activity, PrefsAboutActivity.class));
							break;
						// Opens the system notification ringtone picker with the silent option
						// hidden and the current sound preselected. The choice comes back under
						// ACTIVITY_SET_RINGTONE.
						case R.string.menu_ringTone:
							Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
							intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
							intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
							intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(Prefs.soundURI()));
							activity.startActivityForResult(intent, ACTIVITY_SET_RINGTONE);
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Confirms the change-user dialog opened from the drawer login row or the parameters menu. Any
	 * other request code does nothing.
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if (requestCode == REQUEST_CODE_CHANGE_USER)
			DbReinitHandler.changeUser(true, "", false);
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		// none
	}

	/**
	 * Opens in the browser the help URL held by the translatable label app_help_url.
	 */
	public static void actionMenuHelp(final Context ctx) {
		String helpLabelURL = Prefs.label(R.string.app_help_url);

		Intents.openURL(ctx, helpLabelURL);
	}

	/**
	 * Inflates the shared action bar menu and keeps references to the items that
	 * onPrepareOptionsMenu configures every time the menu is invalidated.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		createMenuActionBar(this, menu);

		setListActionVisibility(menu, true);

		addMenuItem = menu.findItem(R.id.add);
		searchMenuItem = menu.findItem(R.id.search_menuitem);
		sortMenuItem = menu.findItem(R.id.sort_icon);
		filterMenuItem = menu.findItem(R.id.filter);

		return true;
	}

	/**
	 * Static so that other activities can use the same menu. Each item title is replaced by its
	 * Prefs.label translation.
	 */
	public static void createMenuActionBar(Activity activity, Menu menu) {
		activity.getMenuInflater().inflate(R.menu.actionbar, menu);

		Map<Integer, Integer> idToStringMap = new HashMap<Integer, Integer>() {
			{
				put(R.id.search_menuitem, R.string.menu_search);
				put(R.id.add, R.string.menu_add);
				put(R.id.sort_icon, R.string.menu_sort);
				put(R.id.filter, R.string.menu_filter);
				put(R.id.geolocate, R.string.label_localization);
				put(R.id.show_map, R.string.label_location);
				put(R.id.reset_signature, R.string.reset_signature);
				put(R.id.task_history, R.string.tasks_historic);
				put(R.id.parameter, R.string.menu_preferences);
				put(R.id.help, R.string.menu_help);
			}
		};

		// The map lists ids that do not all exist in every menu, so items missing from the
		// inflated menu are skipped.
		for (Map.Entry<Integer, Integer> entry : idToStringMap.entrySet()) {
			MenuItem menuItem = menu.findItem(entry.getKey());
			if (menuItem != null) {
				menuItem.setTitle(Prefs.label(entry.getValue()));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final AbstractEntityListActivity listActivity = this;

		// Records in the application object whether the stock movement list is the active screen.
		// startActivityAndCloseDrawer updates the same flag when it navigates.
		TouchApplication.getInstance().setInStockMovementList(listActivity instanceof StockMovementListActivity);

		setContentView(R.layout.entity_list_container);

		// Opens the readable database only if the inherited field is still null, so an instance
		// that already has one keeps it.
		if (dbReadable == null) {
			dbReadable = DataBaseHelper.getReadableDatabase(this);
		}

		// ACTION BAR
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setIcon(R.drawable.ic_app_action_bar);

		// Remove the vertical margins of the home icon
		ImageView icon = (ImageView) findViewById(android.R.id.home);
		// The layout params are cast to FrameLayout.LayoutParams, and this is done only when the
		// home icon view exists and already has params.
		if (icon != null && icon.getLayoutParams() != null) {
			FrameLayout.LayoutParams iconLp = (FrameLayout.LayoutParams) icon.getLayoutParams();
			iconLp.bottomMargin = 0;
			iconLp.topMargin = 0;
			icon.setLayoutParams(iconLp);
		}

		// Enables the home button so that the drawer toggle can use it, and replaces the title
		// with a custom view that setActionBarTitle fills.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.action_bar_title);

		// DRAWER
		OnItemClickListener drawerListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {

				// The clicked list index is mapped to the drawer entry id stored in the row. For
				// example, when maintenance and tasks are hidden, index 1 may hold
				// MATERIAL_TITLE_POSITION (3).
				int realItemPosition = Integer.valueOf(drawerData.get(itemPosition).get(SPINNER_DATA_POSITION));
				switch (realItemPosition) {
				case LOGIN_POSITION:
					CarlTouchSimpleDialogFragment.createBuilder(listActivity, (listActivity).getFragmentManager())
							.setRequestCode(REQUEST_CODE_CHANGE_USER)
							.setMessage(Prefs.label(R.string.change_user_confirmation))
							.setPositiveButtonText(Prefs.label(R.string.trueWord))
							.setNegativeButtonText(Prefs.label(R.string.falseWord)).show();
					break;
				case TASK_TITLE_POSITION:
					// Reselecting the screen that is already open only closes the drawer.
					// Otherwise the target list activity starts and this one finishes.
					if (getNavigationItem() != TASK_TITLE_POSITION) {
						startActivityAndCloseDrawer(new Intent(AbstractEntityListActivity.this, TasksListActivity.class), itemPosition, true);
					} else {
						drawerLayout.closeDrawer(drawerList);
					}
					break;
				case MATERIAL_TITLE_POSITION:
					if (getNavigationItem() != MATERIAL_TITLE_POSITION) {
						startActivityAndCloseDrawer(new Intent(AbstractEntityListActivity.this, MaterialsListActivity.class), itemPosition, true);
					} else {
						drawerLayout.closeDrawer(drawerList);
					}
					break;
				case LOCATIONBOX_TITLE_POSITION:
					if (getNavigationItem() != LOCATIONBOX_TITLE_POSITION) {
						startActivityAndCloseDrawer(new Intent(AbstractEntityListActivity.this, LocationBoxListActivity.class), itemPosition, true);
					} else {
						drawerLayout.closeDrawer(drawerList);
					}
					break;
				case STOCK_MOVEMENT_TITLE_POSITION:
					if (getNavigationItem() != STOCK_MOVEMENT_TITLE_POSITION) {
						startActivityAndCloseDrawer(new Intent(AbstractEntityListActivity.this, StockMovementListActivity.class), itemPosition, true);
					} else {
						drawerLayout.closeDrawer(drawerList);
					}
					break;
				case STOCK_MOVEMENT_ISSUE_TITLE_POSITION:
					drawerLayout.closeDrawer(drawerList);
					// Issue and entry use the same popup and differ only in their filtered labels,
					// movement category, usage type, title and wizard class.
					displayStockPopupFromMenu(itemPosition, issueStockMenuLabels, MovementTypeCategory.ISSUE, UsageType.STOCK_ISSUE, R.string.stock_selection_issue_title, StockIssueActivity.class);
					break;
				case STOCK_MOVEMENT_ENTRY_TITLE_POSITION:
					drawerLayout.closeDrawer(drawerList);
					displayStockPopupFromMenu(itemPosition, entryStockMenuLabels, MovementTypeCategory.ENTRY, UsageType.STOCK_ENTRY, R.string.stock_selection_entry_title, StockEntryActivity.class);
					break;
				case STOCK_LOCATION_CHG_TITLE_POSITION:
					drawerLayout.closeDrawer(drawerList);
					// Location change starts without finishing this list, so going back returns
					// here.
					Intent intent = new Intent(AbstractEntityListActivity.this, StockLocationChangeActivity.class);
					startActivityAndCloseDrawer(intent, itemPosition, false);
					break;
				case STOCK_SPONTANEOUS_INVENTORY_TITLE_POSITION:
					drawerLayout.closeDrawer(drawerList);
					displaySpontaneousInventoryPopupFromMenu(itemPosition);
					break;
				case STOCK_PREPARED_INVENTORY_TITLE_POSITION:
					if (getNavigationItem() != STOCK_PREPARED_INVENTORY_TITLE_POSITION) {
						startActivityAndCloseDrawer(new Intent(AbstractEntityListActivity.this, PreparedInventoryListActivity.class), itemPosition, true);
					} else {
						drawerLayout.closeDrawer(drawerList);
					}
					break;
				default:
					break;
				}
			}

			// Offers a spontaneous inventory by location or by item. The choice is passed to the
			// inventory list as the SOURCE extra ("location" or "item"). The popup is registered
			// under FRAGMENT_TAG_POPUP_SPONTANEOUS_INVENTORY so that a scan can complete it.
			private void displaySpontaneousInventoryPopupFromMenu(final int itemPosition) {
				List<LabelRef> spontaneousInventoryLabels = new ArrayList<LabelRef>();
				spontaneousInventoryLabels.add(new LabelRef(AbstractEntityListActivity.this, R.string.stock_spontaneousinventory_location_choice));
				spontaneousInventoryLabels.add(new LabelRef(AbstractEntityListActivity.this, R.string.stock_spontaneousinventory_item_choice));

				PopupUtils.displayPopupWithList(getFragmentManager(),
						Prefs.label(R.string.stock_spontaneousinventory_type_title),
						FRAGMENT_TAG_POPUP_SPONTANEOUS_INVENTORY,
						spontaneousInventoryLabels,
						new IListDialogListener() {
							@Override
							public void onListItemSelected(View view, String value, int position, int reference, String id) {
								Intent intent = new Intent(AbstractEntityListActivity.this, SpontaneousInventoryListActivity.class);
								switch (reference) {
								case R.string.stock_spontaneousinventory_item_choice:
									intent.putExtra("SOURCE", "item");
									break;
								case R.string.stock_spontaneousinventory_location_choice:
									intent.putExtra("SOURCE", "location");
									break;
								default:
									break;
								}
								startActivityAndCloseDrawer(intent, itemPosition, false);
							}
						});
			}

			// Shows the filtered stock source choices. Each search source opens
			// SearchStockResultListActivity with an empty keyword and a description prefixed by
			// the movement category label. "Nothing" opens the given wizard activity directly.
			private void displayStockPopupFromMenu(final int itemPosition, final List<LabelRef> stockmenuLabels, final MovementTypeCategory movementTypeCategory, final UsageType usageType, final int title, final Class<? extends AbstractWizardStockESActivity> stockActivity) {

				PopupUtils.displayPopupWithList(getFragmentManager(), Prefs.label(title), stockmenuLabels, new IListDialogListener() {
					// The category label is computed once per popup, when its listener is created,
					// and is reused for each choice.
					private final String descriptionPrefix = movementTypeCategory.getLabel(listActivity) + " ";

					@Override
					public void onListItemSelected(View v, String value, int position, int reference, String id) {

						switch (reference) {
						case R.string.stock_from_costcenter: {
							Intent intent = new Intent(AbstractEntityListActivity.this, SearchStockResultListActivity.class);
							intent.putExtra("searchType", SearchType.COST_CENTER.value);
							intent.putExtra("searchKeyword", "");
							intent.putExtra("usageType", usageType);
							intent.putExtra("searchAttributeName", (String) null);
							intent.putExtra("searchServerType", SearchServerType.LOCAL);
							intent.putExtra("searchResultDescription", descriptionPrefix + Prefs.label(R.string.stock_issue_from_costcenter));
							intent.putExtra("searchTitreRegroupement", Prefs.label(R.string.stock_from_costcenter));
							intent.putExtra("searchEmpty", false);
							startActivityAndCloseDrawer(intent, itemPosition, false);
							break;
						}
						case R.string.stock_from_task: {
							Intent intent = new Intent(AbstractEntityListActivity.this, SearchStockResultListActivity.class);
							intent.putExtra("searchType", SearchType.TASK.value);
							intent.putExtra("searchKeyword", "");
							intent.putExtra("usageType", usageType);
							intent.putExtra("searchAttributeName", (String) null);
							intent.putExtra("searchServerType", SearchServerType.CARLSOURCE);
							intent.putExtra("searchResultDescription", descriptionPrefix + Prefs.label(R.string.stock_issue_from_task));
							intent.putExtra("searchTitreRegroupement", Prefs.label(R.string.stock_from_task));
							intent.putExtra("searchEmpty", false);
							startActivityAndCloseDrawer(intent, itemPosition, false);
							break;
						}
						case R.string.stock_from_material: {
							Intent intent = new Intent(AbstractEntityListActivity.this, SearchStockResultListActivity.class);
							intent.putExtra("searchType", SearchType.MATERIAL.value);
							intent.putExtra("searchKeyword", "");
							intent.putExtra("usageType", usageType);
							intent.putExtra("searchAttributeName", (String) null);
							intent.putExtra("searchResultDescription", descriptionPrefix + Prefs.label(R.string.stock_issue_from_material));
							intent.putExtra("searchTitreRegroupement", Prefs.label(R.string.stock_from_material));
							intent.putExtra("searchEmpty", false);
							// Material searches run against local data only when the material menu
							// is enabled. Otherwise they use the CARLSOURCE server type.
							if (Prefs.materialMenuAccess()) {
								intent.putExtra("searchServerType", SearchServerType.LOCAL);
							} else {
								intent.putExtra("searchServerType", SearchServerType.CARLSOURCE);
							}
							startActivityAndCloseDrawer(intent, itemPosition, false);
							break;
						}
						case R.string.stock_from_localisation: {
							Intent intent = new Intent(AbstractEntityListActivity.this, SearchStockResultListActivity.class);
							intent.putExtra("searchType", SearchType.BOXSTOCK.value);
							intent.putExtra("searchKeyword", "");
							intent.putExtra("usageType", usageType);
							intent.putExtra("searchAttributeName", (String) null);
							intent.putExtra("searchServerType", SearchServerType.CARLSOURCE);
							intent.putExtra("searchResultDescription", descriptionPrefix + Prefs.label(R.string.stock_issue_from_localisation));
							intent.putExtra("searchTitreRegroupement", Prefs.label(R.string.stock_from_localisation));
							intent.putExtra("searchEmpty", false);
							startActivityAndCloseDrawer(intent, itemPosition, false);
							break;
						}
						// Skips the search step and opens the issue or entry wizard class passed
						// in by the caller.
						case R.string.stock_from_nothing: {
							Intent intent = new Intent(AbstractEntityListActivity.this, stockActivity);
							startActivityAndCloseDrawer(intent, itemPosition, false);
							break;
						}
						default: {
							break;
						}
						}
					}
				});
			}

			// Sets the stock movement list flag from the target class name before starting the
			// activity. When finishActivity is true this list is finished, so list screens replace
			// one another instead of stacking.
			private void startActivityAndCloseDrawer(Intent intent, int itemPosition, boolean finishActivity) {
				TouchApplication.getInstance().setInStockMovementList(intent.getComponent().getClassName().equals(StockMovementListActivity.class.getName()));
				startActivity(intent);
				if (finishActivity)
					finish();
				drawerList.setItemChecked(itemPosition, true);
				drawerLayout.closeDrawer(drawerList);
			}
		};

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);

		drawerList.setAdapter(new DrawerAdapter(this, drawerData));
		drawerList.setOnItemClickListener(drawerListener);

		// The toggle subclass keeps the drawer rows and the action bar title in step with the
		// drawer state.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerStateChanged(int newState) {
				super.onDrawerStateChanged(newState);
				// Rows are rebuilt when the drawer starts settling while still closed, that is,
				// when it is about to open. Access rights and the user label are therefore current
				// each time it is shown.
				if (newState == DrawerLayout.STATE_SETTLING) {
					if (!drawerLayout.isDrawerOpen(drawerList)) {
						((DrawerAdapter) drawerList.getAdapter()).initData(getBaseContext());
					}
				}
			}

			// Closing restores the current screen title and count, and invalidating the menu
			// brings back the items hidden while the drawer was open.
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				setActionBarTitle(false);
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				setActionBarTitle(true);
				invalidateOptionsMenu();
			}
		};
		// The initial title is set only after the adapter has filled drawerData, because
		// setActionBarTitle looks up the current screen's row there.
		drawerLayout.setDrawerListener(drawerToggle);
		setActionBarTitle(false);

		// The stock_from_material and stock_from_localisation entries share one permission flag in
		// each list: equipmentIssue for issue and equipmentEntry for entry. The list keeps an
		// entry only when its flag allows it.
		issueStockMenuLabels = new ListWithPrefs<LabelRef>(
				new ArrayList<LabelRef>() {
					{
						add(new LabelRef(listActivity, R.string.stock_from_costcenter));
						add(new LabelRef(listActivity, R.string.stock_from_task));
						add(new LabelRef(listActivity, R.string.stock_from_material));
						add(new LabelRef(listActivity, R.string.stock_from_localisation));
						add(new LabelRef(listActivity, R.string.stock_from_nothing));
					}
				},
				new FilterList<LabelRef>() {
					@Override
					public boolean isKept(LabelRef element, int position) {
						return
								(element.reference == R.string.stock_from_costcenter && Prefs.costCenterIssue()) ||
										(element.reference == R.string.stock_from_task && Prefs.woIssue()) ||
										(element.reference == R.string.stock_from_material && Prefs.equipmentIssue()) ||
										(element.reference == R.string.stock_from_localisation && Prefs.equipmentIssue()) ||
										(element.reference == R.string.stock_from_nothing && Prefs.noCostCenterIssue());
					}
				});

		// Same five entries as the issue list, filtered by the entry-side permission flags.
		entryStockMenuLabels = new ListWithPrefs<LabelRef>(
				new ArrayList<LabelRef>() {
					{
						add(new LabelRef(listActivity, R.string.stock_from_costcenter));
						add(new LabelRef(listActivity, R.string.stock_from_task));
						add(new LabelRef(listActivity, R.string.stock_from_material));
						add(new LabelRef(listActivity, R.string.stock_from_localisation));
						add(new LabelRef(listActivity, R.string.stock_from_nothing));
					}
				},
				new FilterList<LabelRef>() {
					@Override
					public boolean isKept(LabelRef element, int position) {
						return
								(element.reference == R.string.stock_from_costcenter && Prefs.costCenterEntry()) ||
										(element.reference == R.string.stock_from_task && Prefs.woEntry()) ||
										(element.reference == R.string.stock_from_material && Prefs.equipmentEntry()) ||
										(element.reference == R.string.stock_from_localisation && Prefs.equipmentEntry()) ||
										(element.reference == R.string.stock_from_nothing && Prefs.noCostCenterEntry());
					}
				});

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must come before any tab is added when the TabHost is found by id rather than
		// through a TabActivity.
		tabHost.setup();

		// The listener is registered before the tabs are added, so adding the first tab selects it
		// and creates the in-progress fragment, which sets displayedListFragment during onCreate.
		OnTabChangeListener tabChangeListener = new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {

				// Any detail pane belongs to the previous tab's selection, so it is removed first.
				deleteDetailFragment();

				FragmentManager fm = getFragmentManager();
				AbstractEntityListFragment mainListFragment = (AbstractEntityListFragment) fm
						.findFragmentByTag(TAB_IN_PROGRESS);
				AbstractEntityListFragment conflictListFragment = (AbstractEntityListFragment) fm
						.findFragmentByTag(TAB_CONFLICT);
				AbstractEntityListFragment historicListFragment = (AbstractEntityListFragment) fm
						.findFragmentByTag(TAB_HISTORIC);

				FragmentTransaction ft = fm.beginTransaction();

				// All three tab fragments are detached, and then only the selected one is attached
				// or created, so exactly one list is in the container after commit.
				if (mainListFragment != null)
					ft.detach(mainListFragment);
				if (conflictListFragment != null)
					ft.detach(conflictListFragment);
				if (historicListFragment != null)
					ft.detach(historicListFragment);

				// A tag matching neither in-progress nor conflict falls through to the history
				// branch.
				if (tabId.equalsIgnoreCase(TAB_IN_PROGRESS)) {
					if (mainListFragment == null) {
						// instantiate the list
						mainListFragment = (AbstractEntityListFragment) Fragment.instantiate(
								AbstractEntityListActivity.this,
								getFragmentClass().getName());
						Bundle b = new Bundle();
						b.putString(TAB_TYPE_PARAMETER, TAB_IN_PROGRESS);
						mainListFragment.setArguments(b);

						ft.add(R.id.realtabcontent, mainListFragment, TAB_IN_PROGRESS);
						displayedListFragment = mainListFragment;
					} else {
						ft.attach(mainListFragment);
						displayedListFragment = mainListFragment;
					}
				} else if (tabId.equalsIgnoreCase(TAB_CONFLICT)) {
					if (conflictListFragment == null) {
						// instantiate the list
						conflictListFragment = (AbstractEntityListFragment) Fragment.instantiate(
								AbstractEntityListActivity.this,
								getFragmentClass().getName());
						Bundle b = new Bundle();
						b.putString(TAB_TYPE_PARAMETER, TAB_CONFLICT);
						conflictListFragment.setArguments(b);

						ft.add(R.id.realtabcontent, conflictListFragment, TAB_CONFLICT);
						displayedListFragment = conflictListFragment;
					} else {
						ft.attach(conflictListFragment);
						displayedListFragment = conflictListFragment;
					}
				} else {
					if (historicListFragment == null) {
						// instantiate the list
						historicListFragment = (AbstractEntityListFragment) Fragment.instantiate(
								AbstractEntityListActivity.this,
								getFragmentClass().getName());
						Bundle b = new Bundle();
						b.putString(TAB_TYPE_PARAMETER, TAB_HISTORIC);
						historicListFragment.setArguments(b);

						ft.add(R.id.realtabcontent, historicListFragment, TAB_HISTORIC);
						displayedListFragment = historicListFragment;
					} else {
						ft.attach(historicListFragment);
						displayedListFragment = historicListFragment;
					}
				}

				// The pending action moves to the fragment, and clearing the field means a later
				// tab change by touch does not repeat it.
				displayedListFragment.afterTabChanged = afterTabChanged;
				afterTabChanged = null;

				ft.commit();
			}
		};

		// Each tab uses the same indicator layout and a placeholder content view. The real list is
		// placed in realtabcontent by the listener.
		tabHost.setOnTabChangedListener(tabChangeListener);

		TabSpec tSpecMain = tabHost.newTabSpec(TAB_IN_PROGRESS);

		View labelViewMain = getLayoutInflater().inflate(R.layout.entity_list_tab, null);
		labelViewMain.setFocusableInTouchMode(true);
		labelViewMain.setTag(TAB_IN_PROGRESS);
		((TextView) labelViewMain.findViewById(R.id.title)).setText(getFirstTabLabel().toUpperCase(
				Locale.getDefault()));
		((TextView) labelViewMain.findViewById(R.id.title)).setTextColor(getResources().getColorStateList(
				R.color.tab_text_color));

		tSpecMain.setIndicator(labelViewMain);
		tSpecMain.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tSpecMain);

		TabSpec tSpecConflicts = tabHost.newTabSpec(TAB_CONFLICT);

		View labelViewConflicts = getLayoutInflater().inflate(R.layout.entity_list_tab, null);
		labelViewConflicts.setFocusableInTouchMode(true);
		labelViewConflicts.setTag(TAB_CONFLICT);
		((TextView) labelViewConflicts.findViewById(R.id.title)).setText(Prefs
				.label(R.string.menu_conflicts).toUpperCase(Locale.getDefault()));
		((TextView) labelViewConflicts.findViewById(R.id.title)).setTextColor(getResources().getColor(
				R.color.red_conflict));
		// The conflict tab is shown in red and its count sits on a conflict bubble background.
		labelViewConflicts.findViewById(R.id.number).setBackgroundResource(R.drawable.bubble_conflict_action_bar);

		tSpecConflicts.setIndicator(labelViewConflicts);
		tSpecConflicts.setContent(new DummyTabContent(getBaseContext()));

		tabHost.addTab(tSpecConflicts);

		TabSpec tSpecHistoric = tabHost.newTabSpec(TAB_HISTORIC);

		View labelViewHistoric = getLayoutInflater().inflate(R.layout.entity_list_tab, null);
		labelViewHistoric.setFocusableInTouchMode(true);
		labelViewHistoric.setTag(TAB_HISTORIC);
		((TextView) labelViewHistoric.findViewById(R.id.title)).setText(Prefs.label(R.string.menu_historic)
				.toUpperCase(Locale.getDefault()));
		((TextView) labelViewHistoric.findViewById(R.id.title)).setTextColor(getResources().getColorStateList(
				R.color.tab_text_color));

		tSpecHistoric.setIndicator(labelViewHistoric);
		tSpecHistoric.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tSpecHistoric);

		// Uses reflection to force ViewConfiguration to report no hardware menu key, so the action
		// bar keeps its overflow menu. A missing field or denied access is ignored and the default
		// behavior stays.
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}

		} catch (Exception ex) {
			// continue
		}
	}

	/**
	 * Tablet layouts contain the fragment_detail pane. This check decides between an in-place
	 * detail fragment and a separate detail activity.
	 */
	protected boolean isTablet() {
		return findViewById(R.id.fragment_detail) != null;
	}

	public abstract int getSelectedTitle();

	protected abstract String getFirstTabLabel();

	public abstract Class<? extends AbstractEntityListFragment> getFragmentClass();

	/**
	 * Drawer entry id of the current screen. It is compared with the *_TITLE_POSITION constants
	 * for navigation and used to look up the title row.
	 */
	protected abstract int getNavigationItem();

	/**
	 * Sort key used when no valid index is selected. refreshPrefs also marks its label with the
	 * "default" suffix.
	 */
	public abstract String getDefaultSort();

	public abstract String getSecondarySortAttribute();

	public abstract boolean getSecondarySortOrderDesc();

	public abstract SortInfo[] getSortInfo();

	public abstract int getSortOrderChoiceTitleStringId();

	/**
	 * Asks the application to refresh entity counts, then redraws the drawer on the UI thread so
	 * that it can be called from a background thread.
	 */
	public void refreshDrawerData() {
		TouchApplication.getInstance().launchRefreshEntityCounts(null, true);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((DrawerAdapter) drawerList.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	/**
	 * The icon margin reset from onCreate is repeated here, and the update screen may open before
	 * the list preferences are refreshed.
	 */
	@Override
	protected void onResume() {

		// Remove the vertical margins of the home icon
		ImageView icon = (ImageView) findViewById(android.R.id.home);
		if (icon != null && icon.getLayoutParams() != null) {
			FrameLayout.LayoutParams iconLp = (FrameLayout.LayoutParams) icon.getLayoutParams();
			iconLp.bottomMargin = 0;
			iconLp.topMargin = 0;
			icon.setLayoutParams(iconLp);
		}

		long lastUpdatePopupDisplay = Prefs.lastUpdatePopupDisplay();
		if (UpdateAppActivity.isNewVersionAvailableOnServer(this)) {
			// Shows the update screen only when a newer version exists and the interval has passed
			// since the last display, both in milliseconds. For example, a last display at T with
			// a 3,600,000 ms timer reopens it only after T plus one hour.
			if (Prefs.newVersionApkTimer() + lastUpdatePopupDisplay < Calendar.getInstance().getTimeInMillis()) {
				Intent intent = new Intent(this, UpdateAppActivity.class);
				startActivity(intent);
			}
		}

		// Refreshed before super.onResume so that sort labels and the selected index are ready
		// when fragments resume.
		refreshPrefs();
		super.onResume();
	}

	/**
	 * Parses the scan with the configured barcode prefix and ignores a null code. An open
	 * spontaneous inventory popup takes precedence, then an expanded search field. Otherwise the
	 * fragments are offered the raw scan, not the parsed code. A format error shows a toast.
	 */
	@Override
	public boolean onScanResultReceived(String scanResult) {

		try {
			String code = TextUtils.parseCARLSourceQRCode(scanResult, Prefs.barcodePrefix());
			if (code != null) {
				if (isPopupForSpontaneousInventoryVisible()) {
					handleScanResultForSpontaneousInventory(code);
				} else {
					boolean isSearchMenuVisible = searchMenuItem.isActionViewExpanded();
					if (isSearchMenuVisible) {
						searchEditText.setText(code);
					} else {
						// When no fragment consumes the scan, search opens with the parsed code,
						// which starts a delayed search through the text watcher.
						boolean scanResultConsumedByFragments = notifyScanResultToFragments(scanResult);
						if (!scanResultConsumedByFragments) {
							// no fragment consumed the scan result => switch to searchbox mode
							searchMenuItem.expandActionView();
							searchEditText.setText(code);
						}
					}
				}
			}
		} catch (ParseException e) {
			Toast.makeText(this, Prefs.label(R.string.error_qrcode_format), Toast.LENGTH_SHORT).show();
		}

		return true;
	}

	/**
	 * The code is matched against items first and then locations, so a code found as both opens
	 * the item-based inventory. The popup is dismissed only on success, and a failed lookup leaves
	 * it open with a toast.
	 */
	private void handleScanResultForSpontaneousInventory(String code) {
		boolean entityFound = false;
		Intent intent = new Intent(this, SpontaneousInventoryListActivity.class);

		Item item = ItemDAO.getItemByCode(dbReadable, code);
		if (item != null) {
			entityFound = true;
			intent.putExtra("SOURCE_ITEM_CODE", code);
			intent.putExtra("SOURCE", "item");
		} else {
			com.zallevia.touch.domain.Location location = LocationDAO.getLocationByCode(dbReadable, code);
			if (location != null) {
				entityFound = true;
				intent.putExtra("SOURCE_LOCATION_ID", location.id);
				intent.putExtra("SOURCE", "location");
			}
		}

		if (entityFound) {
			startActivity(intent);

			DialogFragment popupFragmentSpontaneousInventory = getPopupForSpontaneousInventory();
			if (popupFragmentSpontaneousInventory != null) {
				popupFragmentSpontaneousInventory.dismiss();
			}
		} else {
			Toast.makeText(this, Prefs.label(R.string.scan_qrcode_spontaneous_inventory_noresult), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * A popup that exists but is not visible does not capture scans, so they go to normal search
	 * handling instead.
	 */
	private boolean isPopupForSpontaneousInventoryVisible() {
		DialogFragment popupFragmentSpontaneousInventory = getPopupForSpontaneousInventory();
		return popupFragmentSpontaneousInventory != null && popupFragmentSpontaneousInventory.isVisible();
	}

	private DialogFragment getPopupForSpontaneousInventory() {
		return (DialogFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_POPUP_SPONTANEOUS_INVENTORY);
	}

	/**
	 * Builds the drawer rows from Prefs access flags, leaving out disallowed entries, and renders
	 * each row by its level and entry id.
	 */
	protected static class DrawerAdapter extends ArrayAdapter<Map<String, String>> {

		protected Activity activity;
		protected List<Map<String, String>> drawerData;

		public DrawerAdapter(Activity activity, List<Map<String, String>> drawerData) {
			super(activity, R.layout.drawer_item);
			this.activity = activity;
			this.drawerData = drawerData;
			initData(activity);
		}

		/**
		 * Rebuilds the rows into the shared list in entry id order. The login row is always first
		 * and shows the user description, or the user code when the description is empty.
		 */
		public void initData(Context ctx) {
			drawerData.clear();
			// Logged user
			String login = Prefs.userDescription();
			if (android.text.TextUtils.isEmpty(login)) {
				login = Prefs.userCode();
			}
			addRow(LOGIN_POSITION, login, null, 0, true);

			if (Prefs.maintenanceMenuAccess()) {
				addRow(MAINTENANCE_TITLE_POSITION, Prefs.label(R.string.maintenance_title), null, 1, true);
			}
			if (Prefs.taskMenuAccess()) {
				addRow(TASK_TITLE_POSITION, Prefs.label(R.string.tasks_list), 0, 2, true);
			}
			if (Prefs.materialMenuAccess()) {
				addRow(MATERIAL_TITLE_POSITION, Prefs.label(R.string.materials_list), 0, 2, true);
			}
			if (Prefs.locationBoxMenuAccess()) {
				addRow(LOCATIONBOX_TITLE_POSITION, Prefs.label(R.string.locationbox_list), 0, 2, true);
			}
			if (Prefs.stockMenuAccess()) {
				addRow(STOCK_TITLE_POSITION, Prefs.label(R.string.stock_list), null, 1, false);
			}
			if (Prefs.stockMovementMenuAccess()) {
				addRow(STOCK_MOVEMENT_TITLE_POSITION, Prefs.label(R.string.stock_mvt_list), 0, 2, true);
			}
			if (Prefs.issueMenuAccess()) {
				addRow(STOCK_MOVEMENT_ISSUE_TITLE_POSITION, Prefs.label(R.string.stock_mvt_out_list), null, 3, true);
			}
			if (Prefs.entryMenuAccess()) {
				addRow(STOCK_MOVEMENT_ENTRY_TITLE_POSITION, Prefs.label(R.string.stock_mvt_in_list), null, 3, true);
			}

			if (Prefs.locationChangeMenuAccess()) {
				addRow(STOCK_LOCATION_CHG_TITLE_POSITION, Prefs.label(R.string.stock_mvt_move), null, 3, true);
			}

			if (Prefs.inventoryMenuAcess()) {
				addRow(STOCK_SPONTANEOUS_INVENTORY_TITLE_POSITION, Prefs.label(R.string.stock_inventory_spontaneous), null, 3, true);
			}

			if (Prefs.preparedInventoryMenuAccess()) {
				addRow(STOCK_PREPARED_INVENTORY_TITLE_POSITION, Prefs.label(R.string.stock_inventory_prepared), 0, 2, true);
			}
		}

		/**
		 * A non-null count makes the row show a number. The level selects styling in getView: 0
		 * user, 1 section header, 2 list entry, 3 indented action.
		 */
		protected void addRow(Integer position, String label, Integer count, Integer level, boolean clickable) {
			Map<String, String> row = new HashMap<String, String>();
			row.put(SPINNER_DATA_POSITION, position.toString());
			row.put(SPINNER_DATA_TEXT_KEY, label);
			row.put(SPINNER_DATA_NUMBER_KEY, count != null ? count.toString() : null);
			row.put(SPINNER_DATA_LEVEL_KEY, level.toString());
			row.put(SPINNER_DATA_CLICKABLE_KEY, String.valueOf(clickable));
			drawerData.add(row);
		}

		/**
		 * Linear search for the row whose stored entry id equals itemPosition. It returns null
		 * when that entry is not currently in the list.
		 */
		public static Map<String, String> getItemByItemPosition(List<Map<String, String>> drawerData, Integer itemPosition) {
			Map<String, String> res = null;
			for (int i = 0; i < drawerData.size(); i++) {
				Map<String, String> item = drawerData.get(i);
				if (item.get(SPINNER_DATA_POSITION).equals(itemPosition.toString())) {
					res = item;
					break;
				}
			}
			return res;
		}

		@Override
		public int getCount() {
			return drawerData.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return drawerData.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new view is inflated for each call and convertView is not reused, so no state
			// carries over between rows.
			View itemView = activity.getLayoutInflater().inflate(R.layout.drawer_item, parent, false);

			TextView label = ((TextView) itemView.findViewById(R.id.menu_title_text));
			label.setText(drawerData.get(position).get(SPINNER_DATA_TEXT_KEY));

			int level = Integer.parseInt(drawerData.get(position).get(SPINNER_DATA_LEVEL_KEY));

			// Level 0 uses green title text. Levels 1 and 2 get 10 px left padding and level 3
			// gets 30 px, which nests actions under their section.
			switch (level) {
			case 0:
				label.setTextColor(activity.getResources().getColor(R.color.green_text_title));
				label.setPadding(10, 0, 0, 0);

				break;
			case 1:
			case 2:
				label.setPadding(10, 0, 0, 0);

				break;
			case 3:
				label.setPadding(30, 0, 0, 0);

				break;

			default:
				break;
			}

			// Bold texts
			if (level == 1) {
				// Section headers (level 1) also get green bold text and 20 px top padding, which
				// replaces the padding set by the switch above.
				label.setTextColor(activity.getResources().getColor(R.color.green_text));
				label.setPadding(10, 20, 0, 0);
				label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			}
			boolean clic = Boolean.valueOf(drawerData.get(position).get(SPINNER_DATA_CLICKABLE_KEY));

			label.setClickable(!clic);

			ImageView userIcon = ((ImageView) itemView.findViewById(R.id.menu_user_icon));
			userIcon.setVisibility(View.GONE);
			TextView countLabel = ((TextView) itemView.findViewById(R.id.menu_title_number));

			int itemPosition = Integer.valueOf(drawerData.get(position).get(SPINNER_DATA_POSITION));

			// List screens show their cached entity count from the application. Headers and
			// actions hide the count, and each row's visibility also checks its Prefs access flag
			// again.
			switch (itemPosition) {
			case LOGIN_POSITION:
				userIcon.setVisibility(View.VISIBLE);
				itemView.setVisibility(View.VISIBLE);
				countLabel.setVisibility(View.GONE);
				break;
			case MAINTENANCE_TITLE_POSITION:
				itemView.setVisibility(Prefs.maintenanceMenuAccess() ? View.VISIBLE : View.GONE);
				countLabel.setVisibility(View.GONE);
				break;
			case TASK_TITLE_POSITION:
				if (Prefs.taskMenuAccess()) {
					itemView.setVisibility(View.VISIBLE);
					countLabel.setText("" + TouchApplication.getInstance().getCount(EntityType.TASK));
					countLabel.setVisibility(View.VISIBLE);
				} else {
					itemView.setVisibility(View.GONE);
				}
				break;
			case MATERIAL_TITLE_POSITION:
				if (Prefs.materialMenuAccess()) {
					itemView.setVisibility(View.VISIBLE);
					countLabel.setText("" + TouchApplication.getInstance().getCount(EntityType.MATERIAL));
					countLabel.setVisibility(View.VISIBLE);
				} else {
					itemView.setVisibility(View.GONE);
				}
				break;
			case LOCATIONBOX_TITLE_POSITION:
				if (Prefs.locationBoxMenuAccess()) {
					itemView.setVisibility(View.VISIBLE);
					countLabel.setText("" + TouchApplication.getInstance().getCount(EntityType.LOCATION_BOX));
					countLabel.setVisibility(View.VISIBLE);
				} else {
					itemView.setVisibility(View.GONE);
				}
				break;
			case STOCK_TITLE_POSITION:
				itemView.setVisibility(Prefs.stockMenuAccess() ? View.VISIBLE : View.GONE);
				countLabel.setVisibility(View.GONE);
				break;
			case STOCK_MOVEMENT_TITLE_POSITION:
				if (Prefs.stockMovementMenuAccess()) {
					itemView.setVisibility(View.VISIBLE);
					countLabel.setText("" + TouchApplication.getInstance().getCount(EntityType.STOCKMOVEMENT));
					countLabel.setVisibility(View.VISIBLE);
				} else {
					itemView.setVisibility(View.GONE);
				}
				break;
			case STOCK_MOVEMENT_ISSUE_TITLE_POSITION:
				itemView.setVisibility(Prefs.issueMenuAccess() ? View.VISIBLE : View.GONE);
				countLabel.setVisibility(View.GONE);
				break;
			case STOCK_MOVEMENT_ENTRY_TITLE_POSITION:
				itemView.setVisibility(Prefs.entryMenuAccess() ? View.VISIBLE : View.GONE);
				countLabel.setVisibility(View.GONE);
				break;
			case STOCK_LOCATION_CHG_TITLE_POSITION:
				itemView.setVisibility(Prefs.locationChangeMenuAccess() ? View.VISIBLE : View.GONE);
				countLabel.setVisibility(View.GONE);
				break;
			case STOCK_SPONTANEOUS_INVENTORY_TITLE_POSITION:
				itemView.setVisibility(Prefs.inventoryMenuAcess() ? View.VISIBLE : View.GONE);
				countLabel.setVisibility(View.GONE);
				break;
			case STOCK_PREPARED_INVENTORY_TITLE_POSITION:
				if (Prefs.preparedInventoryMenuAccess()) {
					itemView.setVisibility(View.VISIBLE);
					countLabel.setText("" + TouchApplication.getInstance().getCount(EntityType.PREPAREDINVENTORY));
					countLabel.setVisibility(View.VISIBLE);
				} else {
					itemView.setVisibility(View.GONE);
				}
				break;

			default:
				// do nothing
				break;
			}

			return itemView;
		}
	}

	/**
	 * Fills the custom action bar view. With the drawer open it shows the activity title and no
	 * count. With the drawer closed it shows the current screen's drawer label and, for list
	 * screens, its entity count.
	 */
	public void setActionBarTitle(boolean drawerOpen) {
		if (getActionBar() != null) {

			// -1 matches no case below, so nbItems stays -1 and the count is hidden while the
			// drawer is open.
			int itemPosition = drawerOpen ? -1 : getNavigationItem();
			String title = drawerOpen ? getTitle().toString() : DrawerAdapter.getItemByItemPosition(drawerData, itemPosition).get(SPINNER_DATA_TEXT_KEY);

			long nbItems = -1;
			switch (itemPosition) {
			case MATERIAL_TITLE_POSITION:
				nbItems = TouchApplication.getInstance().getCount(EntityType.MATERIAL);
				break;
			case STOCK_MOVEMENT_TITLE_POSITION:
				nbItems = TouchApplication.getInstance().getCount(EntityType.STOCKMOVEMENT);
				break;
			case TASK_TITLE_POSITION:
				nbItems = TouchApplication.getInstance().getCount(EntityType.TASK);
				break;
			case LOCATIONBOX_TITLE_POSITION:
				nbItems = TouchApplication.getInstance().getCount(EntityType.LOCATION_BOX);
				break;
			case STOCK_PREPARED_INVENTORY_TITLE_POSITION:
				nbItems = TouchApplication.getInstance().getCount(EntityType.PREPAREDINVENTORY);
				break;
			default:
				break;
			}

			TextView titleView = (TextView) getActionBar().getCustomView().findViewById(R.id.action_bar_title_text);
			TextView nbView = (TextView) getActionBar().getCustomView().findViewById(R.id.action_bar_title_number);

			titleView.setText(title);
			// A negative count means that no number applies, and the count view is then removed
			// from the layout.
			nbView.setText(nbItems < 0 ? "" : Long.toString(nbItems));
			nbView.setVisibility(nbItems < 0 ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	// OnEntitySelected callback
	@Override
	public void onEntitySelected(Bundle extras) {
		// On a tablet the entity id and fragment subtype are kept in fields so that a later tab
		// refresh can select the same element again. On a phone the extras go unchanged to the
		// detail activity.
		if (isTablet()) {
			EntityType entityType = EntityType.getEntityType(extras
					.getString("extraEntityType"));
			displayedEntityId = extras.getString("extraEntityId");
			displayedEntityFragmentType = extras
					.getString("extraFragmentSubType");

			Fragment fragment = DetailFragmentFactory.create(entityType,
					displayedEntityId, displayedEntityFragmentType);

			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.fragment_detail, fragment,
					"tagAbstractEntityDetailFragment");
			transaction.commit();
		} else {
			Intent intent = new Intent(this, VisuEntityDetailActivity.class)
					.putExtras(extras);
			startActivity(intent);
		}
	}

	/**
	 * Debounce delay in milliseconds between the last keystroke and the search.
	 */
	private static final int DELAY_BEFORE_LAUNCHING_SEARCH_REQUEST = 300;
	/**
	 * Minimum text length for a keyword search. Shorter text instead resets to an unfiltered list
	 * once.
	 */
	private static final int SEARCH_CHARS_TO_TRIGGER = 3;

	private Handler searchHandler = new Handler();
	/**
	 * With three or more characters it searches that text. Below that it runs one empty search and
	 * then does nothing until a real search clears emptySearchDone. For example, typing "abc"
	 * searches, and deleting back to "ab" resets the list once.
	 */
	private Runnable searchRunnable = new Runnable() {

		public void run() {
			final String text = searchEditText.getText().toString();
			if (text.length() >= SEARCH_CHARS_TO_TRIGGER) {
				searchEntities(searchEditText.getText());
				emptySearchDone = false;
			} else if (!emptySearchDone) {
				searchEntities(null);
				emptySearchDone = true;
			}
		}
	};

	/**
	 * True when the list is not filtered by a search keyword. hideSearchBox uses it to choose
	 * between reselecting the element and a full refresh.
	 */
	private boolean emptySearchDone = true;

	public void rerenderMenu() {
		invalidateOptionsMenu();
		rerenderSearchEditText();
	}

	/**
	 * Only acts while the search field is expanded. The field background and cancel icon are set
	 * to match its text, and focus is cleared and requested again.
	 */
	public void rerenderSearchEditText() {
		if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
			if (searchEditText.getText().length() > 0) {
				searchEditText.setBackgroundResource(R.drawable.back_text_field_actionbar_white);
				searchEditText.setCompoundDrawables(null, null, cancelImg, null);

			} else {
				searchEditText.setBackgroundResource(R.drawable.back_text_field_actionbar_green);
				searchEditText.setCompoundDrawables(null, null, null, null);
			}
			searchEditText.clearFocus();
			searchEditText.requestFocus();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Sets the keyword on the current fragment, where null becomes an empty keyword. It removes
	 * the detail pane, reloads the cache and then selects the first visible element.
	 */
	private void searchEntities(Editable searchEditable) {

		if (searchEditable != null) {
			displayedListFragment.searchKeyword = searchEditable.toString();
		} else {
			displayedListFragment.searchKeyword = "";
		}

		deleteDetailFragment();

		TabBehavior tabBehavior = TabBehavior.create().selectFirstVisibleElement();
		displayedListFragment.reloadCache(tabBehavior);
	}

	/**
	 * Only tablets have a detail pane. Clearing the stored id means later refreshes do not try to
	 * reselect the removed element.
	 */
	protected void deleteDetailFragment() {
		if (isTablet()) {
			displayedEntityId = null;
			displayedEntityFragmentType = null;
			Fragment fragment = getFragmentManager().findFragmentByTag("tagAbstractEntityDetailFragment");
			if (fragment != null) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.remove(fragment);
				transaction.commit();
			}
		}
	}

	/**
	 * An empty keyword, unlike null, marks the fragment as searching, so
	 * refreshTabsCountAndVisibility keeps the tab bar hidden while search is open.
	 */
	private void showSearchBox(boolean askScanCode) {
		TabWidget tabW = ((TabHost) findViewById(android.R.id.tabhost)).getTabWidget();
		tabW.setVisibility(View.GONE);

		displayedListFragment.searchKeyword = "";

		searchEditText.setText(displayedListFragment.searchKeyword);

		// Keyboard and focus are requested after a 200 ms delay, once the expanded search view is
		// in place.
		searchEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

				searchEditText.clearFocus();
				searchEditText.requestFocus();
			}
		}, 200);

		if (askScanCode) {
			// On an emulator a fixed scan string is fed straight into onActivityResult instead of
			// starting the scanner app.
			boolean isOnEmulator = "google_sdk".equals(Build.PRODUCT);

			if (isOnEmulator) {
				Intent i = new Intent();
				i.putExtra(SCAN_RESULT, "urn:cs:code:Chang");
				onActivityResult(SCAN_REQUEST_CODE, RESULT_OK, i);
			} else {
				Intent intent = new Intent(SCAN_ACTIVITY);

				try {
					startActivityForResult(intent, SCAN_REQUEST_CODE);
				} catch (ActivityNotFoundException e) {
					Log.e("CARLTouch", e.getMessage(), e);
					PopupUtils.displaySimplePopup(AbstractEntityListActivity.this,
							Prefs.label(R.string.msg_activity_not_found_excep));
				}
			}
		}
	}

	/**
	 * Setting the keyword to null leaves search mode. If only an empty search ran, the previous
	 * element is reselected; otherwise counts and cache are refreshed before the tabs are rebuilt.
	 */
	private void hideSearchBox() {
		displayedListFragment.searchKeyword = null;
		KeyboardUtils.hideKeyboard(AbstractEntityListActivity.this, searchEditText);

		TabBehavior tabBehavior = TabBehavior.create();
		if (emptySearchDone) {
			tabBehavior.selectElement(displayedEntityId, false, displayedEntityFragmentType);
		} else {
			tabBehavior.refreshCountsAndCache();
		}
		refreshTabs(tabBehavior);
	}

	/**
	 * The sort popup only changes selectedSortIndex. When the dismiss listener sees a different
	 * index, it clears the application's counts, data and block state for the entity type and
	 * reloads while forcing a click on the current element.
	 */
	private void sortEntitiesChoiceList() {
		final int oldSortSelectedIndex = displayedListFragment.selectedSortIndex;
		DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (oldSortSelectedIndex != displayedListFragment.selectedSortIndex) {
					TouchApplication.getInstance().askForRefreshEntityCounts(displayedListFragment.getEntityType());
					TouchApplication.getInstance().resetEntityDatas(displayedListFragment.getEntityType(), null);
					TouchApplication.getInstance().resetBlocksState(displayedListFragment.getEntityType());

					TabBehavior tabBehavior = TabBehavior.create()
							.refreshCountsAndCache()
							.selectElement(displayedEntityId, true, displayedEntityFragmentType);
					refreshTabs(tabBehavior);
				}
			}
		};
		IListDialogListener listDialogListener = new IListDialogListener() {

			@Override
			public void onListItemSelected(View view, String value, int position, int reference, String id) {

				// Each label's reference is the hash of its sort attribute, so this matches the
				// proximity sort. It is accepted only when a current location is known; otherwise
				// the old index stays and a message is shown.
				if ("_proximity_".hashCode() == reference) {
					Context ctx = AbstractEntityListActivity.this;
					Location currentLocation = LocationUtils.getCurrentLocation(ctx);
					if (currentLocation != null) {
						AbstractEntityListActivity.this.currentLocation = currentLocation;
						displayedListFragment.selectedSortIndex = position;
					} else {
						PopupUtils.displaySimplePopup(ctx,
								Prefs.label(R.string.msg_current_location_unknown));
					}
				} else {
					displayedListFragment.selectedSortIndex = position;
				}
			}
		};

		// Plain strings feed the radio button adapter, while the LabelRef list carries attribute
		// hashes that the click listener compares.
		ArrayList<String> sortLabels = new ArrayList<String>();
		ArrayList<LabelRef> sortLabelRefs = new ArrayList<LabelRef>();
		for (int i = 0; i < displayedListFragment.sortLabels.length; i++) {
			sortLabels.add(displayedListFragment.sortLabels[i].toString());
			sortLabelRefs.add(new LabelRef(displayedListFragment.sortLabels[i].toString(),
					displayedListFragment.sortInfos[i].attribute.hashCode()));
		}
		RadioButtonAdapter listAdapter = new RadioButtonAdapter(this,
				displayedListFragment.selectedSortIndex, sortLabels);

		PopupUtils.displayPopupWithListWithAdapter(getFragmentManager(),
				Prefs.label(getSortOrderChoiceTitleStringId()), sortLabelRefs, listAdapter, null, null, null, null, dismissListener, listDialogListener,
				false);
	}

	/**
	 * Keeps the user's chosen sort by its key rather than its index, because getSortInfo may
	 * return a different list. An invalid index or missing sort list falls back to the default
	 * key.
	 */
	public void refreshPrefs() {
		displayedListFragment.secondarySortAttribute = getSecondarySortAttribute();
		displayedListFragment.secondarySortOrderDesc = getSecondarySortOrderDesc();

		String defaultSortOrder = getDefaultSort();
		String selectedSortOrder;

		if (displayedListFragment.sortInfos != null
				&& displayedListFragment.selectedSortIndex >= 0
				&& displayedListFragment.selectedSortIndex < displayedListFragment.sortInfos.length) {
			selectedSortOrder = displayedListFragment.sortInfos[displayedListFragment.selectedSortIndex].key;
		} else {
			selectedSortOrder = null;
		}
		if (selectedSortOrder == null) {
			selectedSortOrder = defaultSortOrder;
		}

		// For example, with label "Name" and default label "(default)", the blue span covers
		// characters 5 to 14 of "Name (default)".
		displayedListFragment.sortInfos = getSortInfo();
		displayedListFragment.sortLabels = new CharSequence[displayedListFragment.sortInfos.length];

		int i = 0;
		for (i = 0; i < displayedListFragment.sortInfos.length; i++) {
			String label = displayedListFragment.sortInfos[i].label;
			if (displayedListFragment.sortInfos[i].key.equals(defaultSortOrder)) {
				String defaultLabel = Prefs.label(R.string.sort_order_default);
				SpannableStringBuilder span = new SpannableStringBuilder(label);
				span.append(' ');
				span.append(defaultLabel);
				span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)),
						label.length() + 1, label.length() + 1 + defaultLabel.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				displayedListFragment.sortLabels[i] = span;
			} else {
				displayedListFragment.sortLabels[i] = label;
			}
		}

		// The index is looked up again by key in the new list. If the key is no longer present,
		// the old index stays unchanged.
		if (selectedSortOrder != null) {
			for (i = 0; i < displayedListFragment.sortInfos.length; i++) {
				if (selectedSortOrder.equals(displayedListFragment.sortInfos[i].key)) {
					displayedListFragment.selectedSortIndex = i;
				}
			}
		}
	}

	/**
	 * Picks a non-empty tab if the current one became empty, then applies the behavior through
	 * switchToTab.
	 */
	public void refreshTabs(TabBehavior tabBehavior) {
		String tabToSelectTag = selectCorrectTabTag();
		switchToTab(tabToSelectTag, tabBehavior);
	}

	/**
	 * With a tab tag, the behavior is stored for the tab listener to pass to the new fragment.
	 * Without one, the current tab stays and the behavior is posted to run directly.
	 */
	public void switchToTab(String tabName, TabBehavior tabBehavior) {

		refreshTabsCountAndVisibility();

		Runnable runnable = buildAfterTabChangedRunnable(tabBehavior);

		if (TextUtils.isNotEmptyOrBlank(tabName)) {
			afterTabChanged = runnable;
			tabHost.setCurrentTabByTag(tabName);
		} else if (runnable != null) {
			runOnUiThread(runnable);
		}
	}

	/**
	 * Returns null for a null behavior, so switchToTab then neither stores nor posts anything.
	 */
	private Runnable buildAfterTabChangedRunnable(final TabBehavior tabBehavior) {
		Runnable runnable = null;
		if (tabBehavior != null) {
			runnable = new Runnable() {
				@Override
				public void run() {
					// A full reload also applies the selection through reloadCache, so the
					// behavior is narrowed to a list refresh without another count refresh.
					if (tabBehavior.isRefreshCountsAndCache() || displayedListFragment.shouldRefresh()) {
						// children are already deleted and not in drawable,
						// it's too late to be more granular in the next switchToTab
						tabBehavior.dontRefreshCountsAndCache().refreshListView();
						displayedListFragment.reloadCache(tabBehavior);
					} else {
						// children are alive and kicking, we can do useful stuff here
						if (tabBehavior.isRefreshListView()) {
							displayedListFragment.refreshListView();
						}

						if (tabBehavior.isSelectFirstVisibleElement()) {
							deleteDetailFragment();
							displayedListFragment.selectFirstVisibleElement();
						} else if (TextUtils.isNotEmptyOrBlank(tabBehavior.getElementId())) {
							displayedListFragment.selectElement(tabBehavior.getElementId(), tabBehavior.isForceClick(), tabBehavior.getFragmentType());
						}
					}
				}
			};
		}
		return runnable;
	}

	/**
	 * The tab bar appears only when at least two tabs have entries and no search is active. Empty
	 * tabs are hidden and the others show their counts.
	 */
	private void refreshTabsCountAndVisibility() {
		int tabInProgressCount = getTabCount(TAB_IN_PROGRESS);
		int tabConflictCount = getTabCount(TAB_CONFLICT);
		int tabHistoricCount = getTabCount(TAB_HISTORIC);

		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		TabWidget tabWidget = tabHost.getTabWidget();

		boolean hasInProgress = tabInProgressCount > 0;
		boolean hasConflits = tabConflictCount > 0;
		boolean hasHistoric = tabHistoricCount > 0;

		// True when at least two of the three counts are positive. For example, counts of 0, 2 and
		// 5 give true.
		boolean moreThanOneTab = (hasConflits && hasHistoric) || (hasConflits && hasInProgress) || (hasHistoric && hasInProgress);

		boolean searching = displayedListFragment.searchKeyword != null;

		if (moreThanOneTab && !searching) {

			tabWidget.setVisibility(View.VISIBLE);

			for (int i = 0; i < tabWidget.getTabCount(); i++) {
				View tab = tabWidget.getChildTabViewAt(i);
				if (AbstractEntityListActivity.TAB_IN_PROGRESS.equals(tab.getTag())) {
					refreshTabCountAndVisibility(tab, tabInProgressCount);
				} else if (AbstractEntityListActivity.TAB_CONFLICT.equals(tab.getTag())) {
					refreshTabCountAndVisibility(tab, tabConflictCount);
				} else if (AbstractEntityListActivity.TAB_HISTORIC.equals(tab.getTag())) {
					refreshTabCountAndVisibility(tab, tabHistoricCount);
				}
			}
		} else {
			tabWidget.setVisibility(View.GONE);
		}
	}

	/**
	 * Tabs with no entries are removed from the bar. The others show their count in the number
	 * view.
	 */
	private void refreshTabCountAndVisibility(View tab, int tabElementCount) {
		if (tabElementCount > 0) {
			tab.setVisibility(View.VISIBLE);
			((TextView) tab.findViewById(R.id.number)).setText(Integer.toString(tabElementCount));
		} else {
			tab.setVisibility(View.GONE);
		}
	}

	//
	// returns the tag of a non-empty tab to switch to,
	// or null when the current tab can stay selected
	private String selectCorrectTabTag() {
		String tabToSelectTag = null;

		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);

		boolean hasInProgress = getTabCount(TAB_IN_PROGRESS) > 0;
		boolean hasConflits = getTabCount(TAB_CONFLICT) > 0;
		boolean hasHistoric = getTabCount(TAB_HISTORIC) > 0;

		boolean moreThanOneTab = (hasConflits && hasHistoric) || (hasConflits && hasInProgress) || (hasHistoric && hasInProgress);

		String currentTag = tabHost.getCurrentTabTag();
		// With two or more non-empty tabs, an empty in-progress tab switches to conflict, which
		// must be non-empty here. An empty conflict or history tab switches to in-progress.
		if (moreThanOneTab) {
			if (currentTag.equals(TAB_IN_PROGRESS) && !hasInProgress) { // tabs have changed
				tabToSelectTag = TAB_CONFLICT;
			} else if ((currentTag.equals(TAB_CONFLICT) && !hasConflits) || (currentTag.equals(TAB_HISTORIC) && !hasHistoric)) {
				tabToSelectTag = TAB_IN_PROGRESS;
			}

		} else {
			// With at most one non-empty tab, preference goes to in-progress, then conflict, then
			// history. When all three are empty the current tab stays.
			if (hasInProgress) {
				if (!currentTag.equals(TAB_IN_PROGRESS)) {
					tabToSelectTag = TAB_IN_PROGRESS;
				}
			} else {
				if (hasConflits) {
					if (!currentTag.equals(TAB_CONFLICT)) {
						tabToSelectTag = TAB_CONFLICT;
					}
				} else {
					if (hasHistoric && !currentTag.equals(TAB_HISTORIC)) {
						tabToSelectTag = TAB_HISTORIC;
					}
				}
			}
		}

		return tabToSelectTag;
	}

	/**
	 * Reads the application's cached count for the displayed fragment's entity type and the given
	 * tab tag.
	 */
	private int getTabCount(String tab) {
		return TouchApplication.getInstance().getEntityTabCount(displayedListFragment.getEntityType(), tab);
	}

}

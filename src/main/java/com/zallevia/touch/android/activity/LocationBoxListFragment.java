/*
 * Lists location boxes in one tab of the shared entity list screen by supplying the location-box
 * parts to AbstractEntityListFragment: the columns read for each row, the cache, the DAO query for
 * filtered pages, the sort settings and the DTO field lookup. Rows are LocationBoxItem values
 * drawn by the inner adapter. The adapter shows each optional labelled line only when it has a
 * value, and it builds a popup menu for each row. A pick in that menu goes through
 * displayContextualMenu, which records a position, opens a map app, or searches task history
 * online or offline.
 */
package com.zallevia.touch.android.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.SortInfo;
import com.zallevia.touch.android.connection.ConnectionStatusListener;
import com.zallevia.touch.android.controller.EntityDetailController;
import com.zallevia.touch.android.dao.LocationBoxDAO;
import com.zallevia.touch.android.service.SyncDataChangedListener;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.EntityLruCache;
import com.zallevia.touch.android.utils.IListDialogListener;
import com.zallevia.touch.android.utils.Intents;
import com.zallevia.touch.android.utils.ListDialogFragment;
import com.zallevia.touch.android.utils.LocationBoxLruCache;
import com.zallevia.touch.android.utils.NotificationUtils;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.domain.LocationBox;
import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.LocationBoxDTOField;
import com.zallevia.touch.dto.SearchType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class LocationBoxListFragment extends AbstractEntityListFragment implements ConnectionStatusListener, SyncDataChangedListener {


	/**
	 * "id as _id" gives Android cursor adapters the _id column they expect, and the plain id
	 * column is still selected. The same array is passed to the cache in instantiateCache, so a
	 * column renamed here changes what the cache reads too.
	 */
	public static final String[]	QUERY_LOCATIONBOX_COLUMNS = {
		"id as _id",
		"id",
		"id_touch",
		"description",
		"code",
		"latitude",
		"longitude",
		"location_box_link_id",
		"eqptType",
		"siteId",
		"xtraTxt01",
		"readOnly",
	};

	@Override
	protected String[] getQueryColumns() {
		return QUERY_LOCATIONBOX_COLUMNS;
	}

	@Override
	protected AbstractEntityListAdapter getItemListAdapter() {
		// The adapter is built on the first call and reused after that, so every later call
		// returns the same instance.
		if (listAdapter == null) {
			listAdapter = new LocationBoxListAdapter(getActivity(), R.layout.locationbox_list_item);
		}
		return listAdapter;
	}

	@Override
	protected int getNoEntitiesStringId() {
		return R.string.no_locationbox;
	}

	@Override
	protected void purgeTable(SQLiteDatabase dbWritable) {
	}

	@Override
	public void switchToInProgressView() {
	}

	@Override
	public void switchToHistoricView() {
	}

	@Override
	public void switchToConflictView() {
		// Only the conflict view changes state, by setting the inherited conflictFetch flag; the
		// in-progress and historic switches do nothing here.
		conflictFetch = true;
	}

	@Override
	public SortInfo[] getSortInfoFromPrefs(Context ctx) {
		return SortInfo.fromPrefsLocationBox(ctx);
	}

	@Override
	public EntityType getEntityType() {
		return EntityType.LOCATION_BOX;
	}

	@Override
	protected EntityLruCache instantiateCache() {
		// The cache is built from the readable database, the host activity, the same column list
		// as the list query and the inherited states set.
		return new LocationBoxLruCache(dbReadable, getActivity(), getQueryColumns(), states);
	}

	@Override
	protected Cursor findBlocksFiltered(SQLiteDatabase db,Set<String> states,int horizonNbPages,String filterDescription,String filterCode,String filterLocation,
			Double currentLatitude,Double currentLongitude,String primarySortAttribute, boolean primarySortOrderDesc,
			String secondarySortAttribute,boolean secondarySortOrderDesc, boolean onlyConflict,Context ctx) {
		// Of the three text filters, only filterDescription is passed to LocationBoxDAO; the
		// location, sort and conflict arguments go through unchanged.
		return LocationBoxDAO.findBlocksFiltered(db,states,horizonNbPages,filterDescription,currentLatitude,currentLongitude,
				primarySortAttribute,primarySortOrderDesc,secondarySortAttribute,secondarySortOrderDesc,onlyConflict, ctx);
	}


	@Override
	protected DTOField getDTOField(String attribute) {
		// An attribute name with no matching LocationBoxDTOField constant gives null. A null name
		// makes valueOf throw NullPointerException, which this catch does not handle.
		DTOField field = null;
		try {
			field = LocationBoxDTOField.valueOf(attribute);
		} catch (IllegalArgumentException e) {
			// Nothing to do ... field = null
		}
		return field;
	}
	
	////////////////////////////////////////////////////////////////
	// LIST ADAPTER DEFINITION 
	////////////////////////////////////////////////////////////////

	static class LocationBoxViewHolder extends EntityViewHolder {
		/**
		 * The row's child views are looked up once in buildHolder and kept here, so binding a
		 * recycled row needs no further findViewById calls.
		 */
		TextView description;
		TextView codeDistance;
		ImageView originStateIcon;
		View openMenuIcon;
		TextView labelLocation;
		TextView labelType;
		TextView labelSite;
		TextView xtraTxt01;
	}

	class LocationBoxListAdapter extends AbstractEntityListAdapter<LocationBoxItem, LocationBoxViewHolder> {

	    public LocationBoxListAdapter(Context context, int textViewResourceId) {
	        super(context,textViewResourceId,R.layout.locationbox_list_item);
	    }

	    @Override
	    protected LocationBoxViewHolder buildHolder(View convertView) {
	        LocationBoxViewHolder holder = new LocationBoxViewHolder();
	        holder.description = (TextView) convertView.findViewById(R.id.description);
	        holder.codeDistance = (TextView) convertView.findViewById(R.id.code_distance);
	        
	        holder.labelLocation = (TextView) convertView.findViewById(R.id.location);
	        holder.labelType = (TextView) convertView.findViewById(R.id.type);
	        holder.labelSite = (TextView) convertView.findViewById(R.id.site);
	        holder.xtraTxt01 = (TextView) convertView.findViewById(R.id.xtra_txt_01);
	
	        holder.originStateIcon = (ImageView) convertView.findViewById(R.id.origin_state_icon);
	        holder.openMenuIcon = convertView.findViewById(R.id.open_menu_icon);
	        
	        // mainPart is the inherited field that gets the row click listener in bindHolder.
	        holder.mainPart = (RelativeLayout)convertView.findViewById(R.id.locationbox_list_item_mainpart);
	        return holder;
	    }

	    @Override
	    protected void bindHolder(LocationBoxViewHolder holder, final LocationBoxItem entity, final int position) {
	        // The base binding runs first, and the location-box fields are then written over the
	        // row.
	        super.bindHolder(holder, entity, position);
	        holder.description.setText(entity.description);
	        
	        // code and distance are not null-checked here, so both must be non-null. For example,
	        // code "B12" with distance "" shows "B12 ", and two empty strings hide the line.
	        if (entity.code.isEmpty() && entity.distance.isEmpty()){
	        	holder.codeDistance.setVisibility(View.GONE);
	        }else{
	        	holder.codeDistance.setVisibility(View.VISIBLE);
	        	holder.codeDistance.setText(entity.code + " " + entity.distance);
	        } 
	
	        // Each optional line reads "label : value" and is set to GONE when its value is null
	        // or empty, so a recycled row does not keep text from an earlier item.
	        if(entity.location!=null && !entity.location.isEmpty()) {
	        	holder.labelLocation.setText(entity.labelLocation +" : "+ entity.location);
	        	holder.labelLocation.setVisibility(View.VISIBLE);
	        }else{
	        	holder.labelLocation.setVisibility(View.GONE);
	        }
	        
	        if(entity.eqptType!=null && !entity.eqptType.isEmpty()) {
	        	holder.labelType.setText(entity.labelEqptType +" : "+ entity.eqptType);
	        	holder.labelType.setVisibility(View.VISIBLE);
	        }else{
	        	holder.labelType.setVisibility(View.GONE);
	        }
	        
	        if(entity.site!=null && !entity.site.isEmpty()) {
	        	holder.labelSite.setText(entity.labelSite +" : "+ entity.site);
	        	holder.labelSite.setVisibility(View.VISIBLE);
	        }else{
	        	holder.labelSite.setVisibility(View.GONE);
	        }	
	        
	        if(entity.xtraTxt01!=null && !entity.xtraTxt01.isEmpty()) {
	        	holder.xtraTxt01.setText(entity.labelXtraTxt01 +" : "+ entity.xtraTxt01);
	        	holder.xtraTxt01.setVisibility(View.VISIBLE);
	        }else{
	        	holder.xtraTxt01.setVisibility(View.GONE);
	        }
			final LocationBoxItem finalItem = entity;
	        final List<ListDialogFragment.LabelRef> locationBoxMenuLabels = new ArrayList<>();
	        // The localization entry needs a "tab_type" argument other than "tab_historic" and a
	        // row that is not read-only. If that argument is missing, calling equals on null
	        // throws.
	        if(!getArguments().getString("tab_type").equals("tab_historic") && entity.readOnly==false) {
	        	locationBoxMenuLabels.add(new ListDialogFragment.LabelRef(getActivity(), R.string.label_localization));
	        }
	        // Both coordinates must be non-null before the zero test unboxes them. For example,
	        // latitude 45.2 with longitude 0 gives no map entry.
	        if(entity.latitude!=null && entity.longitude!=null && entity.latitude!=0 && entity.longitude!=0){
	        	locationBoxMenuLabels.add(new ListDialogFragment.LabelRef(getActivity(), R.string.label_location));
	        }
	        // The history entry is added unconditionally, so the list has at least one label
	        // whenever the check below runs.
	        locationBoxMenuLabels.add(new ListDialogFragment.LabelRef(getActivity(), R.string.tasks_historic));
	        
			if(!locationBoxMenuLabels.isEmpty()) {
	        	holder.openMenuIcon.setVisibility(View.VISIBLE);
	        	// The listener captures the item and the label list built in this bind, and a
	        	// later rebind of the recycled row replaces it.
	        	holder.openMenuIcon.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	    		    	displayContextualMenu(v.getContext(), finalItem, locationBoxMenuLabels);				
	                }
	            });
	        }else{
	        	holder.openMenuIcon.setVisibility(View.GONE);
	        }
			final String entityId = entity.id;
	        holder.mainPart.setOnClickListener(new View.OnClickListener() {
	             @Override
	             public void onClick(View v) {
	                 // position is the value captured when the row was bound.
	                 openCorrespondingDetail(entityId, position);
	             }
	         });
			// A conflictCount that is null or zero gives the normal icon.
			if(entity.conflictCount!=null && entity.conflictCount.intValue()>0) {
	        	holder.originStateIcon.setImageResource(R.drawable.ic_location_conflit);
	        }else{
	        	holder.originStateIcon.setImageResource(R.drawable.ic_location);
			}
	    }
	}
	
    /**
     * The anonymous listener loads the full LocationBox from the writable database once, when the
     * listener is created just before the popup opens. The selected entry is dispatched on ref,
     * the string resource id given to each LabelRef.
     */
    private void displayContextualMenu(final Context context, final LocationBoxItem item,final List<ListDialogFragment.LabelRef> locationBoxMenuLabels) {
		PopupUtils.displayPopupWithList(getFragmentManager(),locationBoxMenuLabels, new IListDialogListener() {
			LocationBox currentLocationBox = LocationBoxDAO.getLocationBoxById(dbWritable, item.id);
			@Override
			public void onListItemSelected(View v, String label, int position, int ref, String value) {
				switch (ref) {
				case R.string.label_localization:	
					EntityDetailController.takeLocation(context,currentLocationBox,dbWritable);
					break;
					
				case R.string.label_location:
					// The geo URI centres on 0,0 and queries the point. For example, latitude 45.5
					// and longitude 4.8 give "geo:0,0?q=45.5,4.8". The activity is started only if
					// some app can handle the intent; otherwise the user sees an error message.
					Uri uri = Uri.parse("geo:0,0?q="+item.latitude+","+item.longitude);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					if(Intents.isIntentAvailable(context,intent)) {
						startActivity(intent);
					}else{
						NotificationUtils.displayUserMessage(context,Prefs.label(R.string.error_no_map_app));
				    }
					break;
					
				case R.string.tasks_historic:	
					// status 2: connected, search the history on the server
					if(SyncService.getConnectionStatus()== SyncService.STATUS_CONNECTED){
						// The server search is narrowed by the box's code and typeName, with an
						// empty keyword and no attribute name. Its result comes back under request
						// code 1.
						HashMap<String, String> ctxMap = new HashMap<>();
						ctxMap.put(LocationBoxDTOField.code.name(), currentLocationBox.code);
						ctxMap.put(LocationBoxDTOField.typeName.name(), currentLocationBox.typeName);
						Intent it = new Intent(context, SearchResultListActivity.class);
						it.putExtra("searchType", SearchType.HISTO_TASK.value);
						it.putExtra("searchKeyword", "");
						it.putExtra("searchContext", ctxMap);
						it.putExtra("searchAttributeName", (String)null);
						it.putExtra("manualCodeInput", false);
						
						startActivityForResult(it,1);
					}else{
						// Without a connection, the local history screen opens for the same code
						// and type, limited to the "completed" state.
						Intent it = new Intent(context, HistoTaskEquipmentActivity.class)
							.putExtra("eqptCode", currentLocationBox.code)
							.putExtra("eqptType", currentLocationBox.typeName)
							.putExtra("states", "completed");
						startActivity(it);
					} 
					break;
					
				default:
					break;
				}
			}
		});    
	}
    
    /**
     * The row model filled for each location box. Each label* field holds the caption shown before
     * its value. latitude, longitude and conflictCount are boxed so that null can mean no value.
     */
    public static class LocationBoxItem extends EntityItem {
		public String idTouch = null;
		public String description = null;
		public String code = null;
		public String distance = null;
		public String status;
		public String labelLocation = null;
		public String location = null;
		public String labelEqptType = null;
		public String eqptType = null;
		public String labelSite = null;
		public String site = null;
		public String labelXtraTxt01 = null;
		public String xtraTxt01 = null;
		public Double latitude;
		public Double longitude;
		public boolean readOnly;
		public Integer conflictCount;
	}    
}

/*
 * Lists materials as one tab of the shared entity list, giving AbstractEntityListFragment the
 * material query, columns, cache, adapter and row binding. Rows come from
 * MaterialDAO.findBlocksFiltered over QUERY_MATERIALS_COLUMNS and are cached through
 * MaterialLruCache. MaterialListAdapter binds them into MaterialViewHolder views. A footer band
 * shows only while the stored material filter with id "1" exists and is non-empty; its two buttons
 * open that filter for editing or reset it and refresh the tabs. Each row's menu icon opens a
 * popup with location capture, map display and task history, chosen per row from the tab type,
 * read-only flag and coordinates.
 */
package com.zallevia.touch.android.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.SortInfo;
import com.zallevia.touch.android.connection.ConnectionStatusListener;
import com.zallevia.touch.android.controller.EntityDetailController;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.dao.MaterialFilterDAO;
import com.zallevia.touch.android.service.SyncDataChangedListener;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.EntityLruCache;
import com.zallevia.touch.android.utils.IListDialogListener;
import com.zallevia.touch.android.utils.Intents;
import com.zallevia.touch.android.utils.ListDialogFragment;
import com.zallevia.touch.android.utils.MaterialLruCache;
import com.zallevia.touch.android.utils.NotificationUtils;
import com.zallevia.touch.android.utils.PictoUtils;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.domain.MaterialFilter;
import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.MaterialDTOField;
import com.zallevia.touch.dto.SearchType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MaterialsListFragment extends AbstractEntityListFragment implements
        ConnectionStatusListener, SyncDataChangedListener {

    /**
     * Columns handed to the material cache; the id is selected twice, once under the alias _id,
     * the column name Android cursor-backed lists look up, and once as plain id.
     */
    public static final String[] QUERY_MATERIALS_COLUMNS = new String[] { "id as _id", "id",
            "id_touch", "status", "description", "code", "latitude", "longitude", "xtraTxt01",
            "locationBoxLinkId", "itemId", "eqptType", "readOnly", "serialNumber" };

    @Override
    protected Cursor findBlocksFiltered(SQLiteDatabase db, Set<String> states, int pastTimeHorizon,
                                        String filterKeyword, String filterEqptCode, String filterEqptType,
                                        Double currentLatitude, Double currentLongitude, String primarySortAttribute,
                                        boolean primarySortOrderDesc, String secondarySortAttribute, boolean secondarySortOrderDesc,
                                        boolean onlyConflict, Context ctx) {
        // Not every parameter is passed on: filterEqptCode and filterEqptType are left out, and
        // the rest reach the DAO in the same order they arrive.
        return MaterialDAO.findBlocksFiltered(db, states, pastTimeHorizon, filterKeyword,
                currentLatitude, currentLongitude, primarySortAttribute, primarySortOrderDesc,
                secondarySortAttribute, secondarySortOrderDesc, onlyConflict, ctx);
    }

    @Override
    protected String[] getQueryColumns() {
        return QUERY_MATERIALS_COLUMNS;
    }

    @Override
    protected AbstractEntityListAdapter getItemListAdapter() {
        // Created lazily on first request and then reused, so every caller of this method works
        // with the same adapter instance.
        if (listAdapter == null) {
            listAdapter = new MaterialListAdapter(getActivity(), R.layout.materials_list_item);
        }
        return listAdapter;
    }

    @Override
    protected int getNoEntitiesStringId() {
        return R.string.no_materials;
    }

    @Override
    protected void purgeTable(SQLiteDatabase dbWritable) {
    }

    /**
     * Leaves conflict mode and limits the displayed rows to these four status values.
     */
    @Override
    public void switchToInProgressView() {
        conflictFetch = false;
        setDisplayedStates("brokendown", "maintenance", "rejected", "validate");
    }

    @Override
    public void switchToHistoricView() {
    }

    /**
     * Only sets the conflict flag; the displayed states chosen by an earlier view are kept as they
     * were.
     */
    @Override
    public void switchToConflictView() {
        conflictFetch = true;
    }

    /**
     * Set in onCreateView and read by updateFooter, so updateFooter (also called from onResume)
     * needs onCreateView to have run first.
     */
    View footerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Set the footer
        footerView = inflater.inflate(R.layout.materialfilter_band, null);
        TextView modifyBtn = (TextView) footerView
                .findViewById(R.id.materialfilter_band_modify);
        modifyBtn.setText(Prefs.label(R.string.modify));
        modifyBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_filter_edit, 0, 0);
        modifyBtn.setCompoundDrawablePadding(3);
        modifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the single filter record with id "1", the same record updateFooter reads
                // and the reset button clears. It is started from the hosting activity, so the
                // result goes to that activity under MATERIAL_FILTER_REQUEST_CODE and not to this
                // fragment.
                final Intent intentFilter = new Intent(getActivity(),
                        SimpleDetailActivity.class);
                intentFilter.putExtra("extraEntityType",
                        EntityType.MATERIAL_FILTER.value);
                intentFilter.putExtra("extraEntityId",
                        "1");
                getActivity().startActivityForResult(intentFilter,
                        MaterialsListActivity.MATERIAL_FILTER_REQUEST_CODE);
            }
        });
        TextView resetBtn = (TextView) footerView
                .findViewById(R.id.materialfilter_band_reset);
        resetBtn.setText(Prefs.label(R.string.reset));
        resetBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_filter_reinit, 0, 0);
        resetBtn.setCompoundDrawablePadding(3);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the filter is cleared in the database first, so the updateFooter
                // call below then finds it empty and hides the band, and the tab refresh reloads
                // counts and cache without the filter.
                MaterialFilterDAO.resetMaterialFilter(DataBaseHelper
                        .getWritableDatabase(getActivity()));
                PopupUtils.displaySimplePopup(getActivity(),
                        Prefs.label(R.string.msg_material_filter_reset));
                updateFooter();
                final TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache();
                refreshTabs(tabBehavior);
            }
        });

        ((FrameLayout) view.findViewById(R.id.entity_list_footer)).addView(footerView);

        // Sets the band's starting visibility before the view is handed back.
        updateFooter();

        return view;
    }

    @Override
    public SortInfo[] getSortInfoFromPrefs(Context ctx) {
        return SortInfo.fromPrefsMaterial(ctx);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume so the band reflects a filter just edited in the detail
        // screen.
        updateFooter();
    }

    private void updateFooter() {
        // A missing filter row (null) and a filter with nothing set are treated alike: both hide
        // the band.
        final MaterialFilter currentFilter = MaterialFilterDAO.getMaterialFilterById(
                DataBaseHelper.getReadableDatabase(getActivity()),
                "1");
        if (currentFilter == null || currentFilter.isEmpty()) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.MATERIAL;
    }

    /**
     * Shows the row menu built in bindHolder. The material is read from dbWritable once, when the
     * listener object is created as the menu opens, and each choice is dispatched on the string
     * resource id carried by the selected label.
     */
    private void displayContextualMenu(final Context context, final MaterialItem item, List<ListDialogFragment.LabelRef> materialMenuLabels) {

        PopupUtils.displayPopupWithList(getFragmentManager(), materialMenuLabels,
                new IListDialogListener() {

                    // TODO : eviter de relire la matière en base ?
                    Material currentMaterial = MaterialDAO.getMaterial(dbWritable, item.id);

                    @Override
                    public void onListItemSelected(final View v, final String value, int position,
                                                   int reference, final String id) {

                        switch (reference) {
                            case R.string.label_localization:
                                EntityDetailController.takeLocation(context, currentMaterial, dbWritable);
                                break;
                            case R.string.label_location:
                                // Asks a map app to search the material's point, e.g. latitude
                                // 45.5 and longitude 4.8 give "geo:0,0?q=45.5,4.8". This entry is
                                // only offered when both coordinates are non-null and non-zero.
                                Uri locationUri = Uri.parse("geo:0,0?q=" + item.latitude + ","
                                        + item.longitude);
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, locationUri);
                                // Checks that some app can handle the map intent before starting
                                // it; starting an intent with no handler throws
                                // ActivityNotFoundException.
                                if (Intents.isIntentAvailable(context, mapIntent)) {
                                    startActivity(mapIntent);
                                } else {
                                    NotificationUtils.displayUserMessage(context,
                                            Prefs.label(R.string.error_no_map_app));
                                }
                                break;

                            case R.string.tasks_historic: {
                                // When connected, runs a HISTO_TASK search with the material code
                                // and type name as context, keyed by the MaterialDTOField constant
                                // names, and starts it with request code 1.
                                if (SyncService.getConnectionStatus() == SyncService.STATUS_CONNECTED) {
                                    final HashMap<String, String> contextMap = new HashMap<String, String>();
                                    contextMap.put(MaterialDTOField.code.name(), currentMaterial.code);
                                    contextMap.put(MaterialDTOField.typeName.name(), currentMaterial.typeName);
                                    Intent intent = new Intent(context, SearchResultListActivity.class);
                                    intent.putExtra("searchType", SearchType.HISTO_TASK.value);
                                    intent.putExtra("searchKeyword", "");
                                    intent.putExtra("searchContext", contextMap);
                                    intent.putExtra("searchAttributeName", (String) null);
                                    intent.putExtra("manualCodeInput", false);

                                    startActivityForResult(intent, 1);
                                } else {
                                    // When not connected, opens the local task history for this
                                    // equipment code and type, restricted to the "completed"
                                    // state.
                                    final Intent intent = new Intent(context, HistoTaskEquipmentActivity.class).putExtra("eqptCode", currentMaterial.code).putExtra("eqptType", currentMaterial.typeName).putExtra("states", "completed");
                                    startActivity(intent);
                                }
                            }
                            break;
                        }
                    }

                });
    }

    @Override
    protected EntityLruCache instantiateCache() {
        // The cache reads through the readable database using the same column list and the
        // currently displayed states.
        return new MaterialLruCache(dbReadable, getActivity(), getQueryColumns(), states);
    }

    @Override
    protected DTOField getDTOField(String attribute) {
        // Maps an attribute name to the MaterialDTOField constant of exactly that name.
        // Enum.valueOf throws IllegalArgumentException for an unknown name, which is caught so the
        // method returns null; a null attribute makes valueOf throw NullPointerException, which is
        // not caught.
        DTOField field = null;
        try {
            field = MaterialDTOField.valueOf(attribute);
        } catch (IllegalArgumentException e) {
            // on n'a rien trouve ca ne fait rien
        }
        return field;
    }

    /**
     * Row model for one material. Each label_* field holds a caption paired with the value field
     * after it, and bindHolder shows "caption : value" only when the value is non-empty. code and
     * distance are used without null checks, so they must hold strings, empty when absent.
     */
    public static class MaterialItem extends EntityItem {
        public String status;
        public String idTouch = null;
        public String description = null;
        public String code = null;
        public String distance = null;
        public String label_location = null;
        public String location = null;
        public String label_item = null;
        public String item = null;
        public String label_type = null;
        public String eqptType = null;
        public Double latitude;
        public Double longitude;
        public boolean readOnly;
        public String label_xtra_txt_01 = null;
        public String xtra_txt_01 = null;
        public String label_serial_number = null;
        public String serial_number = null;
        public Integer conflictCount;

        public boolean groupByHeaderToDisplay = true;

    };

    /**
     * The adapter that presents the materials list in a ListView.
     */
    class MaterialListAdapter extends AbstractEntityListAdapter<MaterialItem, MaterialViewHolder> {

        public MaterialListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId, R.layout.materials_list_item);
        }

        @Override
        protected MaterialViewHolder buildHolder(View convertView) {
            MaterialViewHolder holder = new MaterialViewHolder();
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.codeDistance = (TextView) convertView.findViewById(R.id.code_distance);
            holder.labelLocation = (TextView) convertView.findViewById(R.id.location);
            holder.labelItem = (TextView) convertView.findViewById(R.id.item);
            holder.labelType = (TextView) convertView.findViewById(R.id.type);
            holder.originStateIcon = (ImageView) convertView
                    .findViewById(R.id.origin_state_icon);
            holder.openMenuIcon = convertView
                    .findViewById(R.id.open_menu_icon);
            holder.xtraTxt01 = (TextView) convertView.findViewById(R.id.xtra_txt_01);
            holder.serialNumber = (TextView) convertView.findViewById(R.id.serial_number);
            holder.mainPart = (RelativeLayout) convertView
                    .findViewById(R.id.materials_list_item_mainpart);
            return holder;
        }

        @Override
        protected void bindHolder(MaterialViewHolder holder, final MaterialItem entity, final int position) {
            // Base binding runs first, then the material-specific fields are filled in.
            super.bindHolder(holder, entity, position);
            holder.description.setText(entity.description);
            // The code and distance share one line: code "A1" with an empty distance shows "A1",
            // and the line is hidden only when both are empty.
            if (entity.code.isEmpty() && entity.distance.isEmpty()) {
                holder.codeDistance.setVisibility(View.GONE);
            } else {
                holder.codeDistance.setVisibility(View.VISIBLE);
                holder.codeDistance
                        .setText(entity.code + entity.distance);
            }
            // The optional lines below all follow the same rule: a null or empty value hides the
            // line, otherwise it shows the label, " : " and the value.
            if (entity.location != null && !entity.location.isEmpty()) {
                holder.labelLocation.setText(entity.label_location + " : "
                        + entity.location);
                holder.labelLocation.setVisibility(View.VISIBLE);
            } else {
                holder.labelLocation.setVisibility(View.GONE);
            }
            if (entity.item != null && !entity.item.isEmpty()) {
                holder.labelItem.setText(entity.label_item + " : " + entity.item);
                holder.labelItem.setVisibility(View.VISIBLE);
            } else {
                holder.labelItem.setVisibility(View.GONE);
            }
            if (entity.eqptType != null && !entity.eqptType.isEmpty()) {
                holder.labelType.setText(entity.label_type + " : " + entity.eqptType);
                holder.labelType.setVisibility(View.VISIBLE);
            } else {
                holder.labelType.setVisibility(View.GONE);
            }
            if (entity.xtra_txt_01 != null && !entity.xtra_txt_01.isEmpty()) {
                holder.xtraTxt01.setText(entity.label_xtra_txt_01+" : "+entity.xtra_txt_01);
                holder.xtraTxt01.setVisibility(View.VISIBLE);
            } else {
                holder.xtraTxt01.setVisibility(View.GONE);
            }
            if (entity.serial_number != null && !entity.serial_number.isEmpty()) {
                holder.serialNumber.setText(entity.label_serial_number+" : "+entity.serial_number);
                holder.serialNumber.setVisibility(View.VISIBLE);
            } else {
                holder.serialNumber.setVisibility(View.GONE);
            }

            // The menu list is rebuilt on each bind and captured by the click listener, so it
            // matches the row's data at bind time, not at click time.
            final List<ListDialogFragment.LabelRef> materialMenuLabels = new ArrayList<ListDialogFragment.LabelRef>();
            // Location capture is offered only outside the historic tab and for rows that are not
            // read-only; the fragment arguments must contain "tab_type", or equals is called on
            // null.
            if (!getArguments().getString("tab_type").equals("tab_historic") && !entity.readOnly) {
                materialMenuLabels.add(new ListDialogFragment.LabelRef(getActivity(),
                        R.string.label_localization));
            }

            // A coordinate of exactly 0.0 counts as missing, so a point lying on the equator or
            // the prime meridian gets no map entry.
            if (entity.latitude != null && entity.longitude != null && entity.latitude != 0.0
                    && entity.longitude != 0.0) {
                materialMenuLabels.add(new ListDialogFragment.LabelRef(getActivity(),
                        R.string.label_location));
            }

            // Task history is offered for every row, whatever its state or tab.
            materialMenuLabels.add(new ListDialogFragment.LabelRef(getActivity(), R.string.tasks_historic));

            holder.openMenuIcon
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            displayContextualMenu(v.getContext(), entity, materialMenuLabels);
                        }
                    });

            // et on cable la partie de l'element qui ouvre le detail
            final String entityId = entity.id;
            holder.mainPart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCorrespondingDetail(entityId, position);
                }
            });

            // TODO : Eventuellement fusionner l'état et l'activité en conflit, ça fera gagner un peu d'espace pour des phrases "en français dans le texte" !
            if (entity.conflictCount != null && entity.conflictCount > 0) {
                holder.originStateIcon.setImageLevel(PictoUtils.iconLevelForMaterial(entity.status,
                        true));
            } else {
                holder.originStateIcon.setImageLevel(PictoUtils.iconLevelForMaterial(entity.status,
                        false));
            }

        }
    }

    /**
     * View references filled by buildHolder; mainPart is not declared here and is taken from
     * EntityViewHolder.
     */
    static class MaterialViewHolder extends EntityViewHolder {
        TextView description;
        TextView codeDistance;
        TextView labelLocation;
        TextView labelItem;
        TextView labelType;
        TextView xtraTxt01;
        TextView serialNumber;
        ImageView originStateIcon;
        View openMenuIcon;
    }
}

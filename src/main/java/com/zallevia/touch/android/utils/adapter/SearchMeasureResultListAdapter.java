/*
 * Lists measure points in rows that show the point, its linked equipment and its previous value,
 * under collapsible category headers. The constructor picks the search scope once from local
 * database counts: points on the task process equipment first, else points on the task equipment,
 * else all points. findMeasurePoints then queries that scope with trimmed keywords. getView binds
 * the SearchMeasureResultItem rows built by convertSearchItemFromSearchDTO, and keeps each
 * category's open state in the shared blockState map.
 */
package com.zallevia.touch.android.utils.adapter;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.SearchResultListFragment;
import com.zallevia.touch.android.dao.MeasurePointDAO;
import com.zallevia.touch.android.dto.SearchMeasureResultDTO;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.CARLObject;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.SearchResultDTO;

import java.util.List;

public class SearchMeasureResultListAdapter extends AbstractSearchResultListAdapter {

    /**
     * Scope cases, taken in this order of precedence by the constructor: 1 is chosen over 2, and 2
     * over 3.
     */
    public static final int CASE_TASK_PROCESS_EQUIPMENT = 1;
    public static final int CASE_TASK_EQUIPMENT = 2;
    public static final int CASE_ALL = 3;

    /**
     * Set only in the constructor, so the scope stays the one chosen when the adapter was created.
     */
    private int current_case;
    private String taskId;
    private String taskProcessId;

    public SearchMeasureResultListAdapter(SearchResultListFragment ownerFragment, String taskId, String taskProcessId) {
        super(ownerFragment, false, false);
        this.taskId = taskId;
        this.taskProcessId = taskProcessId;

        SQLiteDatabase db = DataBaseHelper.getReadableDatabase(ownerActivity);
        // Example: zero points on the task process equipment and four on the task equipment select
        // CASE_TASK_EQUIPMENT.
        if (MeasurePointDAO.countMeasurePointsOnTaskProcessEquipment(db,taskProcessId) > 0) {
            current_case = CASE_TASK_PROCESS_EQUIPMENT;
        }
        else if (MeasurePointDAO.countMeasurePointsOnTaskEquipment(db,taskId) > 0) {
            current_case = CASE_TASK_EQUIPMENT;
        }
        else {
            current_case = CASE_ALL;
        }
    }

    /**
     * Null keywords pass through untouched, and others lose surrounding spaces ("  pump " becomes
     * "pump"). current_case always holds one of the three cases, so exactly one branch sets the
     * list.
     */
    public List<? extends SearchResultDTO> findMeasurePoints(String searchKeywords) {
        if (searchKeywords != null) {
            searchKeywords = searchKeywords.trim();
        }

        SQLiteDatabase db = DataBaseHelper.getReadableDatabase(ownerActivity);
        List<SearchMeasureResultDTO> list = null;
        switch (current_case) {
            case CASE_TASK_PROCESS_EQUIPMENT:
                list = MeasurePointDAO.findMeasurePointsOnTaskProcessEquipment(db,taskProcessId, searchKeywords);
                break;
            case CASE_TASK_EQUIPMENT:
                list = MeasurePointDAO.findMeasurePointsOnTaskEquipment(db,taskId, searchKeywords);
                break;
            case CASE_ALL:
                list = MeasurePointDAO.findAllMeasurePoints(db,searchKeywords);
                break;
        }

        return list;
    }

    /**
     * Rebinds a recycled row from its tagged ViewHolder, inflating and wiring a new one only when
     * there is no view to reuse.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_result_item, null);
            holder = new ViewHolder();

            final LinearLayout linear = (LinearLayout) convertView.findViewById(R.id.result_line);

            // The order of these addView calls is the order of the three lines inside result_line.
            linear.addView(holder.measureInfo);
            linear.addView(holder.equipmentInfo);
            linear.addView(holder.previousValueInfo);

            holder.groupByHeader = (LinearLayout) convertView.findViewById(R.id.groupByHeader);
            holder.groupByNumber = (TextView) convertView.findViewById(R.id.groubByNumber);
            holder.groupByValue = (TextView) convertView.findViewById(R.id.groubByValue);
            holder.groupByIcon = (ImageView) convertView.findViewById(R.id.groupByIcon);
            holder.mainPart = (RelativeLayout) convertView.findViewById(R.id.main_part);
            holder.openMenuIcon = convertView.findViewById(R.id.open_menu_icon);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The menu icon is hidden on every bind, since these rows offer no menu.
        holder.openMenuIcon.setVisibility(View.GONE);
        // The cast relies on searchResults holding items built by convertSearchItemFromSearchDTO.
        final SearchMeasureResultItem item = (SearchMeasureResultItem) searchResults.get(position);

        // The point line is always shown; description "Pressure" with code "MP1" gives "Pressure
        // (MP1)".
        String numMeasurePoint = item.code != null ? " (" + item.code + ")" : "";
        String measureDisplay = (item.description != null ? item.description + numMeasurePoint : numMeasurePoint);
        holder.measureInfo.setText(measureDisplay);
        holder.measureInfo.setVisibility(View.VISIBLE);

        String numEquipment = item.equipmentCode != null ? " (" + item.equipmentCode + ")" : "";
        String equipmentDisplay = (item.equipmentDescription != null ? item.equipmentDescription + numEquipment : numEquipment);
        // The test is on the code part only, so an equipment with a description but a null code
        // hides the line.
        if (!numEquipment.isEmpty()) {
            String equipmentStr = Prefs.label(R.string.measure_input_bound_equipment);
            holder.equipmentInfo.setText(equipmentStr + " : " + equipmentDisplay);
            holder.equipmentInfo.setVisibility(View.VISIBLE);
        }
        else {
            holder.equipmentInfo.setVisibility(View.GONE);
        }

        // Example: 12.5 with unit "bar" shows the label, " : ", then "12.5 bar". A null unit
        // leaves a trailing space, and a null previous value hides the line.
        String previousValue = item.previousValue != null ? String.valueOf(item.previousValue) : "";
        String unit = item.unit != null ? item.unit : "";
        if (!previousValue.isEmpty()) {
            String equipmentStr = Prefs.label(R.string.previous_value);
            holder.previousValueInfo.setText(equipmentStr + " : " + previousValue + " " + unit);
            holder.previousValueInfo.setVisibility(View.VISIBLE);
        }
        else {
            holder.previousValueInfo.setVisibility(View.GONE);
        }

        // Rows without a category never show a header and always show their main part.
        if (item.categoryDesc != null) {
            // Only rows flagged displayHeader show the header text and count; the rest of the
            // category follows its open state silently.
            if (item.displayHeader) {
                holder.groupByValue.setText(item.categoryDesc);
                holder.groupByNumber.setText(item.categoryNbElts);
                holder.groupByHeader.setVisibility(View.VISIBLE);
            }
            else {
                holder.groupByHeader.setVisibility(View.GONE);
            }

            // A category seen for the first time is recorded as open.
            if (blockState.get(item.categoryDesc) == null) {
                blockState.put(item.categoryDesc, true);
                holder.mainPart.setVisibility(View.VISIBLE);
                holder.groupByIcon.setImageResource(R.drawable.close_icon);
            }
            else {
                Boolean isOpen = blockState.get(item.categoryDesc);
                if (isOpen) {
                    holder.mainPart.setVisibility(View.VISIBLE);
                    holder.groupByIcon.setImageResource(R.drawable.close_icon);
                }
                else {
                    holder.mainPart.setVisibility(View.GONE);
                    holder.groupByIcon.setImageResource(R.drawable.open_icon);
                }
            }

            // Set on every bind, replacing any listener on a recycled row. A tap flips the
            // category flag and redraws the list, so all rows of that category open or close
            // together.
            holder.groupByHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Not null here, because the bind above stored a value for this key before
                    // attaching the listener.
                    Boolean isOpen = blockState.get(item.categoryDesc);
                    blockState.put(item.categoryDesc, !isOpen);
                    SearchMeasureResultListAdapter.this.notifyDataSetChanged();
                }
            });
        } else {
            // Reset explicitly, since a recycled view may come from a grouped or closed row.
            holder.groupByHeader.setVisibility(View.GONE);
            holder.mainPart.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public SearchResultItem convertSearchItemFromSearchDTO(SearchResultDTO searchDTO) {
        return new SearchMeasureResultItem((SearchMeasureResultDTO)searchDTO);
    }

    @Override
    public void onEntityDetailReceived(CARLObject result, EntityType entityType) {

    }

    /**
     * Row model copied from the DTO after the base constructor. getView uses the previous value,
     * unit and equipment fields, while the bounds, the decrease flag and the decimal count are
     * exposed only through getters.
     */
    public class SearchMeasureResultItem extends SearchResultItem {

        /**
         * Boxed, so it may be null; getView then hides the previous value line.
         */
        Double previousValue;
        String unit;

        String equipmentCode;
        String equipmentDescription;

        /**
         * Boxed bounds, so either may be null.
         */
        Double valMini;
        Double valMaxi;

        boolean decreaseProhibits;
        int decimale;

        public SearchMeasureResultItem(SearchMeasureResultDTO sr) {
            super(sr);

            this.previousValue = sr.previousValue;
            this.unit = sr.unit;
            this.equipmentCode = sr.equipmentCode;
            this.equipmentDescription = sr.equipmentDescription;
            this.valMini = sr.valMini;
            this.valMaxi = sr.valMaxi;
            this.decreaseProhibits = sr.decreaseProhibits;
            this.decimale = sr.decimale;
        }

        public Double getPreviousValue() {
            return previousValue;
        }

        public String getUnit() {
            return unit;
        }

        public String getEquipmentCode() {
            return equipmentCode;
        }

        public String getEquipmentDescription() {
            return equipmentDescription;
        }

        public Double getValMini() {
            return valMini;
        }

        public Double getValMaxi() {
            return valMaxi;
        }

        public boolean getDecreaseProhibits() {
            return decreaseProhibits;
        }

        public int getDecimale() {
            return decimale;
        }
    }

    /**
     * The three text lines are created when the holder is constructed; the header and part fields
     * are filled from the inflated layout in getView.
     */
    class ViewHolder {

        TextView measureInfo = createTextView(ownerActivity);
        TextView equipmentInfo = createTextView(ownerActivity);
        TextView previousValueInfo = createTextView(ownerActivity);

        LinearLayout groupByHeader;
        TextView groupByNumber;
        TextView groupByValue;

        ImageView groupByIcon;
        RelativeLayout mainPart;

        View openMenuIcon;
    }
}

/*
 * Turns historic-task search results into list rows. Each row has a task line (description, code,
 * start), optional location box, material and comment lines, and sits under a collapsible category
 * header. convertSearchItemFromSearchDTO builds the items from SearchHistoTaskResultDTO, and
 * getView reads them back from searchResults. When the fragment's "searchType" argument is
 * HISTO_TASK, tapping a row looks the task up in the local database and opens
 * SimpleDetailActivity. If the task is not there, a RequestEntity fetches it, and
 * onEntityDetailReceived stores it and opens the same screen; the header open/closed flags live in
 * the base class's blockState map, shared by all rows.
 */
package com.zallevia.touch.android.utils.adapter;

import android.content.Intent;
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
import com.zallevia.touch.android.activity.SimpleDetailActivity;
import com.zallevia.touch.android.dao.TaskDAO;
import com.zallevia.touch.android.service.RequestEntity;
import com.zallevia.touch.android.utils.DateUtils;
import com.zallevia.touch.android.utils.NotificationUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.CARLObject;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.SearchHistoTaskResultDTO;
import com.zallevia.touch.dto.SearchResultDTO;
import com.zallevia.touch.dto.SearchTaskResultDTO;
import com.zallevia.touch.dto.SearchType;
import com.zallevia.touch.dto.TaskDTOField;

import java.util.HashMap;

/**
 * Holds one writable database, opened in the constructor, for both the local task lookup on click
 * and the insert of a fetched task.
 */
public class SearchHistoTaskResultListAdapter extends AbstractSearchResultListAdapter {

    /**
     * Opened writable because onEntityDetailReceived inserts the fetched task through it.
     */
    private SQLiteDatabase db = null;


    /**
     * The base constructor gets the negation of forHistoricOnly, so passing true here hands false
     * to the base.
     */
    public SearchHistoTaskResultListAdapter(SearchResultListFragment ownerFragment, boolean forHistoricOnly) {
        super(ownerFragment, !forHistoricOnly, false);
        // ownerActivity is read here, so it has to be set by the super constructor before this
        // line runs.
        db = DataBaseHelper.getWritableDatabase(ownerActivity);
    }


    /**
     * Reuses a recycled row through its tagged ViewHolder, then rebinds every line, the header and
     * the open state, because a recycled view still shows the previous item's values.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a brand-new row is inflated and filled with lookups; storing the holder as the tag
        // lets recycled rows skip this work.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_result_item, null);
            holder = new ViewHolder();

            final LinearLayout linear = (LinearLayout) convertView.findViewById(R.id.result_line);

            // The order of these addView calls is the order the four lines appear inside
            // result_line.
            linear.addView(holder.taskInfo);
            linear.addView(holder.locationBoxInfo);
            linear.addView(holder.materialInfo);
            linear.addView(holder.comment);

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

        // The cast relies on searchResults holding items built by convertSearchItemFromSearchDTO
        // below.
        final SearchHistoTaskResultItem item = (SearchHistoTaskResultItem) searchResults.get(position);

        // Example: taskDesc "Pump check", taskCode "T12" and an empty taskBegin give "Pump check
        // (T12) " with a trailing space. The item stores "" rather than null when there is no
        // start, so beginTask is never the empty branch for items built by its constructor.
        String numTask = item.taskCode != null ? " (" + item.taskCode + ")" : "";
        String beginTask = item.taskBegin != null ? " " + item.taskBegin : "";
        String taskDisplay = (item.taskDesc != null ? item.taskDesc + numTask : numTask);
        taskDisplay += beginTask;
        // The task line is always shown, even when description and code are both null.
        holder.taskInfo.setText(taskDisplay);
        holder.taskInfo.setVisibility(View.VISIBLE);

        // The location line appears as soon as either part is non-null; a null description with
        // code "B3" shows " (B3)".
        String numBox = item.locationBoxCode != null ? " (" + item.locationBoxCode + ")" : "";
        String locationBoxDisplay = (item.locationBoxDesc != null ? item.locationBoxDesc + numBox : numBox);
        if (!locationBoxDisplay.isEmpty()) {
            holder.locationBoxInfo.setText(locationBoxDisplay);
            holder.locationBoxInfo.setVisibility(View.VISIBLE);
        }
        else {
            holder.locationBoxInfo.setVisibility(View.GONE);
        }

        // Same rule as the location line: hidden only when both the material description and the
        // code are null.
        String numMaterial = item.materialCode != null ? " (" + item.materialCode + ")" : "";
        String materialDisplay = (item.materialDesc != null ? item.materialDesc + numMaterial : numMaterial);
        if (!materialDisplay.isEmpty()) {
            holder.materialInfo.setText(materialDisplay);
            holder.materialInfo.setVisibility(View.VISIBLE);
        }
        else {
            holder.materialInfo.setVisibility(View.GONE);
        }

        // The comment line is prefixed with the localized label and " : ", and is hidden when the
        // comment is null or empty.
        String commentaire = Prefs.label(R.string.task_comment) + " : ";
        String comment = item.comment != null ? item.comment : "";
        if (!comment.isEmpty()) {
            holder.comment.setText(commentaire + comment);
            holder.comment.setVisibility(View.VISIBLE);
        }
        else {
            holder.comment.setVisibility(View.GONE);
        }

        if (item.categoryDesc != null) {
            // Only items flagged displayHeader show the header with the category text and count;
            // the other rows of that category keep it hidden but still follow its open state.
            if (item.displayHeader) {
                holder.groupByValue.setText(item.categoryDesc);
                holder.groupByNumber.setText(item.categoryNbElts);
                holder.groupByHeader.setVisibility(View.VISIBLE);
            }
            else {
                holder.groupByHeader.setVisibility(View.GONE);
            }

            // blockState is keyed by category description, and an absent key is recorded as open.
            // Every bind applies the open or closed state to mainPart and to the header icon.
            if (blockState.get(item.categoryDesc) == null) {
                blockState.put(item.categoryDesc, true);
                holder.mainPart.setVisibility(View.VISIBLE);
                holder.groupByIcon.setImageResource(R.drawable.close_icon);
            }
            else {
                // A closed category hides only mainPart, so a visible header stays on screen with
                // the open icon and can be tapped again.
                if (blockState.get(item.categoryDesc)) {
                    holder.mainPart.setVisibility(View.VISIBLE);
                    holder.groupByIcon.setImageResource(R.drawable.close_icon);
                }
                else {
                    holder.mainPart.setVisibility(View.GONE);
                    holder.groupByIcon.setImageResource(R.drawable.open_icon);
                }
            }

            // Set on every bind, replacing any listener left on a recycled row. A tap flips the
            // category's flag and redraws the list, so every row of that category takes the new
            // state (true becomes false, and all their mainParts hide).
            holder.groupByHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Not null here, because the bind above stored a value for this key before
                    // attaching the listener.
                    Boolean isOpen = blockState.get(item.categoryDesc);
                    blockState.put(item.categoryDesc, !isOpen);
                    SearchHistoTaskResultListAdapter.this.notifyDataSetChanged();
                }
            });
        } else {
            // Reset explicitly, since a recycled view may come from a row with a header or a
            // closed category.
            holder.groupByHeader.setVisibility(View.GONE);
            holder.mainPart.setVisibility(View.VISIBLE);
        }

        // Click-to-open is wired only when the fragment has arguments and its searchType parses to
        // HISTO_TASK.
        if (ownerFragment.getArguments() != null) {
            SearchType searchType = SearchType.getSearchType(ownerFragment.getArguments().getString("searchType"));
            if (SearchType.HISTO_TASK.equals(searchType)) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks the task up by item.code from the base item, not by taskCode.
                        Task task = TaskDAO.getTaskByCode(db, item.code);
                        if (task == null) {
                            // Task not available locally: request it, the result comes back in onEntityDetailReceived
                            HashMap<String, String> ctxMap = new HashMap<String, String>();
                            // The request context carries the code under the name of
                            // TaskDTOField.code, and this adapter is the callback that receives
                            // the reply.
                            ctxMap.put(TaskDTOField.code.name(), item.code);
                            new RequestEntity<>(ctxMap, EntityType.TASK, SearchHistoTaskResultListAdapter.this, ownerActivity).execute();
                        }
                        else {
                            // Opens the local task by id in read mode: not a creation, not a
                            // synthesis, not an edit.
                            Intent intent = new Intent(ownerActivity, SimpleDetailActivity.class)
                                    .putExtra("extraEntityCreate", false)
                                    .putExtra("extraEntityId", task.id)
                                    .putExtra("extraEntityType", EntityType.TASK.value)
                                    .putExtra("extraIsSynthesis", false)
                                    .putExtra("extraIsEdit", false);

                            ownerActivity.startActivity(intent);
                        }
                    }
                });
            }


            // The menu icon is hidden whenever arguments exist, whatever the search type.
            holder.openMenuIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Any DTO that is not a SearchHistoTaskResultDTO makes this cast throw ClassCastException.
     */
    @Override
    public SearchResultItem convertSearchItemFromSearchDTO(SearchResultDTO searchDTO) {
        return new SearchHistoTaskResultItem((SearchHistoTaskResultDTO)searchDTO);
    }

    /**
     * A non-null result is inserted into the local database before the detail screen opens with
     * its id, read through a CARLDTO cast. A null result only shows the localized error message.
     */
    @Override
    public void onEntityDetailReceived(CARLObject result, EntityType entityType) {
        if (result != null) {
            result.insert(db, ownerActivity);
            Intent intent = new Intent(ownerActivity, SimpleDetailActivity.class)
                    .putExtra("extraEntityCreate", false)
                    .putExtra("extraEntityId", ((CARLDTO) result).id)
                    .putExtra("extraEntityType", EntityType.TASK.value)
                    .putExtra("extraIsSynthesis", false)
                    .putExtra("extraIsEdit", false);

            ownerActivity.startActivity(intent);
        }
        else {
            NotificationUtils.displayUserMessage(ownerActivity, Prefs.label(R.string.pb_getting_task_detail));
        }
    }

    /**
     * The four text lines are created when the holder is constructed, using ownerActivity; the
     * other fields are filled from the inflated layout in getView.
     */
    class ViewHolder {

        TextView taskInfo = createTextView(ownerActivity);
        TextView locationBoxInfo = createTextView(ownerActivity);
        TextView materialInfo = createTextView(ownerActivity);
        TextView comment = createTextView(ownerActivity);

        LinearLayout groupByHeader;
        TextView groupByNumber;
        TextView groupByValue;


        ImageView groupByIcon;
        RelativeLayout mainPart;

        View openMenuIcon;
    }

    /**
     * Row model that copies the DTO fields after the base constructor takes the shared ones;
     * getView reads these fields directly.
     */
    public class SearchHistoTaskResultItem extends SearchResultItem {

        String taskId;
        String taskCode;
        String taskDesc;
        String taskBegin;

        String locationBoxId;
        String locationBoxCode;
        String locationBoxDesc;

        String materialId;
        String materialCode;
        String materialDesc;

        String comment;

        String itemCode;


        public SearchHistoTaskResultItem(SearchHistoTaskResultDTO sr) {
            super(sr);

            this.taskId = sr.taskId;
            this.taskCode = sr.taskCode;
            this.taskDesc = sr.taskDesc;
            // The start is formatted by DateUtils.dateTime, and an absent start becomes "" rather
            // than null.
            this.taskBegin = sr.taskBegin != null ? DateUtils.dateTime(sr.taskBegin) : "";

            this.locationBoxId = sr.locationBoxId;
            this.locationBoxCode = sr.locationBoxCode;
            this.locationBoxDesc = sr.locationBoxDesc;

            this.materialId = sr.materialId;
            this.materialCode = sr.materialCode;
            this.materialDesc = sr.materialDesc;

            this.comment = sr.comment;

            // itemCode is filled only when the DTO is also a SearchTaskResultDTO; otherwise it
            // stays null.
            if (sr instanceof SearchTaskResultDTO) {
                this.itemCode = ((SearchTaskResultDTO) sr).itemCode;
            }
        }

        /**
         * Plain accessors; getView in this adapter bypasses them and reads the fields directly.
         */
        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public String getTaskCode() {
            return taskCode;
        }

        public void setTaskCode(String taskCode) {
            this.taskCode = taskCode;
        }

        public String getTaskDesc() {
            return taskDesc;
        }

        public void setTaskDesc(String taskDesc) {
            this.taskDesc = taskDesc;
        }

        public String getTaskBegin() {
            return taskBegin;
        }

        public void setTaskBegin(String taskBegin) {
            this.taskBegin = taskBegin;
        }

        public String getLocationBoxId() {
            return locationBoxId;
        }

        public void setLocationBoxId(String locationBoxId) {
            this.locationBoxId = locationBoxId;
        }

        public String getLocationBoxCode() {
            return locationBoxCode;
        }

        public void setLocationBoxCode(String locationBoxCode) {
            this.locationBoxCode = locationBoxCode;
        }

        public String getLocationBoxDesc() {
            return locationBoxDesc;
        }

        public void setLocationBoxDesc(String locationBoxDesc) {
            this.locationBoxDesc = locationBoxDesc;
        }

        public String getMaterialId() {
            return materialId;
        }

        public void setMaterialId(String materialId) {
            this.materialId = materialId;
        }

        public String getMaterialCode() {
            return materialCode;
        }

        public void setMaterialCode(String materialCode) {
            this.materialCode = materialCode;
        }

        public String getMaterialDesc() {
            return materialDesc;
        }

        public void setMaterialDesc(String materialDesc) {
            this.materialDesc = materialDesc;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getItemCode() {
            return itemCode;
        }

        public void setItemCode(String itemCode) {
            this.itemCode = itemCode;
        }
    }
}

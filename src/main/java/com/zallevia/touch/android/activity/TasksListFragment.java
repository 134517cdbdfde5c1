/*
 * Lists tasks from the local database in three modes: in progress, historic and conflict. Each
 * switch method sets the displayed states, the conflict flag and an assignee filter, which is
 * assignedToId plus the states it is sent with. instantiateCache and findBlocksFiltered hand these
 * values to TaskLruCache and TaskDAO. TaskListAdapter binds each TaskItem to a row, hides fields
 * that are missing, and greys label-and-value lines. It also builds a per-row menu with a
 * take-localization entry and a show-on-map entry. Tapping the row opens the task detail, and the
 * menu icon opens a list popup handled by displayContextualMenu.
 */
package com.zallevia.touch.android.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.SortInfo;
import com.zallevia.touch.android.connection.ConnectionStatusListener;
import com.zallevia.touch.android.controller.EntityDetailController;
import com.zallevia.touch.android.dao.TaskDAO;
import com.zallevia.touch.android.service.SyncDataChangedListener;
import com.zallevia.touch.android.utils.EntityLruCache;
import com.zallevia.touch.android.utils.IListDialogListener;
import com.zallevia.touch.android.utils.Intents;
import com.zallevia.touch.android.utils.ListDialogFragment;
import com.zallevia.touch.android.utils.NotificationUtils;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.TaskDetailUtils;
import com.zallevia.touch.android.utils.TaskLruCache;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.TaskDTOField;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TasksListFragment extends AbstractEntityListFragment implements ConnectionStatusListener, SyncDataChangedListener {

    /**
     * id appears twice: aliased as _id, the column name Android cursor adapters require, and under
     * its own name for the entity.
     */
    public static final String[] QUERY_TASKS_COLUMNS = new String[]{
            "id as _id", "id", "description", "origin",
            "locationBoxId", "taskBegin", "status", "read", "latitude", "longitude",
            "code", "xtraTxt01", "comment", "materialId"
    };
    /**
     * Id of the user's actor used as an assignee filter, or null for no filter. Set by the switch
     * methods.
     */
    private String assignedToId;
    /**
     * States passed together with assignedToId to the cache and the DAO; null in a custom historic
     * tab. In progress, "unassigned" is displayed but not listed here.
     */
    private String[] applyRuleAssignedToOnStates;

    @Override
    protected String[] getQueryColumns() {
        return QUERY_TASKS_COLUMNS;
    }
    
    @Override
    protected AbstractEntityListAdapter getItemListAdapter() {
        // Created lazily on first call and reused afterwards.
        if (listAdapter == null) {
            listAdapter = new TaskListAdapter(getActivity(), R.layout.tasks_list_item);
        }
        return listAdapter;
    }
    

    @Override
    protected int getNoEntitiesStringId() {
        return R.string.no_tasks;
    }

    @Override
    protected void purgeTable(SQLiteDatabase dbWritable) {
        TaskDetailUtils.purgeTable(dbWritable);
    }

    class TaskListAdapter extends AbstractEntityListAdapter<TaskItem, TaskViewHolder> {

        public TaskListAdapter(Context activity, int textViewResourceId) {
            // The constructor argument and the fixed layout passed here are the same resource when
            // built from getItemListAdapter.
            super(activity, textViewResourceId, R.layout.tasks_list_item);
        }

        @Override
        protected TaskViewHolder buildHolder(View convertView) {
            // View lookups happen once per row view; bindHolder then only writes into the cached
            // views.
            TaskViewHolder holder = new TaskViewHolder();
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.code = (TextView) convertView.findViewById(R.id.code);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.label_location = (TextView) convertView.findViewById(R.id.location);
            holder.origin_state_icon = (ImageView) convertView.findViewById(R.id.origin_state_icon);
            holder.open_menu_icon = convertView.findViewById(R.id.open_item_icon);
            holder.label_materiel = (TextView) convertView.findViewById(R.id.materiel);
            holder.label_comment = (TextView) convertView.findViewById(R.id.comment);
            holder.xtra_txt_01 = (TextView) convertView.findViewById(R.id.xtra_txt_01);
            holder.mainPart = (RelativeLayout) convertView.findViewById(R.id.tasks_list_item_mainpart);
            return holder;
        }

        @Override
        protected void bindHolder(final TaskViewHolder holder, final TaskItem entity, final int position) {
            super.bindHolder(holder, entity, position);
            holder.description.setText(entity.description);

            // The menu icon starts visible for an origin_state of 0 or more and hidden for -1 or
            // lower. It may be hidden again below when the row has no menu entries.
            if (entity.origin_state > -1) {
                holder.open_menu_icon.setVisibility(View.VISIBLE);
            } else {
                holder.open_menu_icon.setVisibility(View.GONE);
            }
            // Unread tasks get a green title and read tasks grey. Each field sets both branches so
            // a reused row view never keeps another task's look.
            if (!entity.read) {
                holder.description.setTextColor(getResources().getColor(R.color.green_text_title));
            } else {
                holder.description.setTextColor(getResources().getColor(R.color.grey_text));
            }

            if (entity.code != null && (entity.code.length() > 0)) {
                setStyle(holder.code, Typeface.DEFAULT, R.color.grey_text);
                // The code is shown with the distance after a space.
                holder.code.setText(entity.code + " " + entity.distance);
                holder.code.setVisibility(View.VISIBLE);
            } else {
                holder.code.setVisibility(View.GONE);
            }

            if (entity.date != null) {
                setStyle(holder.date, Typeface.DEFAULT, R.color.grey_text);
                holder.date.setText(entity.date);
                holder.date.setVisibility(View.VISIBLE);
            } else {
                holder.date.setVisibility(View.GONE);
            }

            if (entity.location != null) {
                // The whole line is greyed, and a NORMAL style span covers only the value after
                // the label and " : ". For example, an 8-character label makes the value span
                // start at 8 + 3 = 11. A non-null location needs a non-null label, because its
                // length is taken.
                holder.label_location.setText(entity.label_location + " : " + entity.location, TextView.BufferType.SPANNABLE);
                holder.label_location.setVisibility(View.VISIBLE);
                Spannable labLoc = (Spannable) holder.label_location.getText();
                int locationLabelLength = entity.label_location.length();
                labLoc.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_text)), 0, holder.label_location.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                labLoc.setSpan(new StyleSpan(Typeface.NORMAL), (" : ").length() + locationLabelLength, holder.label_location.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                holder.label_location.setVisibility(View.GONE);
            }

            if (entity.material != null) {
                holder.label_materiel.setVisibility(View.VISIBLE);
                // Same span layout as the location line, driven by the material label length.
                holder.label_materiel.setText(entity.label_material + " : " + entity.material, TextView.BufferType.SPANNABLE);
                Spannable labMat = (Spannable) holder.label_materiel.getText();
                int materialLabelLength = entity.label_material.length();
                labMat.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_text)), 0, holder.label_materiel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                labMat.setSpan(new StyleSpan(Typeface.NORMAL), (" : ").length() + materialLabelLength, holder.label_materiel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                holder.label_materiel.setVisibility(View.GONE);
            }

            // Unlike location and material, an empty comment is also treated as missing.
            if (entity.comment != null && !entity.comment.isEmpty()) {
                holder.label_comment.setVisibility(View.VISIBLE);
                String labelComment = entity.label_comment;
                holder.label_comment.setText(labelComment + " : " + entity.comment, TextView.BufferType.SPANNABLE);
                Spannable commSpan = (Spannable) holder.label_comment.getText();
                commSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_text)), 0, holder.label_comment.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                commSpan.setSpan(new StyleSpan(Typeface.NORMAL), labelComment.length() + (" : ").length(), holder.label_comment.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                holder.label_comment.setVisibility(View.GONE);
            }

            // Same rule as the comment: null or empty hides the line, and the value span starts
            // after the label and " : ".
            if (entity.xtra_txt_01 != null && !entity.xtra_txt_01.isEmpty()) {
                holder.xtra_txt_01.setVisibility(View.VISIBLE);
                holder.xtra_txt_01.setText(entity.label_xtra_txt_01 + " : " + entity.xtra_txt_01, TextView.BufferType.SPANNABLE);
                Spannable labLocDis = (Spannable) holder.xtra_txt_01.getText();
                labLocDis.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_text)), 0, holder.xtra_txt_01.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                labLocDis.setSpan(new StyleSpan(Typeface.NORMAL), entity.label_xtra_txt_01.length() + (" : ").length(), holder.xtra_txt_01.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                holder.xtra_txt_01.setVisibility(View.GONE);
            }

            // Sets the level of the icon's drawable to origin_state, so the drawable resource
            // picks the picture for each value.
            holder.origin_state_icon.setImageLevel(entity.origin_state);
            final List<ListDialogFragment.LabelRef> taskMenuLabels = new ArrayList<ListDialogFragment.LabelRef>();
            // The localization entry is offered only outside the historic tab and for editable
            // items. The fragment arguments must contain "tab_type", or this call fails.
            if (!getArguments().getString("tab_type").equals("tab_historic") && entity.isEditable) {
                taskMenuLabels.add(new ListDialogFragment.LabelRef(getActivity(), R.string.label_localization));
            }

            // The map entry needs both coordinates non-null and non-zero; latitude 0 with
            // longitude 5 gives no entry.
            if (entity.latitude != null && entity.longitude != null && entity.latitude != 0 && entity.longitude != 0) {
                taskMenuLabels.add(new ListDialogFragment.LabelRef(getActivity(), R.string.label_location));
            }

            // With no entries the icon is hidden even when origin_state allowed it.
            if (!taskMenuLabels.isEmpty()) {
                holder.open_menu_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayContextualMenu(v.getContext(), entity, taskMenuLabels);
                    }
                });
            } else {
                holder.open_menu_icon.setVisibility(View.GONE);
            }

            // The id and the bind-time position are captured for the click, which opens the detail
            // for that task.
            final String entityId = entity.id;
            holder.mainPart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCorrespondingDetail(entityId, position);
                }
            });
        }
    }

    /**
     * Shows the labels in a list popup. The reference handed back is the string id of the chosen
     * label, which selects the case below.
     */
    private void displayContextualMenu(final Context context, final TaskItem item, List<ListDialogFragment.LabelRef> taskMenuLabels) {
        PopupUtils.displayPopupWithList(getFragmentManager(), taskMenuLabels, new IListDialogListener() {
            @Override
            public void onListItemSelected(View v, String value, int position, int reference, String id) {
                switch (reference) {
                    case R.string.label_location:
                        // The geo URI centres on 0,0 and queries the coordinates; latitude 45.5
                        // and longitude -73.6 give "geo:0,0?q=45.5,-73.6".
                        Uri uri = Uri.parse("geo:0,0?q=" + item.latitude + "," + item.longitude);
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);

                        // Starting the intent only when some app can handle it; otherwise the user
                        // sees a no-map-app message.
                        if (Intents.isIntentAvailable(context, intent)) {
                            startActivity(intent);
                        } else {
                            NotificationUtils.displayUserMessage(context, Prefs.label(R.string.error_no_map_app));
                        }
                        break;
                    case R.string.label_localization:
                        // The full Task is reloaded by id, since the list item holds only the
                        // queried columns.
                        Task currentTask = TaskDAO.getTask(dbWritable, item.id);
                        EntityDetailController.takeLocation(context, currentTask, dbWritable);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Cached row views filled by bindHolder.
     */
    static class TaskViewHolder extends EntityViewHolder {
        TextView description;
        TextView code;
        TextView date;
        TextView label_location;
        ImageView origin_state_icon;
        View open_menu_icon;
        TextView label_materiel;
        TextView label_comment;
        TextView xtra_txt_01;
    }

    /**
     * Row model read by bindHolder. A null string field hides its line, and int fields default to
     * 0.
     */
    public static class TaskItem extends EntityItem {

        public int origin;
        public int state;
        public int origin_state;
        public String description = null;
        public String date = null;
        public String location = null;
        public String material = null;
        public String distance = null;
        public String label_location = null;
        public String label_material = null;
        public String label_comment = null;
        public String label_xtra_txt_01 = null;
        public String comment = null;
        public String code = null;
        public String xtra_txt_01 = null;
        public boolean read;
        public Double longitude;
        public Double latitude;
        public Long timestamp;
        /**
         * Defaults to true, which allows the localization menu entry.
         */
        public boolean isEditable = true;

    }

    @Override
    protected EntityLruCache instantiateCache() {
        // The filter values are passed when the cache is built, so later reassigning assignedToId
        // or the states array does not change the arguments that cache received.
        return new TaskLruCache(dbReadable, getActivity(), getQueryColumns(), states,
                Prefs.horizon(), assignedToId, applyRuleAssignedToOnStates);
    }
    
    @Override
    protected Cursor findBlocksFiltered(SQLiteDatabase db, Set<String> states2, int horizon, String filterKeyword, String filterEqptCode, String filterEqptType, Double currentLatitude, Double currentLongitude, String primarySortAttribute, boolean primarySortOrderDesc, String secondarySortAttribute, boolean secondarySortOrderDesc, boolean onlyConflict, Context ctx) {
        // Unlike the cache, this reads the current assignee filter on every call.
        return TaskDAO.findBlocksFiltered(db, states2, horizon, filterKeyword, filterEqptCode, filterEqptType, currentLatitude, currentLongitude, primarySortAttribute, primarySortOrderDesc, secondarySortAttribute, secondarySortOrderDesc, onlyConflict, ctx, assignedToId, applyRuleAssignedToOnStates);
    }
    
    @Override
    protected DTOField getDTOField(String attribute) {
        // An attribute name that matches no TaskDTOField constant gives null instead of an
        // exception; "foo" returns null.
        DTOField field = null;
        try {
            field = TaskDTOField.valueOf(attribute);
        } catch (IllegalArgumentException ex) {
            // Ignore
        }
        return field;
    }

    @Override
    public void switchToInProgressView() {
        // In progress shows four states, and the assignee filter applies to three of them. When no
        // user actor is found, assignedToId keeps its previous value.
        this.conflictFetch = false;
        this.setDisplayedStates(
                "assigned", 
                "unassigned", 
                "started", 
                "paused");
        if(Prefs.getUserActor(dbReadable) != null) {
            Actor actor = Prefs.getUserActor(dbReadable);
            assignedToId = actor.id;
        }
        applyRuleAssignedToOnStates = new String[]{"assigned", "started", "paused"};
    }

    @Override
    public void switchToHistoricView() {
        this.conflictFetch = false;
        // Check if we have a custom tab
        if (getArguments() != null && getArguments().containsKey("states")) {
            // If so, get the states from custom settings, and apply a custom rule if needed
            this.setDisplayedStates(getArguments().getString("states"));
            // A custom tab clears the assignee filter entirely.
            assignedToId = null;
            applyRuleAssignedToOnStates = null;
        } else {
            // Else refined the states
            this.setDisplayedStates("completed", "refused");
            
            // The default historic view filters completed tasks by the user's actor, when one
            // exists.
            Actor actor = Prefs.getUserActor(dbReadable);
            if (actor != null) {
                assignedToId = actor.id;
            }
            applyRuleAssignedToOnStates = new String[]{"completed"};
        }
    }

    @Override
    public void switchToConflictView() {
        // The conflict view clears the assignee and leaves the displayed states and
        // applyRuleAssignedToOnStates as set by the previous view.
        this.conflictFetch = true;
        assignedToId = null;
    }
    
    @Override
    public SortInfo[] getSortInfoFromPrefs(Context ctx) {
        return SortInfo.fromPrefsTask(ctx);
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.TASK;
    }
}

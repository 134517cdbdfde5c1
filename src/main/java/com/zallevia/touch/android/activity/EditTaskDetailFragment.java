/*
 * Edits an existing task or creates a new one in a single detail screen. onCreateView reads the
 * fragment arguments and loads the task, or builds a fresh one. It then picks the view handlers,
 * indexes them by field, adds their views to detailTable, and fills them through updateViews. The
 * footer buttons validate the form and call saveTask, which copies the editable views into the
 * task and writes it. Confirming cancel restores documents removed from the view and purges
 * unsaved rows. task, entityId, viewHandlersMap, occupationsItem and contextMap are shared by all
 * these steps, and later results from other screens refresh the same views.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.controller.EntityDetailController;
import com.zallevia.touch.android.dao.DocumentDAO;
import com.zallevia.touch.android.dao.ExternalEntityDAO;
import com.zallevia.touch.android.dao.ProcessDAO;
import com.zallevia.touch.android.dao.TaskDAO;
import com.zallevia.touch.android.detail.BlockSynthesisViewHandler;
import com.zallevia.touch.android.detail.DocumentViewHandler;
import com.zallevia.touch.android.detail.OccupationViewHandler;
import com.zallevia.touch.android.detail.SignatureViewHandler;
import com.zallevia.touch.android.detail.ViewHandler;
import com.zallevia.touch.android.utils.CarlTouchSimpleDialogFragment;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.TaskDetailUtils;
import com.zallevia.touch.android.utils.ViewHandlerUtils;
import com.zallevia.touch.android.utils.adapter.DocumentsListAdapter;
import com.zallevia.touch.android.utils.adapter.OccupationListAdapter;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.domain.ExternalEntity;
import com.zallevia.touch.domain.Occupation;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.domain.action.ActionAddEntityDocument;
import com.zallevia.touch.domain.action.ActionUpdateSignature;
import com.zallevia.touch.domain.action.ActionUpdateSignatureMetadata;
import com.zallevia.touch.domain.action.CreateAction;
import com.zallevia.touch.dto.DocumentDTO;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.TaskDTOField;
import com.zallevia.touch.dto.TaskProcessDTO;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment d'édition du détail de la tâche.
 */
public class EditTaskDetailFragment extends AbstractTaskDetailFragment {

    /**
     * Occupation passed in the arguments. updateViews uses it once to seed occupationsItem and
     * then clears it.
     */
    private Occupation occupation;

    /**
     * Set by updateViews when a table row holds an OccupationViewHandler. The occupation branches
     * of onActivityResult dereference it, so they depend on that earlier pass having found one.
     */
    private OccupationViewHandler occupationViewHandler;

    /**
     * Read from the "extraSingleElement" argument and passed to createViewHandlers when editing an
     * existing task.
     */
    public boolean singleElement;

    public boolean editLayout = true;

    /**
     * Whether the last saveTask call stored the task.
     */
    private boolean taskSaved = false;
    /**
     * Rows shown by the occupation handler. It stays null until updateViews seeds it from the
     * argument occupation or initOccupationItemList fills it. onActivityResult appends to it or
     * edits the entry at selectedIndexForEdit.
     */
    private List<OccupationListAdapter.OccupationItem> occupationsItem = null;
    /**
     * Set when contextMap carries an "occupationTaskMode" key. It is passed to the occupation
     * handler and relabels the preceding synthesis block. After cancel is confirmed, it also stops
     * the screen from being refreshed or closed.
     */
    boolean isTaskChangedMode = false;

    /**
     * The order of steps here matters: handlers must exist before initViews builds the table, and
     * the table must exist before updateViews fills it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // on récupère les paramètres
        Bundle extras = getArguments();
        // Every value comes from the "extra..." argument keys, so the fragment must be created
        // with an arguments bundle.
        entityId = extras.getString("extraEntityId");
        entityType = EntityType.getEntityType(extras.getString("extraEntityType"));
        create = extras.getBoolean("extraEntityCreate");
        blockOrder = extras.getInt("extraBlockOrder");
        singleElement = extras.getBoolean("extraSingleElement");

        contextMap = (HashMap<String, String>) extras.getSerializable("extraContextMap");
        if (extras.get("extraOccupation") != null) {
            occupation = (Occupation) extras.getSerializable("extraOccupation");
        }

        if (contextMap != null && contextMap.get("occupationTaskMode") != null) {
            isTaskChangedMode = true;
        }

        // la tâche à afficher
        Task newTask = TaskDAO.getCompleteTask(activity.dbReadable, entityId);
        // When no task exists for entityId, a new task with a generated id and the "supervisor"
        // origin is built. entityId is replaced so later refreshes and tab selection use the new
        // id.
        if (newTask != null) {
            task = newTask;
        } else {
            task = new Task();
            task.id = IDGeneration.getNextId();
            entityId = task.id;
            task.origin = "supervisor";
        }

        // on construit la liste des champs à afficher
        if (create) {
            // Creation asks for handlers built from the task itself. Editing asks for the handlers
            // of one block, selected by blockOrder, singleElement and the task origin.
            viewHandlers = TouchApplication.getInstance().createViewHandlersForTask(task);

        } else {
            viewHandlers = TouchApplication.getInstance().createViewHandlers(blockOrder, singleElement, EntityType.TASK, task.origin);
        }

        // Indexes handlers by field so later lookups (documents, signature, processes, taskBegin,
        // taskEnd) find them. Handlers without a field remain only in the list, and if two share a
        // field the later one wins.
        for (ViewHandler viewHandler : viewHandlers) {
            if (viewHandler.customDetail.getField() != null) {
                viewHandlersMap.put(viewHandler.customDetail.getField(), viewHandler);
            }
        }

        // on affiche le block vu
        View view = inflater.inflate(R.layout.entity_detail_fragment, container, false);

        // initViews must run before updateViews, because updateViews walks the children that
        // initViews adds to detailTable.
        initViews(view);

        updateViews(entityId);
        initListeners();

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void updateFooter() {
        footer.setVisibility(View.VISIBLE);
        updateFooterButtons();
    }

    @Override
    protected void updateFooterButtons() {
        // Bouton : Annuler
        leftActionBtn.setText(Prefs.label(R.string.cancel));
        leftActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_refuse, 0, 0);
        leftActionBtn.setCompoundDrawablePadding(0);

        // Bouton : Enregistrer
        rightActionBtn.setText(Prefs.label(R.string.save));
        rightActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_save, 0, 0);
        rightActionBtn.setCompoundDrawablePadding(0);

        // Bouton : Enchaîner
        if (create) {
            thirdActionBtn.setText(Prefs.label(R.string.linkUp));
            thirdActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_link_up, 0, 0);
            thirdActionBtn.setCompoundDrawablePadding(0);
            thirdActionBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Validates, then saves. When the save succeeded, a tablet refreshes counts and cache in its
     * tabs, and a phone closes the activity.
     */
    @Override
    protected void onRightActionButton() {
        String error = validateForm();
        if (error == null) {
            saveTask();
            // saveTask has already shown its own failure popup, so nothing more is done here.
            if (!taskSaved) {
                return;
            }
            if (isTablet(activity)) {
                TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache();

                refreshTabs(tabBehavior);

            } else {
                activity.finish();
            }
        } else if (!error.equals(SignatureViewHandler.INVALID_SIGNATURE_POPUP_NO_TOAST)) {
            Log.e("CARLTouch", error);
            PopupUtils.displaySimplePopup(getActivity(), error);
        }
    }

    /**
     * Save and chain: after a successful save, a new task is started and every handler field
     * flagged duplicate is carried over, except consumptions and documents.
     */
    @Override
    protected void onThirdActionButton() {
        String error = validateForm();
        if (error == null) {
            saveTask();
            if (!taskSaved) {
                return;
            }
            Task newTask = new Task();
            newTask.id = IDGeneration.getNextId();
            for (TaskDTOField field : TaskDTOField.values()) {
                ViewHandler viewHandler = viewHandlersMap.get(field);
                if (viewHandler != null && viewHandler.duplicate && !TaskDTOField.consumptions.equals(field)) {
                    // Processes are not copied as values. Each linked process is read from the
                    // database and a new task-process link is created for the new task id.
                    if (TaskDTOField.processes.equals(field)) {
                        if (task.processes != null && !task.processes.isEmpty()) {
                            for (TaskProcessDTO taskProcess : task.processes) {
                                com.zallevia.touch.domain.Process process = ProcessDAO.getProcess(activity.dbReadable, taskProcess.processId);
                                EntityDetailController.createTaskProcess(activity.dbWritable, true, newTask.id, process, null, null, null);
                            }
                        }
                    } else if (!TaskDTOField.documents.equals(field)) {
                        // record only task attributes
                        field.set(newTask, field.get(task));
                    }
                }
            }
            // The same handlers are reused for the new task. Because create is still true,
            // updateViews reapplies the creation defaults. It sets taskBegin and taskEnd only when
            // they are null, so dates copied from the previous task are kept.
            task = newTask;
            entityId = newTask.id;
            updateViews(entityId);
            if (isTablet(activity)) {
                TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache().selectElement(entityId, false);
                refreshTabs(tabBehavior);
            }
        } else {
            Log.e("CARLTouch", error);
            PopupUtils.displaySimplePopup(getActivity(), error);
        }
    }

    /**
     * The answer to this confirmation arrives in onPositiveButtonClicked with
     * REQUEST_CODE_LEFT_ACTION.
     */
    @Override
    protected void onLeftActionButton() {
        // demande confirmation de cliqueBouton retour
        CarlTouchSimpleDialogFragment.createBuilder(activity, getActivity().getFragmentManager()).setTargetFragment(this, REQUEST_CODE_LEFT_ACTION)
                .setMessage(Prefs.label(R.string.msg_entity_confirm_back)).setPositiveButtonText(Prefs.label(R.string.ok))
                .setNegativeButtonText(Prefs.label(R.string.cancel)).show();
    }

    /**
     * For each document of the task that no longer appears in the documents list, it reloads the
     * document from the database, relinks it to the task and records an ActionAddEntityDocument.
     * Documents not found in the database are skipped.
     */
    private void resendDeletedDocumentOnCancel() {
        // to cacncel the deletion in case of documents
        if (task.documents != null) {
            for (DocumentDTO document : task.documents) {
                if (isDocumentMissing(document)) {
                    Document doc = DocumentDAO.getDocument(activity.dbReadable, document.id);
                    if (doc != null) {
                        DocumentDAO.insertOrReplaceDocument(activity.dbWritable, doc, task.id, EntityType.TASK);
                        new ActionAddEntityDocument(task, doc, EntityType.TASK).record(activity.dbWritable);
                    }
                }
            }
        }
    }

    /**
     * Returns true when the id is absent from the adapter's items. It also returns true when there
     * is no documents handler. Example: the task holds documents A and B and the list shows only
     * A, so B is missing.
     */
    private boolean isDocumentMissing(DocumentDTO document) {
        DocumentViewHandler documentHandler = (DocumentViewHandler) viewHandlersMap.get(TaskDTOField.documents);
        if (documentHandler != null) {
            DocumentsListAdapter.DocumentItem[] displayedDocument = documentHandler.getDocumentsAdapter().fetchDocumentItems();
            for (int i = 0; i < displayedDocument.length; i++) {
                DocumentsListAdapter.DocumentItem documentItem = displayedDocument[i];
                if (document.id.equals(documentItem.id)) {
                    // doc found
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Purging runs only when the activity itself is finishing, not each time this fragment is
        // destroyed.
        if (activity.isFinishing()) {
            purgeUnsavedElements();
        }
    }

    /**
     * Nettoie les éléments non enregistré de la datatable, et les nettoie en base
     */
    private void purgeUnsavedElements() {
        // Saves product and process to avoid to clear them
        TaskDAO.saveOrUpdateListsTask(activity.dbWritable, task, getActivity());
        TaskDetailUtils.purgeTable(activity.dbWritable);
    }

    /**
     * Recuperer les valeurs saisies
     */
    private void saveTask() {
        // First pass: collects which signature parts are being edited and copies each editable row
        // into task. Second pass: records the matching action and writes the task.
        boolean hasUpdatedSignature = false;
        boolean hasUpadtedSignatureMetadata = false;
        // On recupere les infos saisies
        for (int i = 0; i < detailTable.getChildCount(); i++) {
            View view = detailTable.getChildAt(i);
            Object tag = view.getTag();
            if (tag instanceof ViewHandler) {
                ViewHandler viewHolder = (ViewHandler) tag;
                if (TaskDTOField.signature == viewHolder.customDetail.getField()) {
                    ViewHandlerUtils.DisplayType displayType = ViewHandlerUtils.getSignatureBlockDisplayType(this, true, viewHolder.editable, ((SignatureViewHandler) viewHolder).hasConfirmedEditionMode, task);
                    // The signature counts as updated, and gets the current time as its date, when
                    // the block is in EDIT mode, or in EDIT_IF_CONFIRM mode once edition has been
                    // confirmed.
                    if (displayType == ViewHandlerUtils.DisplayType.EDIT || (displayType == ViewHandlerUtils.DisplayType.EDIT_IF_CONFIRM && ((SignatureViewHandler) viewHolder).hasConfirmedEditionMode)) {
                        hasUpdatedSignature = true;
                        TaskDTOField.signatureDate.set(task, Long.valueOf(System.currentTimeMillis()));
                    }
                } else if (TaskDTOField.commentSign == viewHolder.customDetail.getField() || TaskDTOField.signatory == viewHolder.customDetail.getField() || TaskDTOField.email == viewHolder.customDetail.getField()) {
                    // Comment, signatory and email rows count as signature metadata only in EDIT
                    // mode.
                    ViewHandlerUtils.DisplayType displayType = ViewHandlerUtils.getSignatureBlockDisplayType(this, true, viewHolder.editable, null, task);
                    if (displayType == ViewHandlerUtils.DisplayType.EDIT) {
                        hasUpadtedSignatureMetadata = true;
                    }
                }

                // Rows that are not editable leave the task unchanged.
                if (viewHolder.editable) {
                    viewHolder.updateEntityFromView(task);
                }

            }
        }
        // Any exception from recording or inserting purges unsaved elements and shows the unsaved
        // message. taskSaved then stays false, so callers stop.
        taskSaved = false;
        try {
            // At most one archive action is recorded, and a signature update takes precedence over
            // a metadata update.
            if (hasUpdatedSignature) {
                // archive le signature changed
                new ActionUpdateSignature(task).record(activity.dbWritable);
            } else if (hasUpadtedSignatureMetadata) {
                // archive le signature changed
                new ActionUpdateSignatureMetadata(task).record(activity.dbWritable);
            }
            // Enregistrement de la tâche en base
            TaskDAO.insertOrReplaceTask(activity.dbWritable, task, true, getActivity());

            // A CreateAction is recorded after the task row is written, on both creation and edit.
            new CreateAction(task, EntityType.TASK).record(activity.dbWritable);
            taskSaved = true;
            PopupUtils.displaySimplePopup(getActivity(), Prefs.label(R.string.msg_task_save));
        } catch (Exception excep) {
            Log.e("CARLTouch", "Un probléme est survenue lors de l'enregistrement en base", excep);
            purgeUnsavedElements();
            PopupUtils.displaySimplePopup(getActivity(), Prefs.label(R.string.msg_task_unsave));
        }
    }

    /**
     * Valider le formulaire
     *
     * @return null si le formulaire est valide sinon le message d'erreur
     */
    private String validateForm() {
        // Returns the first error in table order. Rows without a ViewHandler tag are not checked.
        String error = null;
        for (int i = 0; i < detailTable.getChildCount(); i++) {
            View view = detailTable.getChildAt(i);
            Object tag = view.getTag();
            if (tag instanceof ViewHandler) {
                ViewHandler viewHolder = (ViewHandler) tag;
                error = viewHolder.validateView();
                if (error != null) {
                    return error;
                }
            }
        }
        return error;
    }

    @Override
    protected void initViews(View view) {
        // Every handler builds its view, but only displayed ones join the table. The handler whose
        // attribute is actionType is kept as actionTypeDetail.
        super.initViews(view);
        for (int i = 0; i < viewHandlers.size(); i++) {
            ViewHandler viewHandler = viewHandlers.get(i);

            if (TaskDTOField.actionType.name().equals(viewHandler.customDetail.attribute)) {
                actionTypeDetail = viewHandler.customDetail;
            }


            View detailView = viewHandler.createView(task, this);
            if (viewHandler.displayed) {
                detailTable.addView(detailView);
            }
        }

        // add a block separator at the end
        View blockSeparator = LayoutInflater.from(getActivity()).inflate(R.layout.block_separator, null);
        detailTable.addView(blockSeparator);
    }

    @Override
    public void updateViews(String taskId) {
        super.updateViews(taskId);

        // Creation defaults are applied on every refresh while create is true. Example: both dates
        // unset gives taskBegin == taskEnd == now.
        if (create) {
            task.code = "CARLTOUCH";
            task.origin = "supervisor";
            task.status = "unassigned";
            long now = System.currentTimeMillis();
            if (task.taskBegin == null) {
                task.taskBegin = now;
            }
            if (task.taskEnd == null) {
                task.taskEnd = now;
            }
            String defaultActionTypeCode = Prefs.defaultActionTypeCode();

            // A non-empty default action type code is resolved to an actionType entity, which is
            // created if absent. Both the entity and its idTouch are set on the task.
            if (!TextUtils.isEmpty(defaultActionTypeCode)) {
                ExternalEntity externalEntity = ExternalEntityDAO.findOrCreateByCode(activity.dbWritable, defaultActionTypeCode, "actionType");
                task.actionType = externalEntity;
                task.actionTypeId = externalEntity.idTouch;
            }
        }

        // Remembers the last synthesis handler seen before the occupation handler, so its label
        // can be replaced in task-changed mode.
        BlockSynthesisViewHandler previousBlockSynthesisViewHandler = null;
        for (int i = 0; i < detailTable.getChildCount(); i++) {
            View view = detailTable.getChildAt(i);
            Object tag = view.getTag();
            if (tag instanceof ViewHandler) {

                ViewHandler viewHandler = (ViewHandler) tag;

                if (viewHandler instanceof OccupationViewHandler) {

                    //we save the reference in this fragment
                    occupationViewHandler = (OccupationViewHandler) viewHandler;

                    // The argument occupation is consumed once. With version -99 the list starts
                    // empty; otherwise it starts with a single item built from that occupation.
                    if (occupation != null) {
                        if (Long.valueOf(-99L).equals(occupation.version)) {
                            occupationsItem = new ArrayList<OccupationListAdapter.OccupationItem>();
                        } else {
                            occupationsItem = new ArrayList<>();
                            //add to the occupationListItem the occupation passed in the arguments
                            occupationViewHandler.createOccupationItemFromOccupation(occupation).index = 0;

                            occupationsItem.add(occupationViewHandler.createOccupationItemFromOccupation(occupation));

                        }

                        // Cleared so that later refreshes (after results from other screens) keep
                        // the accumulated list instead of rebuilding it.
                        occupation = null;
                    }


                    //request the occupation blockView handler to update it's view with the occupation linked to the task
                    occupationViewHandler.updateViewFromTaskAndSaveList(task, occupationsItem, isTaskChangedMode);

                    if (previousBlockSynthesisViewHandler != null && isTaskChangedMode) {
                        previousBlockSynthesisViewHandler.labelView.setText(Prefs.label(R.string.occupation_label_computed));
                    }

                } else {

                    viewHandler.updateViewFromEntity(task);
                    if (viewHandler instanceof BlockSynthesisViewHandler) {
                        previousBlockSynthesisViewHandler = (BlockSynthesisViewHandler) viewHandler;
                    }

                }

                // If the value is not null, then store value
                String ctxValue = viewHandler.getContextValue(task);
                if (ctxValue != null) {
                    if (contextMap == null) {
                        contextMap = new HashMap<>();
                    }
                    contextMap.put(viewHandler.customDetail.attribute, ctxValue);
                }

            }
        }

        // Calcul of the first displayed field in edtion mode
        for (ViewHandler viewHandler : viewHandlers) {
            if (!(viewHandler instanceof OccupationViewHandler)) {
                if (viewHandler.requestFocus()) {
                    break;
                }
            }
        }

        updateConflicts();

        updateOriginStateIcon();

        hideFirstBlockSeparator();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Search results: consumptions go to handleConsumptionResult, and any other attribute
        // receives the returned code.
        if (requestCode == 1) {
            // Returns from the search view
            if (resultCode == Activity.RESULT_OK) {
                Bundle extra = data.getExtras();
                String attributeName = extra.getString("searchAttributeName");
                if (attributeName.equals(TaskDTOField.consumptions.name())) {
                    handleConsumptionResult(extra);
                } else {
                    String code = extra.getString("searchResultCode");
                    setEntityValue(code, attributeName);
                }
            }
        } else if (requestCode == REQUEST_CODE_LEFT_ACTION) {
            // RETOUR APRES UN RESULTAT DE SCANNING
            if (resultCode == Activity.RESULT_OK) {
                String scanResult = data.getStringExtra("SCAN_RESULT");
                try {
                    // The scanned text is parsed with the barcode prefix. A badly formatted code
                    // shows a toast, and a null code or no pending field changes nothing.
                    String code = com.zallevia.touch.android.utils.TextUtils.parseCARLSourceQRCode(scanResult, Prefs.barcodePrefix());
                    if (code != null && scanSearchedField != null) {
                        setEntityValue(code, scanSearchedField.name());
                    }
                } catch (ParseException e) {
                    Toast.makeText(getActivity(), Prefs.label(R.string.error_qrcode_format), Toast.LENGTH_SHORT).show();
                }
            }
            // The pending scan field is cleared whether or not the scan succeeded.
            scanSearchedField = null;
        } else if (requestCode == ProcessesListActivity.RESULT_PROCESS) {
            // Returns from the task/process association view

            // update processes
            ViewHandler viewHandler = viewHandlersMap.get(TaskDTOField.processes);
            if (viewHandler != null) {
                viewHandler.updateViewFromEntity(task);

            }
        } else if (requestCode == EntityDetailController.RESULT_ADD_DOC) {

            if (viewHandlersMap != null && viewHandlersMap.get(TaskDTOField.documents) != null) {
                viewHandlersMap.get(TaskDTOField.documents).updateViewFromEntity(task);
            }
        } else if (requestCode == TimeSheetLineListActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            // A new occupation is appended with an index equal to the previous size. Example: two
            // rows give index 2. updateViews then redraws the list.
            Occupation occupation = (Occupation) data.getExtras().getSerializable("occupation");

            OccupationListAdapter.OccupationItem occupationItem = occupationViewHandler.createOccupationItemFromOccupation
                    (occupation);
            occupationItem.index = occupationsItem.size();

            occupationsItem.add(occupationItem);


            //request the occupation blockView handler to update it's view with the occupation linked to the element

            updateViews(entityId);

        } else if (requestCode == EntityDetailController.RESULT_OCCUPATION_COMMENT_UPDATE  && resultCode == Activity.RESULT_OK) {
            // The entered comment replaces the one on the row being edited, found by
            // selectedIndexForEdit.
            Bundle extra = data.getExtras();
            // Récupération du commentaire  saisi
            occupationsItem.get(occupationViewHandler.selectedIndexForEdit).occupationComment = extra
                .getString("value");

            updateViews(entityId);

        } else if (requestCode == TimeSheetDurationActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            Occupation occupation = (Occupation) data.getExtras().getSerializable("occupation");

            // A temporary item converts the returned occupation. Only its comment, duration, dates
            // and decimal hours are copied, so the edited row keeps its index.
            OccupationListAdapter.OccupationItem updateOcuppationItemTmp = occupationViewHandler
                    .createOccupationItemFromOccupation(occupation);


            OccupationListAdapter.OccupationItem occupationItemActu = occupationsItem.get(occupationViewHandler.selectedIndexForEdit);

            occupationItemActu.occupationComment = updateOcuppationItemTmp.occupationComment;
            occupationItemActu.occupationDuration = updateOcuppationItemTmp.occupationDuration;
            occupationItemActu.occupationDateToStore = updateOcuppationItemTmp.occupationDateToStore;
            occupationItemActu.durationDecimalHour = updateOcuppationItemTmp.durationDecimalHour;
            occupationItemActu.occupationDate = updateOcuppationItemTmp.occupationDate;

            updateViews(entityId);
        }
    }

    /**
     * Sets the code on every row whose handler attribute matches and mirrors it into contextMap,
     * which is created on first use.
     */
    private void setEntityValue(String code, String attributeName) {
        for (int i = 0; i < detailTable.getChildCount(); i++) {
            View view = detailTable.getChildAt(i);
            if (view != null) {
                ViewHandler viewHolder = (ViewHandler) view.getTag();
                if (viewHolder != null) {
                    if (viewHolder.customDetail.attribute.equals(attributeName)) {
                        viewHolder.setValue(code);
                        if (contextMap == null) {
                            contextMap = new HashMap<>();
                        }
                        contextMap.put(attributeName, code);
                    }
                }
            }
        }
    }

    @Override
    public boolean isEntityEditable() {
        return false;
    }

    @Override
    public boolean isEntityListEditable() {
        return true;
    }

    @Override
    public void markAsRead() {

    }

    @Override
    public void onValueChanged(ViewHandler viewHandler) {
        super.onValueChanged(viewHandler);

        // Keeps the end date from preceding the begin date when both are set. Example: begin 1000
        // and end 500 moves end to 1000.
        if (TaskDTOField.taskBegin == viewHandler.customDetail.getField() || TaskDTOField.taskEnd == viewHandler.customDetail.getField()) {

            ViewHandler beginDateViewHandler = viewHandlersMap.get(TaskDTOField.taskBegin);
            ViewHandler endDateViewHandler = viewHandlersMap.get(TaskDTOField.taskEnd);
            if (beginDateViewHandler != null && endDateViewHandler != null) {

                if (beginDateViewHandler.getValue() != null && endDateViewHandler.getValue() != null &&
                        ((Long) beginDateViewHandler.getValue()) > ((Long) endDateViewHandler.getValue())) {

                    endDateViewHandler.setValue(beginDateViewHandler.getValue());
                }
            }
        }

        if (TaskDTOField.workRecept == viewHandler.customDetail.getField()) {
            // The work reception value is written into the task immediately so the signature row
            // can refresh from it.
            if (viewHandlersMap.containsKey(TaskDTOField.signature)) {
                viewHandler.updateEntityFromView(task);
                viewHandlersMap.get(TaskDTOField.signature).updateViewFromEntity(task);
            }
        }

    }

    @Override
    public boolean isEditLayout() {
        return true;
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Documents are restored only when a documents row is in the table. Unsaved elements are
        // then purged. If finishMe did not close the screen and task-changed mode is off, a tablet
        // refreshes its list and a phone finishes the activity.
        if (requestCode == REQUEST_CODE_LEFT_ACTION || requestCode == REQUEST_CODE_UP_BUTTON_PRESSED) {
            boolean isEcranDocuments = false;
            // When confirm, restore the deleted documents and cancel delete
            for (int i = 0; i < detailTable.getChildCount(); i++) {
                View view = detailTable.getChildAt(i);
                Object tag = view.getTag();
                if (tag instanceof ViewHandler) {
                    ViewHandler viewHolder = (ViewHandler) tag;
                    if (TaskDTOField.documents == viewHolder.customDetail.getField()) {
                        isEcranDocuments = true;
                    }
                }
            }
            if (isEcranDocuments) {
                resendDeletedDocumentOnCancel();
            }
            purgeUnsavedElements();
            boolean finished = finishMe();
            // clean current task and update list when choose no dismiss
            if (!isTaskChangedMode && !finished) {

                if (isTablet(activity)) {
                    TabBehavior tabBehavior = TabBehavior.create().refreshListView().selectElement(entityId, false);
                    refreshTabs(tabBehavior);
                } else {
                    activity.finish();
                }
            }
        } else if (requestCode == REQUEST_CODE_CONFIRM_EDITION_SIGNATURE) {
            // Mettre à jour le singature
            SignatureViewHandler signatureViewHandler = (SignatureViewHandler) viewHandlersMap.get(TaskDTOField.signature);
            if (signatureViewHandler != null) {
                signatureViewHandler.setEditConfirmed(task);
            }
        } else if (requestCode == REQUEST_CODE_SIGNATURE_INVALID) {
            // After an invalid signature, unsaved elements are purged and the screen is refreshed
            // or closed as on cancel.
            purgeUnsavedElements();
            if (isTablet(activity)) {
                TabBehavior tabBehavior = TabBehavior.create().refreshListView().selectElement(entityId, false);
                refreshTabs(tabBehavior);
            } else {
                activity.finish();
            }
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    public void initOccupationItemList(List<OccupationListAdapter.OccupationItem> occupationItemList) {
        // initialise the occupation items with the given list
        occupationsItem = new ArrayList<>();
        occupationsItem.addAll(occupationItemList);
    }

}

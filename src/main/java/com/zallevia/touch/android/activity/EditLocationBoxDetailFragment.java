/*
 * Edits an existing location box or creates a new one, one page of fields at a time. onCreateView
 * reads the fragment arguments, builds view handlers, and loads the box from the local database,
 * or builds a new box with generated ids when none is found. It then renders one row per displayed
 * handler. The save button validates the rows, writes the box and records a create action. The
 * link-up button does the same, then switches the screen to a fresh copy that keeps the duplicable
 * fields. Cancelling goes through a confirm dialog that re-links documents removed from the screen
 * and purges unsaved data. viewHandlersMap, keyed by field, is shared by validation, copying, item
 * prefill and the activity-result refreshes.
 */
package com.zallevia.touch.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.charact.TextCharactViewHandler;
import com.zallevia.touch.android.controller.EntityDetailController;
import com.zallevia.touch.android.dao.DocumentDAO;
import com.zallevia.touch.android.dao.EntityCharactDAO;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.dao.LocationBoxDAO;
import com.zallevia.touch.android.detail.DocumentViewHandler;
import com.zallevia.touch.android.detail.ViewHandler;
import com.zallevia.touch.android.service.RequestEntity;
import com.zallevia.touch.android.service.RequestEntityListener;
import com.zallevia.touch.android.utils.CarlTouchSimpleDialogFragment;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.NotificationUtils;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.android.utils.adapter.DocumentsListAdapter;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.CARLObject;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.domain.EntityCharact;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.LocationBox;
import com.zallevia.touch.domain.action.ActionAddEntityDocument;
import com.zallevia.touch.domain.action.CreateAction;
import com.zallevia.touch.dto.DocumentDTO;
import com.zallevia.touch.dto.EntityCharactDTO;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.EquipmentDTO;
import com.zallevia.touch.dto.ItemDTOField;
import com.zallevia.touch.dto.LocationBoxDTOField;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

public class EditLocationBoxDetailFragment extends AbstractLocationBoxDetailFragment
{
    /**
     * Read from the arguments and passed with blockOrder to createViewHandlers in edit mode, to
     * pick which handlers make up the page; creation mode ignores it.
     */
    public boolean  singleElement;

    /**
     * Set by save() so that both action buttons can stop right after a failed write; save() resets
     * it to false on every call.
     */
    private boolean saveFailed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inherited fields must be filled before any handler is built, because create decides
        // which handler set is built and entityId decides which box is loaded.
        Bundle extras = getArguments();

        entityId = extras.getString("extraEntityId");
        entityType = EntityType.getEntityType(extras.getString("extraEntityType"));
        create = extras.getBoolean("extraEntityCreate");
        blockOrder = extras.getInt("extraBlockOrder");
        singleElement = extras.getBoolean("extraSingleElement");
        contextMap = (HashMap<String, String>) extras.getSerializable("extraContextMap");

        // Creation des viewhandlers selon le mode creation ou edition
        if (create)
        {
            // Creation d'un emplacement
            viewHandlers = TouchApplication.getInstance().createViewHandlers(EntityType.LOCATION_BOX);
        }
        else
        {
            // Edition d'un emplacement : generer l'affichage selon la page souhaitee
            viewHandlers = TouchApplication.getInstance().createViewHandlers(blockOrder, singleElement,
                    EntityType.LOCATION_BOX, null);
        }

        // Only handlers bound to a field are indexed, so a lookup by LocationBoxDTOField returns
        // null for fields not on this page; every caller below checks for that.
        for (ViewHandler vh : viewHandlers)
        {
            if (vh.customDetail.getField() != null)
            {
                viewHandlersMap.put(vh.customDetail.getField(), vh);
            }
        }

        View view = inflater.inflate(R.layout.entity_detail_fragment, container, false);

        // Chargement de l'emplacement
        LocationBox newLB = LocationBoxDAO.getCompleteLocationBoxById(activity.dbReadable, entityId);

        // When no box exists for entityId, a new box gets two generated ids, and entityId is
        // replaced by the new id so that later view updates, charact records and tab selection all
        // point to it.
        if (newLB != null)
        {
            locationBox = newLB;
        }
        else
        {
            // Creation de l'emplacement
            locationBox = new LocationBox();
            locationBox.idTouch = IDGeneration.getNextId();
            locationBox.id = IDGeneration.getNextId();
            entityId = locationBox.id;
        }

        // initViews builds the rows from locationBox, so the box must be set first; updateViews
        // then fills those rows and contextMap from the same box.
        initViews(view);
        updateViews(entityId);
        initListeners();
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    protected void updateFooterButtons()
    {
        // Left and right buttons keep the same cancel and save roles in both modes; only the third
        // button depends on the mode.
        leftActionBtn.setText(Prefs.label(R.string.cancel));
        leftActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_refuse, 0, 0);
        leftActionBtn.setCompoundDrawablePadding(0);

        rightActionBtn.setText(Prefs.label(R.string.save));
        rightActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_save, 0, 0);
        rightActionBtn.setCompoundDrawablePadding(0);

        // The link-up button is made visible only in creation mode; in edit mode this method never
        // touches its visibility.
        if (create)
        {
            thirdActionBtn.setText(Prefs.label(R.string.linkUp));
            thirdActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_link_up, 0, 0);
            thirdActionBtn.setCompoundDrawablePadding(0);
            thirdActionBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the rows in display order and returns the first message any handler's validateView
     * gives, so later rows are not checked once one fails. In creation mode, if every row passes,
     * the entered code is also looked up in the database; any existing box with that code yields
     * the duplicate-code message. A null return means the form is valid.
     */
    private String validateForm()
    {
        String errorMessage = null;

        for (int i = 0; i < detailTable.getChildCount(); i++)
        {
            View itemRow = detailTable.getChildAt(i);
            Object tag = itemRow.getTag();

            if (tag instanceof ViewHandler)
            {
                ViewHandler itemHolder = (ViewHandler) tag;

                errorMessage = itemHolder.validateView();

                if (errorMessage != null)
                {
                    break;
                }
            }
        }

        // Verification de l'unicite du code emplacement
        if (create && errorMessage == null)
        {
            // When the code field is not on this page there is no handler, and the uniqueness
            // check is skipped.
            ViewHandler vhCode = viewHandlersMap.get(LocationBoxDTOField.code);

            if (vhCode != null)
            {
                LocationBox lb = LocationBoxDAO
                        .getLocationBoxByCode(activity.dbReadable, (String) vhCode.getValue());

                if (lb != null)
                {
                    errorMessage = Prefs.label(R.string.error_existing_code_localization);
                }
            }
        }

        return errorMessage;
    }

    /**
     * Copies the editable rows into locationBox, then inserts the box and records a create action
     * in one try block, so a failure in either step takes the same path. On failure it flags
     * saveFailed, purges unsaved data and shows the failure popup. On success it shows the saved
     * popup.
     */
    private void save()
    {
        for (int i = 0; i < detailTable.getChildCount(); i++)
        {
            View itemRow = detailTable.getChildAt(i);
            Object tag = itemRow.getTag();

            if (tag instanceof ViewHandler)
            {
                ViewHandler itemHolder = (ViewHandler) tag;

                // Rows that are not editable are skipped, so values shown read-only stay as they
                // were loaded onto the box.
                if (itemHolder.editable)
                {
                    itemHolder.updateEntityFromView(locationBox);
                }
            }
        }

        // Reset before the write so that a failure from an earlier call does not block this one.
        saveFailed = false;
        try
        {
            LocationBoxDAO.insertLocationBox(activity.dbWritable, locationBox, true, activity);

            CreateAction createAction = new CreateAction(locationBox, EntityType.LOCATION_BOX);
            createAction.record(activity.dbWritable);
            PopupUtils.displaySimplePopup(getActivity(), Prefs.label(R.string.msg_location_box_save));
        }
        catch (Exception excep)
        {
            Log.e("CARLTouch", "Un probl\u00e8me est survenue lors de l'enregistrement en base", excep);
            saveFailed = true;
            // Purging here stops a half-written box from remaining in the local tables after the
            // exception.
            purgeUnsavedElements();
            PopupUtils.displaySimplePopup(getActivity(), Prefs.label(R.string.msg_location_box_unsave));
        }

    }

    /**
     * Purges only when the activity itself is finishing. A destroy caused by something like a
     * rotation, where the activity carries on, leaves the pending data in place.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (activity.isFinishing())
        {
            purgeUnsavedElements();
        }
    }

    /**
     * Runs saveOrUpdateListsLocationBox on the current box before purgeTable. It is called after a
     * failed save, after a confirmed cancel, and when the hosting activity finishes.
     */
    private void purgeUnsavedElements()
    {
        LocationBoxDAO.saveOrUpdateListsLocationBox(activity.dbWritable, locationBox, getActivity());
        LocationBoxDAO.purgeTable(activity.dbWritable);
    }

    /**
     * Save flow: validate, then save. It returns early when the write failed, so the user stays on
     * the form with the failure popup.
     */
    @Override
    protected void onRightActionButton()
    {
        // Validation de la saisie

        String errorMessage = validateForm();

        if (errorMessage == null)
        {
            // Sauvegarde de l'emplacement
            save();
            if (saveFailed)
            {
                return;
            }

            // On a tablet the fragment stays and the tabs are refreshed with counts and cache,
            // selecting the saved box. On a phone the activity is closed instead.
            if (isTablet(activity))
            {
                TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache()
                        .selectElement(entityId, false);
                refreshTabs(tabBehavior);
            }
            else
            {
                activity.finish();
            }
        }
        else
        {
            // An invalid form is neither saved nor closed; the first validation message is logged
            // and shown.
            Log.e("CARLTouch", errorMessage);
            PopupUtils.displaySimplePopup(getActivity(), errorMessage);
        }

    }

    @Override
    public void updateFooter()
    {
        footer.setVisibility(View.VISIBLE);
        updateFooterButtons();
    }

    /**
     * The dialog targets this fragment with REQUEST_CODE_LEFT_ACTION, so its OK button comes back
     * through onPositiveButtonClicked, which holds the actual cancel logic.
     */
    @Override
    protected void onLeftActionButton()
    {
        // Confirmation (boite de dialogue) avant l'abandon de la saisie
        CarlTouchSimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
                .setTargetFragment(this, REQUEST_CODE_LEFT_ACTION).setMessage(Prefs.label(R.string.msg_entity_confirm_back))
                .setPositiveButtonText(Prefs.label(R.string.ok)).setNegativeButtonText(Prefs.label(R.string.cancel))
                .show();
    }

    /**
     * Handles both the cancel dialog and the up-button request code the same way. Any other
     * request code is ignored.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode)
    {
        // REQUEST_CODE_LEFT_ACTION is the request code the cancel dialog is opened with in
        // onLeftActionButton.
        if (requestCode == REQUEST_CODE_LEFT_ACTION || requestCode == REQUEST_CODE_UP_BUTTON_PRESSED)
        {
            // Checks whether any row on this page is the documents handler. Documents are restored
            // only when that page is shown, since the check compares against the documents listed
            // on screen.
            boolean isEcranDocuments = false;
            for (int i = 0; i < detailTable.getChildCount(); i++)
            {
                View itemRow = detailTable.getChildAt(i);
                Object tag = itemRow.getTag();

                if (tag instanceof ViewHandler)
                {
                    ViewHandler itemHolder = (ViewHandler) tag;
                    if (LocationBoxDTOField.documents == itemHolder.customDetail.getField())
                    {
                        isEcranDocuments = true;
                    }

                }
            }

            if (isEcranDocuments)
            {
                resendDeletedDocumentOnCancel();
            }

            // Purging comes after the document restore, so the restored links and actions are
            // written before unsaved data is cleared.
            purgeUnsavedElements();
            // Unlike the save path, no refreshCountsAndCache is requested here, because nothing
            // new was stored.
            if (isTablet(activity))
            {
                TabBehavior tabBehavior = TabBehavior.create().selectElement(entityId,
                        false);
                refreshTabs(tabBehavior);

            }
            else
            {
                activity.finish();
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.zallevia.touch.android.activity.AbstractDetailFragment#
     * isEntityEditable()
     */
    @Override
    public boolean isEntityEditable()
    {
        // updateViews forces readOnly to false in creation mode, so a box being created is always
        // editable.
        return !locationBox.readOnly;
    }

    @Override
    public boolean isEditLayout()
    {
        return true;
    }

    @Override
    public boolean isEntityListEditable()
    {
        return !locationBox.readOnly;
    }

    /**
     * Left empty, so opening this edit screen marks nothing as read.
     */
    @Override
    public void markAsRead()
    {
    }

    /**
     * Link-up flow: validate and save the current box as on the save button. It then builds a new
     * box with a fresh id and copies every field whose handler exists on this page and is flagged
     * duplicate. Characts are copied as new database records and documents are never copied.
     * Finally it switches the screen to the copy, so the user can enter the next box straight
     * away.
     */
    @Override
    protected void onThirdActionButton()
    {
        // Lier

        // Validation de la saisie

        String errorMessage = validateForm();

        if (errorMessage == null)
        {
            // Sauvegarde de l'emplacement

            save();
            if (saveFailed)
            {
                return;
            }

            // Creation d'un nouvel emplacement

            LocationBox cpyLocationBox = new LocationBox();

            // Only id is generated for the copy; all other values come from the duplicable fields
            // below.
            cpyLocationBox.id = IDGeneration.getNextId();

            // Copie des champs duplicables de l'emplacement original vers
            // la copie

            for (LocationBoxDTOField lbDTOField : LocationBoxDTOField.values())
            {
                ViewHandler vh = viewHandlersMap.get(lbDTOField);

                if ((vh != null) && vh.duplicate)
                {
                    // Cas particulier des caracteristiques

                    if (LocationBoxDTOField.characts.equals(lbDTOField))
                    {
                        if ((locationBox.characts != null) && (!locationBox.characts.isEmpty()))
                        {
                            for (EntityCharactDTO entityCharactDTO : locationBox.characts)
                            {
                                // Characts are written to the database under the copy's id and
                                // version, rather than set on cpyLocationBox, so the characts
                                // handler finds them when updateViews runs.
                                EntityDetailController.createEntityCharact(activity.dbWritable, true,
                                        cpyLocationBox.id, EntityType.LOCATION_BOX, cpyLocationBox.version,
                                        entityCharactDTO.charactId, entityCharactDTO.mandatory,
                                        entityCharactDTO.value);
                            }
                        }
                    }
                    // Cas particulier des documents

                    else if (!LocationBoxDTOField.documents.equals(lbDTOField))
                    {
                        // Every other duplicable field is copied through the field's own get and
                        // set on the two boxes.
                        lbDTOField.set(cpyLocationBox, lbDTOField.get(locationBox));
                    }
                }
            }

            // On positionne locationBox sur l'entite copiee

            locationBox = cpyLocationBox;
            // entityId must follow the copy, because updateViews, tab selection and later charact
            // records all key on it.
            entityId = cpyLocationBox.id;

            // Rafraichissement des vues avec la copie

            updateViews(entityId);

            // On a phone the activity stays open showing the copy; only a tablet refreshes its
            // tabs.
            if (isTablet(activity))
            {
                TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache()
                        .selectElement(entityId, false);
                refreshTabs(tabBehavior);
            }

        }

        else
        {
            Log.e("CARLTouch", errorMessage);
            PopupUtils.displaySimplePopup(getActivity(), errorMessage);
        }
    }

    /**
     * Asks every handler for its view, even a hidden one, but adds only the displayed ones to the
     * table. A block separator is then appended after the last row.
     */
    @Override
    protected void initViews(View view)
    {
        super.initViews(view);

        for (int i = 0; i < viewHandlers.size(); i++)
        {
            ViewHandler itemHandler = viewHandlers.get(i);
            // createView runs for hidden handlers too, so each handler has its view built before
            // updateViews runs.
            View detailItemView = itemHandler.createView(locationBox, this);
            if (itemHandler.displayed)
            {
                detailTable.addView(detailItemView);
            }
        }

        View blockSeparator = LayoutInflater.from(getActivity())
                .inflate(R.layout.block_separator, null);
        detailTable.addView(blockSeparator);

    }

    @Override
    public void updateViews(String entityId)
    {
        // The super call runs first, so the creation-mode overrides below are not replaced by
        // whatever it loads.
        super.updateViews(entityId);

        // Emplacement modifiable en cas de creation

        if (create)
        {
            // Forced after super.updateViews so that a box loaded in creation mode is still
            // editable; the list shows only boxes of this type name.
            locationBox.readOnly = false;
            locationBox.typeName = EquipmentDTO.TYPE_NAME_LOCATIONBOX;
        }

        // Mise a jour de l'icone d'etat d'origine
        updateOriginStateIcon();

        // Refreshes each row from locationBox and stores every non-null context value under the
        // handler's attribute name. contextMap is created on first use, since the arguments may
        // not have supplied one.
        for (int i = 0; i < detailTable.getChildCount(); i++)
        {
            View itemRowView = detailTable.getChildAt(i);

            Object tag = itemRowView.getTag();

            if (tag instanceof ViewHandler)
            {
                ViewHandler itemHandler = (ViewHandler) tag;

                itemHandler.updateViewFromEntity(locationBox);

                // Stockage des valeurs de contexte
                String ctxValue = itemHandler.getContextValue(locationBox);

                if (ctxValue != null)
                {
                    if (contextMap == null)
                    {
                        contextMap = new HashMap<String, String>();
                    }

                    contextMap.put(itemHandler.customDetail.attribute, ctxValue);
                }
            }
        }

        // Conflicts are updated after all rows are refreshed, and the origin state icon is updated
        // again afterwards.
        updateConflicts();

        updateOriginStateIcon();

        hideFirstBlockSeparator();

    }

    /**
     * Routes each returned screen's result into the matching row or handler; unknown request codes
     * are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Retour de la recherche avancee

        if (requestCode == 1)
        {
            // -1 is Activity.RESULT_OK. Any other result leaves the form unchanged; on success the
            // code is put into the row named by the returned attribute.
            if (resultCode == -1)
            {
                Bundle extra = data.getExtras();
                String code = extra.getString("searchResultCode");
                String attributeName = extra.getString("searchAttributeName");

                setEntityValue(code, attributeName);
            }
            //Retour du scanner
        }
        else if (requestCode == REQUEST_CODE_LEFT_ACTION)
        {
            // REQUEST_CODE_LEFT_ACTION also names the cancel dialog, but that result arrives through
            // onPositiveButtonClicked, not here.
            if (resultCode == -1)
            {
                // The scanned text is parsed with the configured barcode prefix. A null code, or
                // no pending scan field, sets nothing, and a ParseException only shows a toast.
                String resultValue = data.getStringExtra("SCAN_RESULT");
                String code;
                try
                {
                    // QRCodes valides : codeEntite
                    code = TextUtils.parseCARLSourceQRCode(resultValue, Prefs.barcodePrefix());
                    if (code != null && scanSearchedField != null)
                    {
                        setEntityValue(code, scanSearchedField.name());
                    }
                }
                catch (ParseException e)
                {
                    Toast.makeText(getActivity(), Prefs.label(R.string.error_qrcode_format),
                            Toast.LENGTH_SHORT).show();
                }
            }
            // Cleared on every scanner return, including a cancelled or bad scan, so a later scan
            // result cannot reach a stale field.
            scanSearchedField = null;

        }
        else if (requestCode == CharactsListActivity.RESULT_ADD_CHARACT)
        {
            // Mise a jour du viewHandler des caracteristiques
            ViewHandler vhCharacts = viewHandlersMap.get(LocationBoxDTOField.characts);

            // Characts are stored in the database by the charact screen, so only the view is
            // refreshed from the box here.
            if (vhCharacts != null)
            {
                vhCharacts.updateViewFromEntity(locationBox);
            }
        }
        else if (requestCode == EntityDetailController.RESULT_ADD_DOC)
        {
            //Mise a jour des documents

            if ( ( viewHandlersMap != null ) && ( viewHandlersMap.get( LocationBoxDTOField.documents ) != null ) )
            {
                viewHandlersMap.get( LocationBoxDTOField.documents ).updateViewFromEntity( locationBox );
            }

        }
        else if (requestCode == TextCharactViewHandler.UPDATE_TEXT_CHARACT)
        {
            ViewHandler vhCharacts = viewHandlersMap.get( LocationBoxDTOField.characts );
            if ( vhCharacts != null )
            {
                vhCharacts.updateViewFromEntity( locationBox );
            }
        }
    }

    /**
     * Sets the returned code on every row whose attribute name matches (there is no break after
     * the first match) and records it in contextMap under the same name. The row tag is cast
     * straight to ViewHandler, so this relies on each row carrying a handler tag or none.
     */
    private void setEntityValue(String code, String attributeName)
    {
        for (int i = 0; i < detailTable.getChildCount(); i++)
        {
            // Recup de la ligne en verifiant l'existence de la vue
            // et son instance ViewHandler

            View itemRow = detailTable.getChildAt(i);

            if (itemRow != null)
            {
                ViewHandler itemHolder = (ViewHandler) itemRow.getTag();

                // Rows with no tag give a null handler and are skipped.
                if (itemHolder != null && itemHolder.customDetail.attribute.equals(attributeName))
                {
                    itemHolder.setValue(code);

                    // Stockage dans la map des champs de contextes

                    if (contextMap == null)
                    {
                        contextMap = new HashMap<String, String>();
                    }

                    contextMap.put(attributeName, code);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.zallevia.touch.android.detail.ViewHandlerCallback#
     * onValueChanged(com.zallevia.touch.android.detail.ViewHandler)
     */
    @Override
    public void onValueChanged(ViewHandler viewHandler)
    {
        // In creation mode only, choosing a non-null item code prefills the box from that item. A
        // locally stored item is used at once; otherwise the item is requested from the server.
        super.onValueChanged(viewHandler);

        // Chargement des donnees article si la creation d'un emplacement
        // est en cours

        if (LocationBoxDTOField.item == viewHandler.customDetail.getField() && create)
        {
            if (viewHandler.getValue() != null)
            {
                Item item = ItemDAO.getItemByCode(activity.dbReadable, (String) viewHandler.getValue());
                if (item != null)
                {
                    initializeWithItem(item);
                }
                else
                {
                    // Article absent en local : demande au serveur
                    HashMap<String, String> contextMap = new HashMap<>();
                    // This local map shadows the contextMap field and only carries the item code
                    // for the request; the form's own context is left unchanged.
                    contextMap.put( ItemDTOField.code.name(), (String) viewHandler.getValue() );

                    // The request runs asynchronously. A received entity is first inserted into
                    // the local database and then cast to Item for the prefill; a null entity only
                    // shows a message.
                    new RequestEntity<CARLObject>(contextMap, EntityType.PATTERN, new RequestEntityListener()
                    {
                        @Override
                        public void onEntityDetailReceived(CARLObject entity, EntityType entityType)
                        {
                            if ( entity != null )
                            {
                                entity.insert( DataBaseHelper.getWritableDatabase(activity), activity);
                                initializeWithItem( (Item) entity );
                            }
                            else
                            {
                                NotificationUtils.displayUserMessage( activity, Prefs.label( R.string.pb_getting_detail ) );
                            }
                        }
                    }, activity).execute();
                }
            }
        }
    }

    /**
     * Copies description, equipment type and the item itself onto the box. It then deletes the
     * box's existing charact records and recreates those of the item flagged charactCopy under the
     * box's id and version, so picking another item replaces the earlier ones instead of adding to
     * them.
     */
    private void initializeWithItem(Item item)
    {
        // Injection des donnees article dans l'emplacement en cours de creation
        locationBox.description = item.description;
        locationBox.eqptType = item.eqptType;
        locationBox.itemDTO = item;

        // Suppression des caracteristiques de l'emplacement
        EntityCharactDAO.deleteEntityCharactFromEntity( activity.dbWritable, EntityType.LOCATION_BOX,
                entityId );

        // The item's characts are stored under its id with EntityType.PATTERN, the same type used
        // to request the item from the server.
        List<EntityCharact> entityCharacts = EntityCharactDAO.getEntityCharacts( activity.dbReadable, item.id,
                EntityType.PATTERN );
        if (entityCharacts != null && !entityCharacts.isEmpty())
        {
            for ( EntityCharactDTO entityCharact : entityCharacts )
            {

                if ( entityCharact.charactCopy )
                {
                    // Creation des caracteristiques copiables de l'article sur l'emplacement
                    EntityDetailController.createEntityCharact( activity.dbWritable, true,
                            entityId, EntityType.LOCATION_BOX, locationBox.version, entityCharact.charactId, entityCharact.mandatory, entityCharact.value );

                }
            }
        }

        // Rafraichissement des vues
        if ( ( viewHandlersMap != null ) && ( viewHandlersMap.get( LocationBoxDTOField.description ) != null ) )
        {
            // Only the four fields touched above are refreshed, and each only when its handler is
            // on this page.
            viewHandlersMap.get( LocationBoxDTOField.description ).updateViewFromEntity( locationBox );
        }

        if ( ( viewHandlersMap != null ) && ( viewHandlersMap.get( LocationBoxDTOField.eqptType ) != null ) )
        {
            viewHandlersMap.get( LocationBoxDTOField.eqptType ).updateViewFromEntity( locationBox );
        }

        if ( ( viewHandlersMap != null ) && ( viewHandlersMap.get( LocationBoxDTOField.item ) != null ) )
        {
            viewHandlersMap.get( LocationBoxDTOField.item ).updateViewFromEntity( locationBox );
        }
        if ( ( viewHandlersMap != null ) && ( viewHandlersMap.get( LocationBoxDTOField.characts ) != null ) )
        {
            viewHandlersMap.get( LocationBoxDTOField.characts ).updateViewFromEntity( locationBox );
        }
    }

    /**
     * For each document on the box that no longer appears on screen, re-inserts its link to the
     * box and records an add-document action. This undoes removals made during the cancelled edit.
     * Documents with no local record are skipped.
     */
    private void resendDeletedDocumentOnCancel()
    {
        if (locationBox.documents != null)
        {
            for (DocumentDTO document : locationBox.documents)
            {
                if (isDocumentMissing(document))
                {
                    // Ajout en table action si absent de l'ecran
                    Document doc = DocumentDAO.getDocument(activity.dbReadable, document.id);
                    if (doc != null)
                    {
                        DocumentDAO.insertOrReplaceDocument(activity.dbWritable, doc, locationBox.id, EntityType.LOCATION_BOX);
                        ActionAddEntityDocument addDocumentAction = new ActionAddEntityDocument(locationBox, doc, EntityType.LOCATION_BOX);
                        addDocumentAction.record(activity.dbWritable);
                    }

                }
            }
        }
    }

    /**
     * Returns true unless a document shown in the documents list has the same id. It also returns
     * true when the documents handler is absent, since then nothing counts as displayed.
     */
    private boolean isDocumentMissing(DocumentDTO document)
    {
        boolean result = true;

        DocumentViewHandler docView = (DocumentViewHandler) viewHandlersMap.get(LocationBoxDTOField.documents);

        if (docView != null)
        {
            DocumentsListAdapter.DocumentItem[] displayedDocument = docView.getDocumentsAdapter().fetchDocumentItems();

            for (int i = 0; i < displayedDocument.length; i++)
            {
                DocumentsListAdapter.DocumentItem documentItem = displayedDocument[i];
                // Le document affiche a l'ecran est donc present
                if (document.id.equals(documentItem.id))
                {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }
}

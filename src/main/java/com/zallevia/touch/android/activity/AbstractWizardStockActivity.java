package com.zallevia.touch.android.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.ActionDAO;
import com.zallevia.touch.android.dao.ActorDAO;
import com.zallevia.touch.android.dao.BatchDAO;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.dao.ItemLocationDAO;
import com.zallevia.touch.android.dao.ItemWarehouseDAO;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.dao.StockMovementDAO;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.CarlTouchSimpleDialogFragment;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.ViewHandlerUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.domain.Batch;
import com.zallevia.touch.domain.CostCenter;
import com.zallevia.touch.domain.Equipment;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.ItemLocation;
import com.zallevia.touch.domain.ItemWarehouse;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.domain.MovementType;
import com.zallevia.touch.domain.MovementTypeCategory;
import com.zallevia.touch.domain.StockMovement;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.domain.action.ActionDeleteMvtStock;
import com.zallevia.touch.domain.action.CreateAction;
import com.zallevia.touch.dto.EntityType;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

/**
 * Cette activité est la base partagée par toutes les activités de saisie d'un mouvement de stock
 */
public abstract class AbstractWizardStockActivity extends AbstractWizardActivity<Object> implements ISimpleDialogListener {

    // ==========================================================================
    // " enum "
    // ==========================================================================
	protected static final int EVENT_CANCEL = 1;                       // confirmation d'annulation de la création du mouvement
    protected static final int EVENT_DELETE = 2;                       // confirmation de suppression du mouvement sans conflit
    protected static final int EVENT_DELETE_WITH_CONFLICTS = 3;        // confirmation de suppression du mouvement avec conflits 

    protected enum Step1Mode {NORMAL, ADD_FROM_LOCAL}; 
	
    // ==========================================================================
    // Constantes
    // ==========================================================================

    // étapes de l'assistant
    protected static final int STEP_1 = 0;
    protected static final int STEP_2 = 1;
    protected static final int STEP_3 = 2;
    
	// on passe un n° d'identification d'article (chargé depuis la base de données)
	public static final String ACTION_ITEM = "item";
	// On lance le scan pour récupérer un n° d'identification d'article
	public static final String ACTION_ITEM_NO_RESULT = "itemNoResult";
	// même s'il n'y a pas d'article à traiter, on peut lancer une action de type chain ou update
	public static final String ACTION_SAVE = "save";
	public static final String ACTION_CHAIN = "chain";
	public static final String ACTION_CANCEL = "cancel";
	public static final String ACTION_UPDATE = "update";
	public static final String ACTION_DELETE = "delete";
	
	public static final String PREVIOUS_RESULT_CODE_ITEM = "code";
    public static final String PREVIOUS_RESULT_ITEM_CODE_WAREHOUSE = "itemCodeWarehouse";


    // ==========================================================================
    // Attributs static
    // ==========================================================================

    /** Valeurs par défaut fournies à l'assistant de création ou de modification du mouvement. */
	public String defaultMovementBatchId = null;
	public Double defaultMovementQuantity = null;
	public boolean defaultFreeLocation = false;
	public String defaultDestinationWarehouseCode = null;
	public String defaultDestinationLocationCode = null;
    public MovementType defaultMovementType = null;
    public String defaultComment = null;

	
	// input
	protected MovementType movementType;
	protected String actorCode;
	protected String itemId;
	protected String itemCode;
    protected String unit;
    protected int decimal;
    protected String selectedWarehouseId;
    protected String selectedWarehouseCode;
    protected String selectedWarehouseDesc;
    protected String selectedLocationId;
    protected String selectedLocationCode;
    protected String selectedLocationDesc;

    protected String idTask;
    protected String codeTask;
    protected String idMaterial;
    protected String codeMaterial;
    protected String idBox;
    protected String codeBox;
    protected String idCostCenter;
    protected String codeCostCenter;

    /** id touch du batch lié au mouvement de stock. Ce batch peut ou ne pas exister en base de donnée. (C3P contient des informations sur des batch qui ne sont pas traité dans CS. Ansi au premier contact avec le batch, la leur id n'existe pas encore). */
    protected String idBatch;
    protected Double stockQuantityInDB;

    protected String comment;

    protected Step1Mode step1Mode;

	// résultat final
    protected AbstractStockQuantityFragment.StockInfo stockInfo;
    /**
     * Mouvement de stock en cours de création ou modifié.
     * Attention! cet objet n'est pas complet et l'objet en base doit être lu en cas d'utilisation.
     */
    protected StockMovement stockMovement;

    // info fragment enfant (pour le backup/restore)
    /** token d'identification du mouvement modifié. Contenu si nous sommes dans le cas d'une modification */
    public String modifiedStockMovementIdTouch = null;
    /** Mouvement de stock modifié. Seul le mouvement préchargé est renseigné */
    protected StockMovement modifiedStockMovement = null;


    public AbstractWizardStockActivity(Class<? extends Fragment>... classes) {
        super(classes);
		}
		
	/**
	 * An unknown or null code resets unit to null and decimals to 0, rather than keeping the
	 * previous item's values.
	 */
	protected void fillUnitFromItemIdOrCode() {
        // unité et nombre de décimales de l'article
        Item item = null;
		if (itemCode != null) {
            item = ItemDAO.getItemByCode(DataBaseHelper.getReadableDatabase(this), itemCode);
		}
        if (item != null) {
        	unit = item.unit;
        	decimal = item.decimal;
        } else {
            unit = null;
			decimal = 0;
		}
	}

    protected void cancelWizard() {
        // The wizard is only cancelled once the user confirms, through onPositiveButtonClicked
        // with EVENT_CANCEL.
        CarlTouchSimpleDialogFragment.createBuilder(this, getFragmentManager())
                .setRequestCode(EVENT_CANCEL)
                .setMessage(Prefs.label(R.string.msg_confirm_cancel_input))
                .setPositiveButtonText(Prefs.label(R.string.ok))
                .setNegativeButtonText(Prefs.label(R.string.cancel))
                .show();
    }

    protected void deleteAction(boolean hasConflicts) {
        CarlTouchSimpleDialogFragment.createBuilder(this, getFragmentManager())
                .setRequestCode(hasConflicts ? EVENT_DELETE_WITH_CONFLICTS : EVENT_DELETE)
                .setMessage(Prefs.label(R.string.msg_confirm_delete_input))
                .setPositiveButtonText(Prefs.label(R.string.ok))
                .setNegativeButtonText(Prefs.label(R.string.cancel))
                .show();
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {

        if (requestCode == EVENT_CANCEL) {
            cancelWizardAndNotify();
        }

        // Both delete codes take the same path. Only the conflicts flag differs, and it adds a
        // delete request for CS.
        if (requestCode == EVENT_DELETE || requestCode == EVENT_DELETE_WITH_CONFLICTS) {
            deleteAction(modifiedStockMovementIdTouch, (requestCode == EVENT_DELETE_WITH_CONFLICTS), R.string.msg_stock_movement_deleted);
            waitAndFinish();
        }
    }
    @Override
    public void onNegativeButtonClicked(int i) {
    }


    
	/**
	 * action ajoutée lors de la création du mouvement.
	 * @param aStockInfo nouveau mouvement
     * @param messageFeedback message d'info affiché à l'utilisateur à la fin de l'enregistrement
	 */
    protected void saveAction(AbstractStockQuantityFragment.StockInfo aStockInfo, int messageFeedback){
        // construction du mouvement (DTO)
        this.stockInfo = aStockInfo;
        SQLiteDatabase db = DataBaseHelper.getWritableDatabase(this);

        // on insere le mouvement en base bouvement de stock
        // la quantité est envoyé vers cs
        fillAndSaveStockMovement(db, null);
        // Recorded after the save, so the action holds the stored touch id and the completed
        // sub-objects.
        sendMovementToCS(db);

        // notification à l'utilisateur
        PopupUtils.displaySimplePopup(this, Prefs.label(messageFeedback));
    }

    /**
     * Remplit l'objet {@link AbstractWizardStockActivity#stockMovement} en fonction de ce qui a été saisi, sauvegarde le mouvement de stock en BDD et met à jour le lot associé.
     */
    private void fillAndSaveStockMovement(SQLiteDatabase db, String stockMovementIdTouch) {
        // construction du mouvement (DTO)
        buildStockMovement(db);
        // On an edit, the existing touch id is reused so that the save targets the stored row
        // instead of a new one.
        if (stockMovementIdTouch != null) {
            //-- l'objet en base est mis à jour. NE PAS UTILISER LA VALEUR ATTRIBUEE A l'ID!
            stockMovement.idTouch = stockMovementIdTouch;
            stockMovement.id = stockMovement.idTouch;
        }

        // updateAndSaveBatch reads stockMovement.movementType, which buildStockMovement leaves
        // unset (it only fills movementTypeId), so this call has to come before it.
        fillDTOInfo(db);
        Batch batchToSave = getBatchAndSaveWarehouseLocation(db);
        // Must run before updateAndSaveBatch, because the expected quantity is the batch quantity
        // before this movement is applied.
        updateStockMovementExpectedQuantity(batchToSave);
        updateAndSaveBatch(db, batchToSave);
        // The movement is saved after the batch because updateAndSaveBatch copies the batch id
        // onto it.
        saveMovement(db);

        completeDTOWithSubDTO(db);
    }

    /** @return le batch auquel le mouvement actuellement créé ou modifié est attaché. Les données saisie par l'utilisateur sont enregistré dans la BDD à la fin de cette méthode*/
    private Batch getBatchAndSaveWarehouseLocation(SQLiteDatabase db) {
        // When itemId was null, buildMainStockMovement has already inserted an Item with this code
        // before this lookup.
        Item itemCurrent = ItemDAO.getItemByCode(db, itemCode);
        String itemId = itemCurrent.idTouch;
        ItemWarehouse itemWarehouse = ItemWarehouseDAO.getItemWarehouseByItemIdWarehouseId(db, itemId, stockMovement.warehouseId);
        if (itemWarehouse == null) {
            itemWarehouse = new ItemWarehouse();
            itemWarehouse.itemId = itemId;
            itemWarehouse.warehouseId = stockMovement.warehouseId;
            ItemWarehouseDAO.insertOrReplaceItemWarehouse(db, itemWarehouse);
        }
        ItemLocation itemLocation = ItemLocationDAO.getItemLocationByItemIdLocationId(db, itemId, stockMovement.locationId);
        // An item/warehouse link is always ensured, but an item/location link only for a non-empty
        // location id. getBatchToSave may therefore receive a null location.
        if (itemLocation == null && (stockMovement.locationId != null && !stockMovement.locationId.isEmpty())) {
            itemLocation = new ItemLocation();
            itemLocation.itemId = itemId;
            itemLocation.locationId = stockMovement.locationId;
            ItemLocationDAO.insertOrReplaceItemLocation(db, itemLocation);
        }

        return getBatchToSave(db, itemCurrent, itemWarehouse, itemLocation);
    }

    /** A renseigné suivant la type de saisie quel doit être le batch associé au mouvement de stock */
    protected abstract Batch getBatchToSave(SQLiteDatabase db, Item item, ItemWarehouse stockItemWarehouse, ItemLocation stockItemLocation);


    private void buildStockMovement(SQLiteDatabase db) {
        stockMovement = new StockMovement();

        // The actor is created if the formatted code is unknown. The creator must already exist
        // under Prefs.actorId(), or createdBy.id throws.
        Actor actor = ActorDAO.findOrcreateActor(db, ViewHandlerUtils.formatCode(actorCode));
        Actor createdBy = ActorDAO.getActorById(db, Prefs.actorId());
		
        buildMainStockMovement(db, actor.id, createdBy.id);
    }
	
	
	// remplissage du mouvement de stock
    private void buildMainStockMovement(SQLiteDatabase db, String actorId, String createdById) {
        buildMainStockMovementLocationAndWarehouse(db);

        stockMovement.movementTypeId = ((MovementType) stockInfo.getMovementType()).id;
        stockMovement.movementQuantity = stockInfo.getMovement_qty();
        // The date is set on every save, so an edit moves the movement to the current time.
        stockMovement.movementDate = System.currentTimeMillis();
        stockMovement.comments = stockInfo.getComment();

        stockMovement.actorId = actorId;
        stockMovement.createdById = createdById;

        if (getItemId() == null) {
            Item item = new Item();
            item.code = getItemCode();
            ItemDAO.insertOrReplaceItem(db, item);
            stockMovement.itemId = item.idTouch;
        } else {
            stockMovement.itemId = getItemId();
        }

        stockMovement.boxId = getIdBox();
        stockMovement.boxCode = getCodeBox();
        stockMovement.costCenterId = getIdCostCenter();
        stockMovement.costCenterCode = getCodeCostCenter();
        stockMovement.materialId = getIdMaterial();
        stockMovement.materialCode = getCodeMaterial();
        stockMovement.taskId = getIdTask();
        stockMovement.taskCode = getCodeTask();
        stockMovement.costcenter2Id = null;

        // transfert de lot à lot:
        stockMovement.materialMovedId = null;
        stockMovement.originMovementId = null;
        stockMovement.batchNum = stockInfo.getBatchNum();
        // A code with no known material only produces an unsaved Material carrying the code. A
        // known code fills materialMovedId instead.
        if (stockInfo.getBatchMaterialCode() != null && !stockInfo.getBatchMaterialCode().isEmpty()) {
            Material material = MaterialDAO.getMaterialByCode(db, stockInfo.getBatchMaterialCode());
            if (material == null) {
                Material newMaterial = new Material();
                newMaterial.code = stockInfo.getBatchMaterialCode();
                stockMovement.materialMoved = newMaterial;
            } else {
                stockMovement.materialMovedId = material.idTouch;
            }
        }
        stockMovement.unit = unit;
        stockMovement.permanentInventoryQuantity = stockInfo.getLocation_qty();
        stockMovement.peremption = stockInfo.getPeremptionDate();
    }

    public String defaultMovementCodeMaterial = null;

    protected void buildMainStockMovementLocationAndWarehouse(SQLiteDatabase db){
        // S'il s’agit d'un mouvement effectué depuis un lot, c'est le lieu et dépôt liés au lot qui est utilisé sinon le lieu saisi par l'utilisateur est utilisé.
        Batch batch = BatchDAO.getBatch(db, idBatch);
        // When the batch is found, warehouse and location come from the batch and the user's
        // selection is ignored. A missing link leaves the matching id null.
        if (batch != null) {
            ItemLocation itemLocation = ItemLocationDAO.getItemLocation(db, batch.itemLocationId);
            String locationId = itemLocation == null ? null : itemLocation.locationId;
            ItemWarehouse itemWarehouse = ItemWarehouseDAO.getItemWarehouse(db, batch.itemWarehouseId);
            String warehouseId = itemWarehouse == null ? null : itemWarehouse.warehouseId;
            stockMovement.locationId = locationId;
            stockMovement.warehouseId = warehouseId;
        } else {
            stockMovement.warehouseId = selectedWarehouseId;
            stockMovement.locationId = selectedLocationId;
        }
    }
	
	private void fillDTOInfo(SQLiteDatabase db) {
		StockMovementDAO.completeWithDTOInfo(db, stockMovement, false, false);
	}

    private void updateStockMovementExpectedQuantity(Batch batchToSave) {
        String newIdBatch;
        if (batchToSave.id != null && batchToSave.id.equals(idBatch)) {
            // The batch was not changed, everything is OK with this original value.
            newIdBatch = idBatch;
        } else {
            newIdBatch = batchToSave.id;
        }

        // The batch is the same as in the movement being edited, so the expected quantity recorded
        // at creation is kept. This relies on modifiedStockMovement being loaded whenever
        // defaultMovementBatchId matches.
        if ((newIdBatch != null) && newIdBatch.equals(defaultMovementBatchId)) {
            // this is a modification, the initial batch is kept
            stockMovement.expectedQuantity = modifiedStockMovement.expectedQuantity;
        } else {
            stockMovement.expectedQuantity = batchToSave.quantity;
        }
    }

    protected void updateAndSaveBatch(SQLiteDatabase db, Batch batchToSave) {
        // si modification, correction de la quantité du lot (d'origine) augmentée
        // la quantité est corrigée via les données saisies enregistrées dans l'action:
            double defQty = (defaultMovementQuantity == null) ? 0 : defaultMovementQuantity;
        
            boolean isEntryType = MovementTypeCategory.isFromCategory(stockMovement.movementType, MovementTypeCategory.ENTRY);
            // Entries use -1 so that subtracting quantity * sign increases the batch. Every other
            // category decreases it.
            double sign = isEntryType ? -1 : 1;

            String newIdBatch;
            if (batchToSave.id != null && batchToSave.id.equals(idBatch)) {
                // The batch was not changed, everything is OK with this original value.
                newIdBatch = idBatch;
            } else {
                newIdBatch = batchToSave.id;
            }
            if ((newIdBatch != null) && newIdBatch.equals(defaultMovementBatchId)) {
                // this is a modification, the initial batch is kept
                // Mise à jour de la quantité à partir du quantité du mouvement : quantité initiale - qté du mouvement
                if (stockMovement.permanentInventoryQuantity != null) {
                    // A permanent inventory quantity, when given, replaces the computed quantity
                    // outright.
                    batchToSave.quantity = stockMovement.permanentInventoryQuantity;
                } else {
                    // Same batch as before the edit: the original movement is undone, then the new
                    // one is applied, floored at zero. For an exit (sign 1) with a batch of 10, an
                    // original quantity of 3 and a new quantity of 5: 10 + 3 - 5 = 8. For an entry
                    // (sign -1) with the same numbers: 10 - 3 + 5 = 12.
                    batchToSave.quantity = Math.max(0, batchToSave.quantity + (defQty * sign) - (stockMovement.movementQuantity * sign));
                }
            } else {
                if (defaultMovementBatchId != null) { // we also need to update the former batch, following a batch change
                    Batch batchOrigin = BatchDAO.getBatch(db, defaultMovementBatchId);
                    if (batchOrigin != null) {
                        // The batch was changed during the edit, so the original batch first gets
                        // back the effect of the original movement. An exit of 3 from a batch now
                        // at 7 brings it back to 10.
                        batchOrigin.quantity = Math.max(0, batchOrigin.quantity + (defQty * sign));
                        BatchDAO.insertOrReplaceBatch(db, batchOrigin);
                    }
                }
            
                // Mise à jour de la quantité à partir de l'inventaire du lot
                if (stockMovement.permanentInventoryQuantity != null) {
                    batchToSave.quantity = stockMovement.permanentInventoryQuantity;
                } else {
                    // New or changed batch: the whole movement is applied, floored at zero. On a
                    // batch of 10, an exit of 5 gives 5, an entry of 5 gives 15, and an exit of 12
                    // gives 0, not -2.
                    batchToSave.quantity = Math.max(0, batchToSave.quantity - (stockMovement.movementQuantity * sign));
                }
            }
            
            // mise à jour du matériel du lot en fonction de celui du mouvement
            batchToSave.materialCode = (stockMovement.materialMoved != null) ? stockMovement.materialMoved.code : null;
            // mise à jour de la date de péremption du lot en fonction de celle du mouvement
            batchToSave.peremption = stockInfo.getPeremptionDate();
            // mise à jour du n° de lot
            batchToSave.batchNum = stockInfo.getBatchNum();
            BatchDAO.insertOrReplaceBatch(db, batchToSave);
            stockMovement.batchId = batchToSave.id;	// mise à jour du batchId
    }

    private void saveMovement(SQLiteDatabase db) {
        String stockMvtIdTouch = StockMovementDAO.insertOrReplaceStockMovement(db, stockMovement);

        //-- l'objet en base est mis à jour. NE PAS UTILISER LA VALEUR ATTRIBUEE A l'ID!
        stockMovement.id = stockMvtIdTouch;
        stockMovement.idTouch = stockMvtIdTouch;
    }
	
	
	
	
	/** à partir des informations saisies par l'utilisateur , remplit les sous dto présente dans le mouvement de stock. */
	private void completeDTOWithSubDTO(SQLiteDatabase db) {

        // A code typed without a matching id is carried as an object holding only that code.
        if (stockMovement.taskId == null && stockMovement.taskCode != null) {
            stockMovement.task = new Task();
            stockMovement.task.code = stockMovement.taskCode;
        }
        if (stockMovement.materialId == null && stockMovement.materialCode != null) {
            stockMovement.material = new Material();
            stockMovement.material.code = stockMovement.materialCode;
        }
        if (stockMovement.boxId == null && stockMovement.boxCode != null) {
            stockMovement.box = new Equipment();
            stockMovement.box.code = stockMovement.boxCode;
        }
        if (stockMovement.costCenterId == null && stockMovement.costCenterCode != null) {
            stockMovement.costCenter = new CostCenter();
            stockMovement.costCenter.code = stockMovement.costCenterCode;
        }
        // lot relu en base
        if (stockMovement.batchId != null) {
            // The batch is read back so that it carries the quantity just saved.
            stockMovement.batch = BatchDAO.getBatch(db, stockMovement.batchId);
        }
    }

	
	/** lance l'action CS d'enregistrement du mouvement de stock. */
	private void sendMovementToCS(SQLiteDatabase db) {
        new CreateAction(stockMovement, EntityType.STOCKMOVEMENT).record(db, true);
    }
	
	
	/**
	 * action ajoutée lors de la modification du mouvement.
	 * @param aStockInfo mouvement
	 * @param modifiedStockMovementId n° du mvt modifié
     * @param messageFeedback message d'info affiché à l'utilisateur à la fin de l'enregistrement
     */
    protected void updateAction(AbstractStockQuantityFragment.StockInfo aStockInfo, String modifiedStockMovementId, int messageFeedback) {
        Context ctx = getApplicationContext();
        this.stockInfo = aStockInfo;

        SQLiteDatabase db = DataBaseHelper.getWritableDatabase(ctx);
        fillAndSaveStockMovement(db, modifiedStockMovementId);


        // A create action still pending locally is rewritten in place. Otherwise the movement was
        // already sent, and a new create action is recorded.
        CreateAction action = (CreateAction)ActionDAO.getActionFromTargetEntity(db, stockMovement);
        if (action != null) {
            // met à jour le create du mouvement de stock.
            ActionDAO.updateActionTargetObjectFromTargetEntity(db, stockMovement);
            // The sync service is told so that the rewritten action is picked up.
            SyncService.notifyOfNewActionsToSend();
        } else {
            // le mouvement se trouve dans l'historique, une nouvelle action de création est enregistrée.
            sendMovementToCS(db);
        }
        // notification à l'utilisateur
        PopupUtils.displaySimplePopup(ctx, Prefs.label(messageFeedback));
    }

    /**
     * Efface le mouvement de stock et sa création ou bien si l'action n'est pas est présent en local, ajoute une action {@link ActionDeleteMvtStock} pour demander à CS de faire la suppression.
     * @param stockMovementIdTouch identifiant du mouvement Touch à effacer
     * @param hasConflicts true si le mouvement a des conflits. Si true, une demande de suppression du mouvement est envoyé à CS
     * @param messageFeedback message d'info affiché à l'utilisateur à la fin de l'enregistrement
     */
    protected void deleteAction(String stockMovementIdTouch, boolean hasConflicts, int messageFeedback) {
        SQLiteDatabase db = DataBaseHelper.getWritableDatabase(this);
        // Must run before deleteMovement, because it reads the movement back from the database to
        // get its type and expected quantity.
        updateBatchAfterDeletion(db);
        ActionDAO.deleteActionFromTargetEntityId(db, stockMovementIdTouch);
        deleteMovement(db, stockMovementIdTouch);

        if (hasConflicts) {
            // This is recorded after the local deletion. Without conflicts, removing the local
            // action and movement is all that happens.
            new ActionDeleteMvtStock(stockMovementIdTouch).record(db); // send request to CS
        }

        // notification à l'utilisateur
        PopupUtils.displaySimplePopup(this, Prefs.label(messageFeedback));
    }

    /** met à jour la quantité dans le lot après suppression d'un mouvement*/
    private void updateBatchAfterDeletion(SQLiteDatabase db) {
        // correction de la quantité: augmentée
        double defQty = (defaultMovementQuantity == null) ? 0 : defaultMovementQuantity;

        // fix the batch quantity
        StockMovement stockMovement = StockMovementDAO.getCompleteStockMovement(db, modifiedStockMovementIdTouch, false);

        boolean isEntryType = MovementTypeCategory.isFromCategory(stockMovement.movementType, MovementTypeCategory.ENTRY);
        double sign = isEntryType ? -1 : 1;

        // we get the batch according to the original movement
        Batch batchOrigin = BatchDAO.getBatch(db, defaultMovementBatchId);
        if (batchOrigin != null) {
            // The quantity given back is capped by the movement's expected quantity when returning
            // the full original quantity would take that expected quantity below zero. For an exit
            // with an expected quantity of 2 and an original quantity of 5: 2 - 5 < 0, so the
            // batch gets 2 back instead of 5. With no original quantity (defQty 0), nothing is
            // restored.
            if (stockMovement.expectedQuantity != null && defQty > 0 && (stockMovement.expectedQuantity - (defQty * sign) < 0.0))
                defQty = stockMovement.expectedQuantity;
            batchOrigin.quantity = Math.max(0, batchOrigin.quantity + (defQty * sign));
            BatchDAO.insertOrReplaceBatch(db, batchOrigin);
        }
    }

    /** supprime le mouvement de stock de la base de donnée. */
    private void deleteMovement(SQLiteDatabase db, String stockMovementIdTouch) {
        StockMovementDAO.deleteStockMovement(db, stockMovementIdTouch, true);
    }

    public String getIdTask() {
		return idTask;
	}

	public String getCodeTask() {
		return codeTask;
	}

	public String getIdMaterial() {
		return idMaterial;
	}

	public String getIdBox() {
		return idBox;
	}

	public String getCodeBox() {
		return codeBox;
	}

	public String getIdCostCenter() {
		return idCostCenter;
	}

	public String getCodeCostCenter() {
		return codeCostCenter;
	}

	public String getItemId() {
		return itemId;
	}

	public String getItemCode() {
		return itemCode;
	}

	public String getIdBatch() {
		return idBatch;
	}

	
	public Double getStockQuantityInDB() {
		return stockQuantityInDB;
	}
	
	public String getSelectedWarehouseCode() {
		return selectedWarehouseCode;
	}

	public String getSelectedWarehouseDesc() {
		return selectedWarehouseDesc;
	}

	public String getSelectedLocationCode() {
		return selectedLocationCode;
	}

	public String getSelectedLocationDesc() {
		return selectedLocationDesc;
	}

	public String getActorCode() {
		return actorCode;
	}

	public void setActorCode(String actorCode) {
		this.actorCode = actorCode;
	}

    public String getCodeMaterial() {
        return codeMaterial;
    }

    public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public MovementType getMovementType() {
		return movementType;
	}

	public void setMovementType(MovementType movementType) {
		this.movementType = movementType;
	}


}

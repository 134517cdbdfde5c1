/*
 * Lists characteristics that can be added to one entity, lets the user select several, and creates
 * one characteristic per selection before closing. The entity id, type, version, edit flag and
 * already-added ids come from intent extras. They are handed to the list adapter, which holds the
 * selection and does the keyword filtering. A search result instead adds the single characteristic
 * whose id the adapter currently holds.
 */
package com.zallevia.touch.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.controller.EntityDetailController;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.adapter.CharactsListAdapter;
import com.zallevia.touch.dto.EntityType;

import java.util.ArrayList;

public class CharactsListActivity extends CarlListActivity {

    /**
     * Intent extra keys. Only the entity id key is checked, so without it the adapter and the
     * validate button are never set up.
     */
    public static final String EXTRA_NAME_ENTITY_ID = "entityId";
    public static final String EXTRA_NAME_ENTITY_TYPE = "entityType";
    public static final String EXTRA_NAME_ENTITY_VERSION = "entityVersion";
    public static final String EXTRA_NAME_EDIT_ENTITY = "editEntity";
    public static final String EXTRA_NAME_ALREADY_ADDED_CHARACTS = "alreadyAddedCharacts";
    public static final int RESULT_ADD_CHARACT = 123;

    CharactsListAdapter charactsAdapter = null;
    String entityId = null;
    EntityType entityType;
    long entityVersion;
    ArrayList<String> alreadyAddedCharacts;
    boolean editEntity;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey(EXTRA_NAME_ENTITY_ID)) {
            entityId = extras.getString(EXTRA_NAME_ENTITY_ID);
            // The entity type travels as a string and is mapped back to an EntityType here.
            entityType = EntityType.getEntityType(extras.getString(EXTRA_NAME_ENTITY_TYPE));
            entityVersion = extras.getLong(EXTRA_NAME_ENTITY_VERSION);
            editEntity = extras.getBoolean(EXTRA_NAME_EDIT_ENTITY);
            // Ids already attached to the entity go to the adapter; this is null when the extra is
            // absent.
            alreadyAddedCharacts = extras.getStringArrayList(EXTRA_NAME_ALREADY_ADDED_CHARACTS);
           
            //Listener pour ajout selection valeur caracteristique
            title.setText(Prefs.label(R.string.characts_list));
            // The adapter gets the database, the entity identity, its version and the edit flag,
            // so it can query the candidates itself.
            charactsAdapter = new CharactsListAdapter(this, db, entityId, entityType, entityVersion, editEntity, alreadyAddedCharacts);
            setListAdapter(charactsAdapter);
            rightActionBtn.setText(Prefs.label(R.string.valider));
            rightActionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Creates one characteristic per selected id. The singular message is used
                    // only for exactly one selection; several get the plural message and none
                    // gets no message. The screen always closes.
                    ArrayList<String> selectedItems = charactsAdapter.getSelectedItems();
                    for(int i = 0; i < selectedItems.size(); i++)
                    {
                        String charactId = selectedItems.get(i);
                        EntityDetailController.createEntityCharact(db, editEntity, entityId, entityType, entityVersion, charactId);
                    }
                    if (selectedItems.size() == 1)
                    {
                        PopupUtils.displaySimplePopup(CharactsListActivity.this, Prefs.label(R.string.msg_entity_add_charact));
                    }
                    else if (selectedItems.size() > 1)
                    {
                        PopupUtils.displaySimplePopup(CharactsListActivity.this, Prefs.label(R.string.msg_entity_add_characts));
                    }
                    finish();
                }
            });
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.characts_list;
    }

    @Override
    protected void fetchItems(String keywords) {
        // Keyword filtering is left entirely to the adapter.
        charactsAdapter.fetchItems(keywords);
    }

    @Override
    protected void handleSearchResult(Intent intent) {
        // Takes the id the adapter holds at this moment; the result intent itself is not read.
        String charactId = charactsAdapter.charactId;
        EntityDetailController.createEntityCharact(db, editEntity, entityId, entityType, entityVersion, charactId);
        // The singular message is always shown, since exactly one characteristic is added on this
        // path.
        PopupUtils.displaySimplePopup(this, Prefs.label(R.string.msg_entity_add_charact));
        finish();
    }
}

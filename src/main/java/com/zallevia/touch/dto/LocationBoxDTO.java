/*
 * Extends the equipment DTO with flags, nested DTOs, address lines, areas, counts, a link to
 * another LocationBoxDTO and two lists, and converts them to and from JSON. Both methods first
 * hand off to EquipmentDTO, then handle their own keys under the same names. Single nested objects
 * and list elements go through JSONUtils by their declared class, and no class key is written for
 * them.
 */
package com.zallevia.touch.dto;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationBoxDTO extends EquipmentDTO {

        public static final String STATE_VALIDATE       = "validate";

    public Boolean WOAuthorized;

    /**
     * The FALSE default holds only for objects built with the constructor. fromJSONObject replaces
     * it with null when the readOnly key is missing or null.
     */
    public Boolean readOnly = Boolean.FALSE;

    public Boolean inheritedSurfaces;

    public ExternalEntityDTO customer;

    public CostCenterDTO costCenter;

    public ExternalEntityDTO safety;

    public ItemDTO itemDTO;

    public String eqptType;

    public String inventoryNumber;

    public String use;

    public Integer number;

    public String mention;

    public String address1;

    public String address2;

    public String address3;

    public String zipCode;

    public String city;

    public String state;

    public String country;

    public Integer timeZone;

    public Double SUL;

    public Double SHON;

    public Double SHOB;

    public Integer capacity;

    public Integer insideParkingPlace;

    public Integer outsideParkingPlace;

    public ActorDTO supervisor;

    /**
     * A nested box of the same class, so writing and reading recurse through it. A chain of links
     * is written in full and must not loop back to an earlier box, or the recursion never ends.
     */
    public LocationBoxDTO locationBoxLink;

    /**
     * Wildcard lists can hold subclasses. They are written without a "class" key and read back as
     * com.zallevia.touch.domain.Document or EntityCharact, so the original subtype is not kept.
     */
    public List<? extends DocumentDTO> documents;

    public List<? extends EntityCharactDTO> characts;

    public LocationBoxDTO() {
    }


	@Override
    public JSONObject toJSONObject() throws JSONException {
        // Starting from EquipmentDTO's object puts inherited and local keys in one map, and put
        // drops any key whose value is null.
        final JSONObject jo = super.toJSONObject();
        jo.put("WOAuthorized", this.WOAuthorized);
        jo.put("readOnly", this.readOnly);
        jo.put("inheritedSurfaces", this.inheritedSurfaces);
        jo.put("customer", JSONUtils.toJSONObject(this.customer));
        jo.put("costCenter", JSONUtils.toJSONObject(this.costCenter));
        jo.put("safety", JSONUtils.toJSONObject(this.safety));
        // The key is itemDTO, unlike the item key used by ItemWarehouseDTO, so payloads must use
        // this exact name.
        jo.put("itemDTO", JSONUtils.toJSONObject(this.itemDTO));
        jo.put("eqptType", this.eqptType);
        jo.put("inventoryNumber", this.inventoryNumber);
        jo.put("use", this.use);
        jo.put("number", this.number);
        jo.put("mention", this.mention);
        jo.put("address1", this.address1);
        jo.put("address2", this.address2);
        jo.put("address3", this.address3);
        jo.put("zipCode", this.zipCode);
        jo.put("city", this.city);
        jo.put("state", this.state);
        jo.put("country", this.country);
        jo.put("timeZone", this.timeZone);
        jo.put("SUL", this.SUL);
        jo.put("SHON", this.SHON);
        jo.put("SHOB", this.SHOB);
        jo.put("capacity", this.capacity);
        jo.put("insideParkingPlace", this.insideParkingPlace);
        jo.put("outsideParkingPlace", this.outsideParkingPlace);
        jo.put("supervisor", JSONUtils.toJSONObject(this.supervisor));
        jo.put("locationBoxLink", JSONUtils.toJSONObject(this.locationBoxLink));
        // Null list entries are left out, so the JSON array can be shorter than the list; an empty
        // list still writes an empty array.
        jo.put("documents", JSONUtils.toJSONArray(this.documents));
        jo.put("characts", JSONUtils.toJSONArray(this.characts));
        return jo;
    }

    @Override
    public LocationBoxDTO fromJSONObject(JSONObject jo) throws JSONException {
        // Inherited fields are read first from the same object.
        super.fromJSONObject(jo);
        this.WOAuthorized = JSONUtils.getBoolean(jo, "WOAuthorized");
        this.readOnly = JSONUtils.getBoolean(jo, "readOnly");
        this.inheritedSurfaces = JSONUtils.getBoolean(jo, "inheritedSurfaces");
        this.customer = JSONUtils.getObject(jo, "customer", ExternalEntityDTO.class);
        this.costCenter = JSONUtils.getObject(jo, "costCenter", CostCenterDTO.class);
        this.safety = JSONUtils.getObject(jo, "safety", ExternalEntityDTO.class);
        this.itemDTO = JSONUtils.getObject(jo, "itemDTO", ItemDTO.class);
        this.eqptType = JSONUtils.getString(jo, "eqptType");
        this.inventoryNumber = JSONUtils.getString(jo, "inventoryNumber");
        this.use = JSONUtils.getString(jo, "use");
        this.number = JSONUtils.getInteger(jo, "number");
        this.mention = JSONUtils.getString(jo, "mention");
        this.address1 = JSONUtils.getString(jo, "address1");
        this.address2 = JSONUtils.getString(jo, "address2");
        this.address3 = JSONUtils.getString(jo, "address3");
        this.zipCode = JSONUtils.getString(jo, "zipCode");
        this.city = JSONUtils.getString(jo, "city");
        this.state = JSONUtils.getString(jo, "state");
        this.country = JSONUtils.getString(jo, "country");
        this.timeZone = JSONUtils.getInteger(jo, "timeZone");
        this.SUL = JSONUtils.getDouble(jo, "SUL");
        this.SHON = JSONUtils.getDouble(jo, "SHON");
        this.SHOB = JSONUtils.getDouble(jo, "SHOB");
        this.capacity = JSONUtils.getInteger(jo, "capacity");
        this.insideParkingPlace = JSONUtils.getInteger(jo, "insideParkingPlace");
        this.outsideParkingPlace = JSONUtils.getInteger(jo, "outsideParkingPlace");
        // Each nested key is rebuilt from the class named here: ActorDTO.class resolves to the
        // short name Actor in the domain package.
        this.supervisor = JSONUtils.getObject(jo, "supervisor", ActorDTO.class);
        this.locationBoxLink = JSONUtils.getObject(jo, "locationBoxLink", LocationBoxDTO.class);
        // JSON null elements are skipped while reading, and a missing documents key leaves the
        // field null instead of an empty list.
        this.documents = JSONUtils.getArray(jo, "documents", DocumentDTO.class);
        this.characts = JSONUtils.getArray(jo, "characts", EntityCharactDTO.class);

        // Returns this so the call can be chained right after new LocationBoxDTO().
        return this;

    }

}

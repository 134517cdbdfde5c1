/*
 * Gives generic, name-driven read and write access to the fields of LocationBoxDTO. Each enum
 * constant pairs one field with its Java class, a FieldType domain and, for three external-entity
 * fields, a sub-type name. Each constant overrides get and set, casting the CARLDTO argument to
 * LocationBoxDTO and the value to that class. After the constants are built, the static
 * initializer fills a map keyed by the lower-cased constant name and adds the alias "document" for
 * documents. findByNameIgnoreCase resolves names through that map, so a caller can find a constant
 * by name, check getType or getDomain, then call get or set.
 */
package com.zallevia.touch.dto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements DTOField, so code written against that interface can read and write a LocationBoxDTO
 * without naming its fields; each constant body supplies its own get and set overrides.
 */
public enum LocationBoxDTOField implements DTOField
{
    /**
     * Only this constant uses FieldType.CODE; the other String fields here are STRING or
     * LONG_STRING, so a domain check for CODE matches this field alone.
     */
    code(String.class, FieldType.CODE)
    {
        // Casting the argument to LocationBoxDTO throws ClassCastException when any other CARLDTO
        // subtype is passed; the same holds for every constant below.
        @Override
        public Object get(CARLDTO locationBox)
        {
            // Returns the field as stored, which is null if it was never set.
            return ((LocationBoxDTO) locationBox).code;
        }

        // The (String) cast lets null through and stores it, but throws ClassCastException for any
        // non-String value, so callers must convert input to the class given by getType first.
        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).code = (String) value;
        }
    },

    typeName(String.class, FieldType.STRING)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).typeName;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).typeName = (String) value;
        }
    },

    description(String.class, FieldType.STRING)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).description;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).description = (String) value;
        }
    },

    structure(String.class, FieldType.STRING)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).structure;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).structure = (String) value;
        }
    },

    status(String.class, FieldType.STRING)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).status;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).status = (String) value;
        }
    },

    statusDesc(String.class, FieldType.STRING)
    {
        @Override
        public Object get( CARLDTO locationBox )
        {
            return ((LocationBoxDTO) locationBox).statusDesc;
        }

        @Override
        public void set( CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).statusDesc = (String) value;
        }
    },

    xtraTxt01(String.class, FieldType.STRING)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).xtraTxt01;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).xtraTxt01 = (String) value;
        }
    },

    xtraTxt02(String.class, FieldType.STRING)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).xtraTxt02;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).xtraTxt02 = (String) value;
        }
    },

    xtraTxt03(String.class, FieldType.STRING)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).xtraTxt03;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).xtraTxt03 = (String) value;
        }
    },

    xtraTxt04(String.class, FieldType.STRING)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).xtraTxt04;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).xtraTxt04 = (String) value;
        }
    },

    xtraTxt05(String.class, FieldType.STRING)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).xtraTxt05;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).xtraTxt05 = (String) value;
        }
    },

    xtraTxt06(String.class, FieldType.STRING)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).xtraTxt06;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).xtraTxt06 = (String) value;
        }
    },

    xtraTxt07(String.class, FieldType.STRING)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).xtraTxt07;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).xtraTxt07 = (String) value;
        }
    },

    xtraTxt08(String.class, FieldType.STRING)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).xtraTxt08;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).xtraTxt08 = (String) value;
        }
    },

    xtraTxt09(String.class, FieldType.STRING)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).xtraTxt09;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).xtraTxt09 = (String) value;
        }
    },

    xtraTxt10(String.class, FieldType.STRING)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).xtraTxt10;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).xtraTxt10 = (String) value;
        }
    },

    /**
     * Double fields take a boxed Double only; an Integer or Long fails the cast rather than being
     * widened, e.g. set(dto, 45) autoboxes to Integer and throws, while set(dto, 45.0) stores
     * 45.0.
     */
    latitude(Double.class, FieldType.DOUBLE)
    {
        @Override
        public Object get( CARLDTO locationBox )
        {
            return ((LocationBoxDTO) locationBox).latitude;
        }

        @Override
        public void set( CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).latitude = (Double) value;
        }
    },

    longitude(Double.class, FieldType.DOUBLE)
    {
        @Override
        public Object get( CARLDTO locationBox )
        {
            return ((LocationBoxDTO) locationBox).longitude;
        }

        @Override
        public void set( CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).longitude = (Double) value;
        }
    },

    /**
     * The generic numeric fields follow the same rule as latitude: only a Double, or null, passes
     * the cast in set.
     */
    xtraNum01(Double.class, FieldType.DOUBLE)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).xtraNum01;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).xtraNum01 = (Double) value;
        }
    },

    xtraNum02(Double.class, FieldType.DOUBLE)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).xtraNum02;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).xtraNum02 = (Double) value;
        }
    },

    xtraNum03(Double.class, FieldType.DOUBLE)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).xtraNum03;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).xtraNum03 = (Double) value;
        }
    },
    
    /**
     * Date fields are held as Long, not as a date object, so getType reports Long.class while
     * getDomain reports DATE; a value passed to set must already be a Long.
     */
    xtraDate01(Long.class, FieldType.DATE)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).xtraDate01;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).xtraDate01 = (Long) value;
        }
    },

    xtraDate02(Long.class, FieldType.DATE)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).xtraDate02;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).xtraDate02 = (Long) value;
        }
    },

    xtraDate03(Long.class, FieldType.DATE)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).xtraDate03;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).xtraDate03 = (Long) value;
        }
    },

    /**
     * Boolean fields use the boxed type, so besides true and false a field can hold null, and get
     * then returns null.
     */
    xtraBool01(Boolean.class, FieldType.BOOLEAN)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).xtraBool01;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).xtraBool01 = (Boolean) value;
        }
    },

    xtraBool02(Boolean.class, FieldType.BOOLEAN)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).xtraBool02;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).xtraBool02 = (Boolean) value;
        }
    },

    xtraBool03(Boolean.class, FieldType.BOOLEAN)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).xtraBool03;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).xtraBool03 = (Boolean) value;
        }
    },

    /**
     * readOnly is read and written like any other Boolean field; nothing in this enum consults it,
     * so set on other fields still succeeds when it is true.
     */
    readOnly(Boolean.class, FieldType.BOOLEAN)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).readOnly;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).readOnly = (Boolean) value;
        }
    },

    /**
     * Same String class as description, but the LONG_STRING domain lets code that switches on
     * getDomain tell it apart from ordinary STRING fields.
     */
    comment(String.class, FieldType.LONG_STRING)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).comment;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).comment = (String) value;
        }
    },

    /**
     * The third constructor argument is kept as subTypeName; only site, customer and safety pass
     * one, so getSubTypeName returns null for every other constant.
     */
    site(ExternalEntityDTO.class, FieldType.EXTERNALENTITY,"site")
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).site;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).site = (ExternalEntityDTO) value;
        }
    },

    /**
     * Lookup keys are lower-cased names, so this constant is found as "woauthorized" or any other
     * casing of WOAuthorized.
     */
    WOAuthorized(Boolean.class, FieldType.BOOLEAN)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).WOAuthorized;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).WOAuthorized = (Boolean) value;
        }
    },
    
    inheritedSurfaces(Boolean.class, FieldType.BOOLEAN)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).inheritedSurfaces;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).inheritedSurfaces = (Boolean) value;
        }
    },  

    /**
     * Same class and domain as site and safety; the sub-type name "customer" is the only value
     * that tells these three constants apart.
     */
    customer(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "customer")
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).customer;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).customer =  (ExternalEntityDTO) value;
        }
    },
    
    /**
     * Unlike the external-entity references, costCenter has its own domain and DTO class and no
     * sub-type name.
     */
    costCenter(CostCenterDTO.class, FieldType.COST_CENTER)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).costCenter;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).costCenter =  (CostCenterDTO) value;
        }
    },
    
    safety(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "safety")
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).safety;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).safety =  (ExternalEntityDTO) value;
        }
    },
    
    /**
     * The constant is named item while the DTO field is itemDTO, so name lookups must use "item";
     * "itemDTO" finds nothing in the map.
     */
    item(ItemDTO.class, FieldType.PATTERN)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).itemDTO;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).itemDTO =  (ItemDTO) value;
        }
    },

    eqptType(String.class, FieldType.STRING)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).eqptType;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).eqptType = (String) value;
        }
    },

    inventoryNumber(String.class, FieldType.STRING)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).inventoryNumber;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).inventoryNumber = (String) value;
        }
    },

    use(String.class, FieldType.STRING)
    {
        @Override
        public Object get(CARLDTO locationBox)
        {
            return ((LocationBoxDTO) locationBox).use;
        }

        @Override
        public void set(CARLDTO locationBox, Object value)
        {
            ((LocationBoxDTO) locationBox).use = (String) value;
        }
    },

    /**
     * Integer fields need a boxed Integer; a Long or Double passed to set throws
     * ClassCastException.
     */
    number(Integer.class, FieldType.INTEGER) {
        @Override
        public Object get(CARLDTO locationBox) {
            return ((LocationBoxDTO) locationBox).number;
        }

        @Override
        public void set(CARLDTO locationBox, Object value) {
            ((LocationBoxDTO) locationBox).number = (Integer) value;
        }
    },

    mention(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO locationBox) {
            return ((LocationBoxDTO) locationBox).mention;
        }

        @Override
        public void set(CARLDTO locationBox, Object value) {
            ((LocationBoxDTO) locationBox).mention = (String) value;
        }
    },

    /**
     * The address fields are plain STRING fields; set stores any String with no format check.
     */
    address1(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO locationBox) {
            return ((LocationBoxDTO) locationBox).address1;
        }

        @Override
        public void set(CARLDTO locationBox, Object value) {
            ((LocationBoxDTO) locationBox).address1 = (String) value;
        }
    },

    address2(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO locationBox) {
            return ((LocationBoxDTO) locationBox).address2;
        }

        @Override
        public void set(CARLDTO locationBox, Object value) {
            ((LocationBoxDTO) locationBox).address2 = (String) value;
        }
    },

    address3(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO locationBox) {
            return ((LocationBoxDTO) locationBox).address3;
        }

        @Override
        public void set(CARLDTO locationBox, Object value) {
            ((LocationBoxDTO) locationBox).address3 = (String) value;
        }
    },

    zipCode(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO locationBox) {
            return ((LocationBoxDTO) locationBox).zipCode;
        }

        @Override
        public void set(CARLDTO locationBox, Object value) {
            ((LocationBoxDTO) locationBox).zipCode = (String) value;
        }
    },

    city(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO locationBox) {
            return ((LocationBoxDTO) locationBox).city;
        }

        @Override
        public void set(CARLDTO locationBox, Object value) {
            ((LocationBoxDTO) locationBox).city = (String) value;
        }
    },

    state(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO locationBox) {
            return ((LocationBoxDTO) locationBox).state;
        }

        @Override
        public void set(CARLDTO locationBox, Object value) {
            ((LocationBoxDTO) locationBox).state = (String) value;
        }
    },

    country(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO locationBox) {
            return ((LocationBoxDTO) locationBox).country;
        }

        @Override
        public void set(CARLDTO locationBox, Object value) {
            ((LocationBoxDTO) locationBox).country = (String) value;
        }
    },

    timeZone(Integer.class, FieldType.INTEGER) {
        @Override
        public Object get(CARLDTO locationBox) {
            return ((LocationBoxDTO) locationBox).timeZone;
        }

        @Override
        public void set(CARLDTO locationBox, Object value) {
            ((LocationBoxDTO) locationBox).timeZone = (Integer) value;
        }
    },

    /**
     * Upper-case constant names such as SUL, SHON and SHOB still match case-insensitively, e.g.
     * findByNameIgnoreCase("shon") returns SHON.
     */
    SUL(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO locationBox) {
            return ((LocationBoxDTO) locationBox).SUL;
        }

        @Override
        public void set(CARLDTO locationBox, Object value) {
            ((LocationBoxDTO) locationBox).SUL = (Double) value;
        }
    },

    SHON(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO locationBox) {
            return ((LocationBoxDTO) locationBox).SHON;
        }

        @Override
        public void set(CARLDTO locationBox, Object value) {
            ((LocationBoxDTO) locationBox).SHON = (Double) value;
        }
    },

    SHOB(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO locationBox) {
            return ((LocationBoxDTO) locationBox).SHOB;
        }

        @Override
        public void set(CARLDTO locationBox, Object value) {
            ((LocationBoxDTO) locationBox).SHOB = (Double) value;
        }
    },

    capacity(Integer.class, FieldType.INTEGER) {
        @Override
        public Object get(CARLDTO locationBox) {
            return ((LocationBoxDTO) locationBox).capacity;
        }

        @Override
        public void set(CARLDTO locationBox, Object value) {
            ((LocationBoxDTO) locationBox).capacity = (Integer) value;
        }
    },

    insideParkingPlace(Integer.class, FieldType.INTEGER) {
        @Override
        public Object get(CARLDTO locationBox) {
            return ((LocationBoxDTO) locationBox).insideParkingPlace;
        }

        @Override
        public void set(CARLDTO locationBox, Object value) {
            ((LocationBoxDTO) locationBox).insideParkingPlace = (Integer) value;
        }
    },
    
    outsideParkingPlace(Integer.class, FieldType.INTEGER) {
        @Override
        public Object get(CARLDTO locationBox) {
            return ((LocationBoxDTO) locationBox).outsideParkingPlace;
        }

        @Override
        public void set(CARLDTO locationBox, Object value) {
            ((LocationBoxDTO) locationBox).outsideParkingPlace = (Integer) value;
        }
    },

    /**
     * supervisor is the only constant with the ACTOR domain and holds an ActorDTO.
     */
    supervisor(ActorDTO.class, FieldType.ACTOR) {
        @Override
        public Object get(CARLDTO locationBox) {
            return ((LocationBoxDTO) locationBox).supervisor;
        }

        @Override
        public void set(CARLDTO locationBox, Object value) {
            ((LocationBoxDTO) locationBox).supervisor = (ActorDTO) value;
        }
    },

    /**
     * The field refers to another LocationBoxDTO, so the same constants can be applied again to
     * the linked object; get hands back the stored reference itself.
     */
    locationBoxLink(LocationBoxDTO.class, FieldType.LOCATIONBOX) {
        @Override
        public Object get(CARLDTO locationBox) {
            return ((LocationBoxDTO) locationBox).locationBoxLink;
        }

        @Override
        public void set(CARLDTO locationBox, Object value) {
            ((LocationBoxDTO) locationBox).locationBoxLink = (LocationBoxDTO) value;
        }
    },
    /**
     * The raw List cast in set checks only that the value is a List, not its element type, so a
     * list of any elements is stored; the static block also maps the name "document" to this
     * constant.
     */
    documents(List.class, FieldType.LIST_DOCUMENTS) {
        @Override
        public Object get(CARLDTO locationBox) {
            return ((LocationBoxDTO) locationBox).documents;
        }

        @Override
        public void set(CARLDTO locationBox, Object value) {
            ((LocationBoxDTO) locationBox).documents = (List) value;
        }
    },
    /**
     * Stored like documents, as an unchecked raw List, but reported under the LIST_CHARACTERISTICS
     * domain; no alias is registered for this name.
     */
    characts(List.class, FieldType.LIST_CHARACTERISTICS) {
        @Override
        public Object get(CARLDTO locationBox) {
            return ((LocationBoxDTO) locationBox).characts;
        }

        @Override
        public void set(CARLDTO locationBox, Object value) {
            ((LocationBoxDTO) locationBox).characts = (List) value;
        }
    },;

    /**
     * Declared before the static block, so Java sets it to an empty map before the loop fills it;
     * enum constants are built earlier still, and their constructors cannot refer to this static
     * field.
     */
    private static Map<String, LocationBoxDTOField> fieldsByLowerCaseName = new HashMap<>();

    //
    // Initialization
    //

    static {
        // values() yields every constant once, so the map gets one entry per constant, e.g.
        // xtraTxt01 under "xtratxt01" and WOAuthorized under "woauthorized".
        for (LocationBoxDTOField field : values()) {
            // toLowerCase uses the default locale here and in findByNameIgnoreCase, so keys and
            // queries are folded by the same rules within one run.
            fieldsByLowerCaseName.put(field.name().toLowerCase(), field);
        }
        // Put after the loop as an extra key, so both "document" and "documents" resolve to
        // documents.
        fieldsByLowerCaseName.put("document", documents);
    }

    //
    // Constructors
    //

    LocationBoxDTOField(Class<?> type, FieldType domain)
    {
        // The two-argument constructor leaves subTypeName null.
        this.type = type;
        this.domain = domain;
    }
    
    /**
     * Used only by the external-entity constants site, customer and safety.
     */
    LocationBoxDTOField(Class<?> type, FieldType domain, String subTypeName)
    {
        this.type = type;
        this.domain = domain;
        this.subTypeName = subTypeName;
    }
    
    //
    // Members
    //
    
    private Class<?> type;
    /**
     * Like type and subTypeName, this field is assigned only in the constructors.
     */
    private FieldType domain;
    private String subTypeName;
        
    //
    // Getters & Setters 
    //
    
    @Override
    public Class<?> getType()
    {
        // Reports the class that set casts to, e.g. Double.class for latitude and Long.class for
        // the date fields, so callers can convert a value before calling set.
        return type;
    }

    /**
     * Several constants share a class but differ in domain, e.g. code and comment are both String
     * but CODE and LONG_STRING, so the domain is the finer distinction.
     */
    @Override
    public FieldType getDomain()
    {
        return domain;
    }
    
    @Override
    public String getSubTypeName()
    {
        // Null for every constant built with the two-argument constructor.
        return subTypeName;
    }
  
    /**
     * Returns null both for a null name and for any name with no constant or alias, so callers
     * must check the result before use.
     */
    public static LocationBoxDTOField findByNameIgnoreCase(String name)
    {
        // Example: "LATITUDE" is lower-cased to "latitude" and returns latitude; "Document"
        // becomes "document" and returns documents through the alias.
        return name == null ? null : fieldsByLowerCaseName.get(name.toLowerCase());
    }
}

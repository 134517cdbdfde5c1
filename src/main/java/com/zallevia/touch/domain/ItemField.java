/*
 * Gives access by name to the string id fields of Item, with one enum constant per field, each
 * tied to its ItemDTOField. Callers read or write a field through get and set on a CARLDTO that
 * must actually be an Item. associatedIdField maps an ItemDTOField back to its ItemField through a
 * lookup table built once when the enum class initialises.
 */
package com.zallevia.touch.domain;

import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.ItemDTOField;

public enum ItemField implements EntityField {
  budgAccId(ItemDTOField.budgAcc) {
    @Override
    public Object   get(CARLDTO item)              { return ((Item)item).budgAccId; }
    @Override
    public void     set(CARLDTO item, Object val)  { ((Item)item).budgAccId=(String)val; }
  },
  costCenterId(ItemDTOField.costCenter) {
    @Override
    public Object   get(CARLDTO item)              { return ((Item)item).costCenterId; }
    @Override
    public void     set(CARLDTO item, Object val)  { ((Item)item).costCenterId=(String)val; }
  },
  purchaseTypeId(ItemDTOField.purchaseType) {
    @Override
    public Object   get(CARLDTO item)              { return ((Item)item).purchaseTypeId; }
    @Override
    public void     set(CARLDTO item, Object val)  { ((Item)item).purchaseTypeId=(String)val; }
  },
  accountId(ItemDTOField.account) {
    @Override
    public Object   get(CARLDTO item)              { return ((Item)item).accountId; }
    @Override
    public void     set(CARLDTO item, Object val)  { ((Item)item).accountId=(String)val; }
  },
  manufacturerId(ItemDTOField.manufacturer) {
    @Override
    public Object   get(CARLDTO item)              { return ((Item)item).manufacturerId; }
    @Override
    public void     set(CARLDTO item, Object val)  { ((Item)item).manufacturerId=(String)val; }
  },
  brandId(ItemDTOField.brand) {
    @Override
    public Object   get(CARLDTO item)              { return ((Item)item).brandId; }
    @Override
    public void     set(CARLDTO item, Object val)  { ((Item)item).brandId=(String)val; }
  },
  taxId(ItemDTOField.tax) {
    @Override
    public Object   get(CARLDTO item)              { return ((Item)item).taxId; }
    @Override
    public void     set(CARLDTO item, Object val)  { ((Item)item).taxId=(String)val; }
  },
  mainVendorId(ItemDTOField.mainVendor) {
    @Override
    public Object   get(CARLDTO item)              { return ((Item)item).mainVendorId; }
    @Override
    public void     set(CARLDTO item, Object val)  { ((Item)item).mainVendorId=(String)val; }
  },
  availGroupId(ItemDTOField.availGroup) {
    @Override
    public Object   get(CARLDTO item)              { return ((Item)item).availGroupId; }
    @Override
    public void     set(CARLDTO item, Object val)  { ((Item)item).availGroupId=(String)val; }
  },
  materialId(ItemDTOField.material) {
    @Override
    public Object   get(CARLDTO item)              { return ((Item)item).materialId; }
    @Override
    public void     set(CARLDTO item, Object val)  { ((Item)item).materialId=(String)val; }
  },
  modifiedById(ItemDTOField.modifiedBy) {
    @Override
    public Object   get(CARLDTO item)              { return ((Item)item).modifiedById; }
    @Override
    public void     set(CARLDTO item, Object val)  { ((Item)item).modifiedById=(String)val; }
  },
  /**
   * The Java name follows Item.familyLinkId, but the DTO side is parentFamily, so a lookup by
   * ItemDTOField.parentFamily lands here.
   */
  familyLinkId(ItemDTOField.parentFamily) {
    @Override
    public Object   get(CARLDTO item)              { return ((Item)item).familyLinkId; }
    @Override
    public void     set(CARLDTO item, Object val)  { ((Item)item).familyLinkId=(String)val; }
  },
  siteId(ItemDTOField.site) {
    @Override
    public Object   get(CARLDTO item)              { return ((Item)item).siteId; }
    @Override
    public void     set(CARLDTO item, Object val)  { ((Item)item).siteId=(String)val; }
  };


  private ItemDTOField    dtoField;

  ItemField(ItemDTOField dtoField) {
    this.dtoField=dtoField;
  }

  public ItemDTOField getDTOField() { return dtoField; }

  /**
   * An enum's static fields are initialised after all its constants exist, so
   * computeAssociatedIdFields can already call values() here.
   */
  private static ItemField []     associatedIdFields=computeAssociatedIdFields();

  private static ItemField[]   computeAssociatedIdFields() {
    // Tableau indexé par l'ordinal du champ DTO, pour retrouver le champ id associé
    ItemField [] result=new ItemField[ItemDTOField.values().length];
    // The array is sized to every ItemDTOField, not only the mapped ones, so a DTO field with no
    // ItemField keeps a null slot. If two constants shared a DTO field, the later one in
    // declaration order would win.
    for(ItemField itemField :values()) {
      result[itemField.getDTOField().ordinal()]=itemField;
    }
    return result;
  }

  public static ItemField associatedIdField(ItemDTOField dtoField) {
    // Constant-time lookup by ordinal: associatedIdField(ItemDTOField.tax) reads the slot filled
    // by taxId and returns ItemField.taxId. An unmapped DTO field gives null, and a null argument
    // throws NullPointerException.
    return associatedIdFields[dtoField.ordinal()];
  }

  /**
   * Redeclared abstract so that every constant must supply its own get and set.
   */
  @Override
  public abstract Object get(CARLDTO item);

  @Override
  public abstract void   set(CARLDTO item,Object val);

}

/*
 * Stores a single material filter record in the local SQLite table materialFilter and reads it
 * back. Reading goes through one select that projects every column, with materialFilterFromCursor
 * mapping the current cursor row onto a new MaterialFilter by column name. Writing goes through
 * insertOrReplaceMaterialFilter, which first looks up the stored row by id to reuse its idTouch,
 * fills in a missing idTouch or id, and then issues one INSERT OR REPLACE built by string
 * concatenation. resetMaterialFilter writes an empty filter through that same path, so the stored
 * criteria are overwritten rather than deleted.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.domain.MaterialFilter;

/**
 * Utility to be able to store different material queries.
 */
public class MaterialFilterDAO {

    /**
     * Saves whatever MaterialFilter.generateEmptyMaterialFilter returns through
     * insertOrReplaceMaterialFilter, so the existing row's idTouch is kept when one is found for
     * the same id. The generated value is discarded.
     */
    public static void resetMaterialFilter (SQLiteDatabase dbWritable) {
        // If this empty filter has a null id, insertOrReplaceMaterialFilter stores it under id
        // "1".
        MaterialFilter materialFilter = MaterialFilter.generateEmptyMaterialFilter();
        insertOrReplaceMaterialFilter(dbWritable, materialFilter);
    }

    /**
     * Maps the cursor's current row onto a new MaterialFilter. The caller must have already moved
     * the cursor onto a row. Every column is looked up by name with getColumnIndex, so the order
     * of columns in the select does not matter, but each name read here must be present in the
     * projection. Both select statements in this class project all of them.
     */
    public static MaterialFilter materialFilterFromCursor(Cursor cursor) {
        MaterialFilter materialFilter = new MaterialFilter();
        // Plain text columns are read directly with getString. Column names sometimes differ from
        // field names, for example id_touch into idTouch and type_name into typeName.
        materialFilter.id = cursor.getString(cursor.getColumnIndex("id"));
        materialFilter.idTouch = cursor.getString(cursor.getColumnIndex("id_touch"));
        // version is read with getLong, unlike the other numeric columns, which go through
        // DBUtils.parseString.
        materialFilter.version = cursor.getLong(cursor.getColumnIndex("version"));
        materialFilter.code = cursor.getString(cursor.getColumnIndex("code"));
        materialFilter.description = cursor.getString(cursor.getColumnIndex("description"));
        materialFilter.typeName = cursor.getString(cursor.getColumnIndex("type_name"));
        // Numeric criteria are not read with getDouble or getLong. They are passed to
        // DBUtils.parseString with the column name and the wrapper class that the target field
        // holds. Here that is Double for latitude and longitude.
        materialFilter.latitude= DBUtils.parseString(cursor,"latitude", Double.class);
        materialFilter.longitude= DBUtils.parseString(cursor,"longitude", Double.class);
        materialFilter.status=cursor.getString(cursor.getColumnIndex("status"));
        materialFilter.statusDesc=cursor.getString(cursor.getColumnIndex("statusDesc"));
        materialFilter.structure=cursor.getString(cursor.getColumnIndex("structure"));
        materialFilter.xtraTxt01=cursor.getString(cursor.getColumnIndex("xtraTxt01"));
        materialFilter.xtraTxt02=cursor.getString(cursor.getColumnIndex("xtraTxt02"));
        materialFilter.xtraTxt03=cursor.getString(cursor.getColumnIndex("xtraTxt03"));
        materialFilter.xtraTxt04=cursor.getString(cursor.getColumnIndex("xtraTxt04"));
        materialFilter.xtraTxt05=cursor.getString(cursor.getColumnIndex("xtraTxt05"));
        materialFilter.xtraTxt06=cursor.getString(cursor.getColumnIndex("xtraTxt06"));
        materialFilter.xtraTxt07=cursor.getString(cursor.getColumnIndex("xtraTxt07"));
        materialFilter.xtraTxt08=cursor.getString(cursor.getColumnIndex("xtraTxt08"));
        materialFilter.xtraTxt09=cursor.getString(cursor.getColumnIndex("xtraTxt09"));
        materialFilter.xtraTxt10=cursor.getString(cursor.getColumnIndex("xtraTxt10"));
        // Each date criterion has a Min column and a Max column, and both are read as Long through
        // the same helper.
        materialFilter.xtraDate01Min=DBUtils.parseString(cursor,"xtraDate01Min", Long.class);
        materialFilter.xtraDate01Max=DBUtils.parseString(cursor,"xtraDate01Max", Long.class);
        materialFilter.xtraDate02Min=DBUtils.parseString(cursor,"xtraDate02Min", Long.class);
        materialFilter.xtraDate02Max=DBUtils.parseString(cursor,"xtraDate02Max", Long.class);
        materialFilter.xtraDate03Min=DBUtils.parseString(cursor,"xtraDate03Min", Long.class);
        materialFilter.xtraDate03Max=DBUtils.parseString(cursor,"xtraDate03Max", Long.class);
        materialFilter.xtraNum01=DBUtils.parseString(cursor,"xtraNum01", Double.class);
        materialFilter.xtraNum02=DBUtils.parseString(cursor,"xtraNum02", Double.class);
        materialFilter.xtraNum03=DBUtils.parseString(cursor,"xtraNum03", Double.class);
        // Boolean criteria go through DBUtils.getBooleanNullable. Unlike parseString, it takes a
        // column index rather than a name, so getColumnIndex is resolved here.
        materialFilter.xtraBool01=DBUtils.getBooleanNullable(cursor,cursor.getColumnIndex("xtraBool01"));
        materialFilter.xtraBool02=DBUtils.getBooleanNullable(cursor,cursor.getColumnIndex("xtraBool02"));
        materialFilter.xtraBool03=DBUtils.getBooleanNullable(cursor,cursor.getColumnIndex("xtraBool03"));
        materialFilter.comment=cursor.getString(cursor.getColumnIndex("comment"));
        // The reference columns ending in Id are read into fields ending in Id, such as itemId and
        // supplierId. The insert below writes these columns from the differently named fields
        // item, supplier and so on.
        materialFilter.itemId=cursor.getString(cursor.getColumnIndex("itemId"));
        materialFilter.supplierId=cursor.getString(cursor.getColumnIndex("supplierId"));
        materialFilter.manufacturerId=cursor.getString(cursor.getColumnIndex("manufacturerId"));
        materialFilter.supportId=cursor.getString(cursor.getColumnIndex("supportId"));
        materialFilter.brandId=cursor.getString(cursor.getColumnIndex("brandId"));
        materialFilter.customerId=cursor.getString(cursor.getColumnIndex("customerId"));
        materialFilter.reparable= DBUtils.getBooleanNullable(cursor,cursor.getColumnIndex("reparable"));
        materialFilter.referMaterial=DBUtils.getBooleanNullable(cursor,cursor.getColumnIndex("referMaterial"));
        materialFilter.depreciation=cursor.getString(cursor.getColumnIndex("depreciation"));
        materialFilter.depreciationBeginMin=DBUtils.parseString(cursor,"depreciationBeginMin", Long.class);
        materialFilter.depreciationBeginMax=DBUtils.parseString(cursor,"depreciationBeginMax", Long.class);
        materialFilter.depreciationDuration=DBUtils.parseString(cursor,"depreciationDuration", Double.class);
        materialFilter.residValueDateMin=DBUtils.parseString(cursor,"residValueDateMin", Long.class);
        materialFilter.residValueDateMax=DBUtils.parseString(cursor,"residValueDateMax", Long.class);
        materialFilter.orderRef=cursor.getString(cursor.getColumnIndex("orderRef"));
        materialFilter.orderRefRenewal=cursor.getString(cursor.getColumnIndex("orderRefRenewal"));
        materialFilter.purchaseDateMin=DBUtils.parseString(cursor,"purchaseDateMin", Long.class);
        materialFilter.purchaseDateMax=DBUtils.parseString(cursor,"purchaseDateMax", Long.class);
        materialFilter.lastInventoryMin=DBUtils.parseString(cursor,"lastInventoryMin", Long.class);
        materialFilter.lastInventoryMax=DBUtils.parseString(cursor,"lastInventoryMax", Long.class);
        materialFilter.replacementPr=DBUtils.parseString(cursor,"replacementPr", Double.class);
        materialFilter.purchasePr=DBUtils.parseString(cursor,"purchasePr", Double.class);
        materialFilter.residualPr=DBUtils.parseString(cursor,"residualPr", Double.class);
        materialFilter.computeResidualPr=DBUtils.parseString(cursor,"computeResidualPr", Double.class);
        materialFilter.putInServiceDateMin=DBUtils.parseString(cursor,"putInServiceDateMin", Long.class);
        materialFilter.putInServiceDateMax=DBUtils.parseString(cursor,"putInServiceDateMax", Long.class);
        materialFilter.registerDateMin=DBUtils.parseString(cursor,"registerDateMin", Long.class);
        materialFilter.registerDateMax=DBUtils.parseString(cursor,"registerDateMax", Long.class);
        materialFilter.serialNumber=cursor.getString(cursor.getColumnIndex("serialNumber"));
        materialFilter.guaranteeId=cursor.getString(cursor.getColumnIndex("guaranteeId"));
        materialFilter.endGuaranteeMin=DBUtils.parseString(cursor,"endGuaranteeMin", Long.class);
        materialFilter.endGuaranteeMax=DBUtils.parseString(cursor,"endGuaranteeMax", Long.class);
        // The table column is spelled guaranteeMainMesure while the field is guaranteeMainMeasure.
        // Renaming either one means changing this read, both selects and the insert column list
        // together.
        materialFilter.guaranteeMainMeasure=DBUtils.parseString(cursor,"guaranteeMainMesure", Double.class);
        materialFilter.guaranteeMainMeasure2=DBUtils.parseString(cursor,"guaranteeMainMesure2", Double.class);
        materialFilter.eqptType=cursor.getString(cursor.getColumnIndex("eqptType"));
        materialFilter.safetyId=cursor.getString(cursor.getColumnIndex("safetyId"));
        materialFilter.supervisorId=cursor.getString(cursor.getColumnIndex("supervisorId"));
        materialFilter.costCenterId=cursor.getString(cursor.getColumnIndex("costCenterId"));
        materialFilter.criticality=cursor.getString(cursor.getColumnIndex("criticality"));
        materialFilter.electricType=cursor.getString(cursor.getColumnIndex("electricType"));
        materialFilter.electricClass=cursor.getString(cursor.getColumnIndex("electricClass"));
        materialFilter.ECClass=cursor.getString(cursor.getColumnIndex("ECClass"));
        materialFilter.logVersion=cursor.getString(cursor.getColumnIndex("logVersion"));
        materialFilter.chassisNumber=cursor.getString(cursor.getColumnIndex("chassisNumber"));
        materialFilter.licenceNumber=cursor.getString(cursor.getColumnIndex("licenceNumber"));
        materialFilter.life=DBUtils.parseString(cursor,"life", Double.class);
        materialFilter.increaseRate=DBUtils.parseString(cursor,"increaseRate", Double.class);
        materialFilter.availGroupId=cursor.getString(cursor.getColumnIndex("availGroupId"));
        materialFilter.replacementDateMin=DBUtils.parseString(cursor,"replacementDateMin", Long.class);
        materialFilter.replacementDateMax=DBUtils.parseString(cursor,"replacementDateMax", Long.class);
        materialFilter.locationBoxLinkId=cursor.getString(cursor.getColumnIndex("locationBoxLinkId"));
        materialFilter.mainBoxLinkId=cursor.getString(cursor.getColumnIndex("mainBoxLinkId"));
        materialFilter.familyId=cursor.getString(cursor.getColumnIndex("familyId"));
        materialFilter.siteId=cursor.getString(cursor.getColumnIndex("siteId"));
        materialFilter.materialLinkId=cursor.getString(cursor.getColumnIndex("materialLinkId"));
        materialFilter.readOnly=DBUtils.getBooleanNullable(cursor,cursor.getColumnIndex("readOnly"));
        // The server_known column uses an underscore and is mapped to serverKnown, just as
        // id_touch and type_name are above.
        materialFilter.serverKnown=DBUtils.getBooleanNullable(cursor,cursor.getColumnIndex("server_known"));
        materialFilter.mainMeasurePointId=cursor.getString(cursor.getColumnIndex("mainMeasurePointId"));
        materialFilter.mainMeasurePoint2Id=cursor.getString(cursor.getColumnIndex("mainMeasurePoint2Id"));
        materialFilter.budgAccId=cursor.getString(cursor.getColumnIndex("budgAccId"));
        return materialFilter;
    }

    /**
     * Despite the return type, this method never returns the stored row. It looks up the row whose
     * id equals mat.id and, if one exists, copies only its idTouch onto mat, then returns mat
     * itself. When no row matches, mat comes back unchanged. Note that a stored null idTouch still
     * overwrites mat.idTouch. insertOrReplaceMaterialFilter relies on this behavior to keep a
     * stable idTouch across saves.
     */
    public static MaterialFilter getMaterialFilterById(SQLiteDatabase db, MaterialFilter mat) {

        MaterialFilter materialFilter = null;
        // The id is inlined into the SQL through DBUtils.quote rather than bound as an argument,
        // which is why rawQuery receives null selection arguments. The projection must stay in
        // step with the names read by materialFilterFromCursor.
        String sql = "select m.id,m.id_touch,m.version,m.type_name,m.code,m.description,m.latitude,m.longitude,m.status," +
                "m.statusDesc,m.structure,m.xtraTxt01,m.xtraTxt02,m.xtraTxt03,m.xtraTxt04,m.xtraTxt05,m.xtraTxt06,m.xtraTxt07,m.xtraTxt08," +
                "m.xtraTxt09,m.xtraTxt10,m.xtraNum01,m.xtraNum02,m.xtraNum03,m.xtraDate01Min,m.xtraDate01Max,m.xtraDate02Min,m.xtraDate02Max," +
                "m.xtraDate03Min,m.xtraDate03Max,m.xtraBool01,m.xtraBool02,m.xtraBool03,m.comment,m.itemId,m.supplierId,m.manufacturerId," +
                "m.supportId,m.brandId,m.customerId,m.reparable,m.referMaterial,m.depreciation,m.depreciationBeginMin,m.depreciationBeginMax," +
                "m.depreciationDuration,m.residValueDateMin,m.residValueDateMax,m.orderRef,m.orderRefRenewal,m.purchaseDateMin,m.purchaseDateMax," +
                "m.lastInventoryMin,m.lastInventoryMax,m.replacementPr,m.purchasePr,m.residualPr,m.computeResidualPr,m.putInServiceDateMin," +
                "m.putInServiceDateMax,m.serialNumber,m.guaranteeId,m.endGuaranteeMin,m.endGuaranteeMax,m.guaranteeMainMesure,m.guaranteeMainMesure2," +
                "m.eqptType,m.safetyId,m.supervisorId,m.costCenterId,m.criticality,m.life,m.electricType,m.electricClass,m.ECClass,m.logVersion," +
                "m.chassisNumber,m.licenceNumber,m.registerDateMin,m.registerDateMax,m.increaseRate,m.availGroupId,m.replacementDateMin,m.replacementDateMax," +
                "m.locationBoxLinkId,m.mainBoxLinkId,m.familyId,m.siteId,m.mainMeasurePointId,m.mainMeasurePoint2Id,m.budgAccId," +
                "m.materialLinkId,m.readOnly,m.server_known from materialFilter m  where m.id = "+ DBUtils.quote(mat.id);
        Cursor cursor = db.rawQuery(sql, null);
        // Only the first row is mapped. If several rows shared an id, the others would be ignored.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            materialFilter = MaterialFilterDAO.materialFilterFromCursor(cursor);
        }
        // The cursor is closed before mat is touched. The mapped MaterialFilter holds plain values
        // copied out of the row, so it stays usable after close.
        cursor.close();
        // A null here means no row matched mat.id, and in that case mat keeps its own idTouch.
        if (materialFilter != null) {
            mat.idTouch = materialFilter.idTouch;
        }
        return mat;
    }

    /**
     * Runs the same query as the overload above, but keyed on an id string, and returns the fully
     * mapped stored row. It returns null when no row has that id.
     */
    public static MaterialFilter getMaterialFilterById(SQLiteDatabase db, String materialFilterId) {

        MaterialFilter materialFilter = null;
        // This select is identical to the one in the other overload apart from the id source. A
        // column added to the table has to be added to both selects, to materialFilterFromCursor
        // and to the insert.
        String sql = "select m.id,m.id_touch,m.version,m.type_name,m.code,m.description,m.latitude,m.longitude,m.status," +
                "m.statusDesc,m.structure,m.xtraTxt01,m.xtraTxt02,m.xtraTxt03,m.xtraTxt04,m.xtraTxt05,m.xtraTxt06,m.xtraTxt07,m.xtraTxt08," +
                "m.xtraTxt09,m.xtraTxt10,m.xtraNum01,m.xtraNum02,m.xtraNum03,m.xtraDate01Min,m.xtraDate01Max,m.xtraDate02Min,m.xtraDate02Max," +
                "m.xtraDate03Min,m.xtraDate03Max,m.xtraBool01,m.xtraBool02,m.xtraBool03,m.comment,m.itemId,m.supplierId,m.manufacturerId," +
                "m.supportId,m.brandId,m.customerId,m.reparable,m.referMaterial,m.depreciation,m.depreciationBeginMin,m.depreciationBeginMax," +
                "m.depreciationDuration,m.residValueDateMin,m.residValueDateMax,m.orderRef,m.orderRefRenewal,m.purchaseDateMin,m.purchaseDateMax," +
                "m.lastInventoryMin,m.lastInventoryMax,m.replacementPr,m.purchasePr,m.residualPr,m.computeResidualPr,m.putInServiceDateMin," +
                "m.putInServiceDateMax,m.serialNumber,m.guaranteeId,m.endGuaranteeMin,m.endGuaranteeMax,m.guaranteeMainMesure,m.guaranteeMainMesure2," +
                "m.eqptType,m.safetyId,m.supervisorId,m.costCenterId,m.criticality,m.life,m.electricType,m.electricClass,m.ECClass,m.logVersion," +
                "m.chassisNumber,m.licenceNumber,m.registerDateMin,m.registerDateMax,m.increaseRate,m.availGroupId,m.replacementDateMin,m.replacementDateMax," +
                "m.locationBoxLinkId,m.mainBoxLinkId,m.familyId,m.siteId,m.mainMeasurePointId,m.mainMeasurePoint2Id,m.budgAccId," +
                "m.materialLinkId,m.readOnly,m.server_known from materialFilter m  where m.id = "+ DBUtils.quote(materialFilterId);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            materialFilter = MaterialFilterDAO.materialFilterFromCursor(cursor);
        }
        cursor.close();

        // The return value is null when the cursor had no rows, so callers must check it before
        // use.
        return materialFilter;
    }

    /**
     * Saves mat as the materialFilter row and returns the idTouch it was stored with. The lookup
     * reuses the idTouch already stored for the same id. If there is none, it draws a new one from
     * IDGeneration, and it falls back to id "1" when mat has no id. INSERT OR REPLACE in SQLite
     * deletes any existing row that conflicts on a unique or primary key before inserting. Which
     * columns trigger that is decided by the table definition.
     */
    public static String insertOrReplaceMaterialFilter(SQLiteDatabase db, MaterialFilter mat) {
        // The result is the same object as mat, so the defaults set below are written onto the
        // caller's object too.
        MaterialFilter materialFilter = getMaterialFilterById(db, mat);
        // The idTouch is generated only when neither mat nor a stored row supplied one. Repeated
        // saves of the same id therefore keep the first generated idTouch.
        if (materialFilter.idTouch == null) {
            materialFilter.idTouch = IDGeneration.getNextId();
        }
        // This runs after the lookup. A filter with a null id was looked up by that null id rather
        // than by "1", so its idTouch was not taken from the row stored under "1".
        if (materialFilter.id == null) {
            materialFilter.id = "1";
        }

        // Values are concatenated positionally, so each expression must line up with its column in
        // the list. For example, registerDateMin and registerDateMax come right after
        // putInServiceDateMax here, which is not where the selects put them. version is written
        // unquoted. Booleans go through DBUtils.bool. All other values go through
        // DBUtils.oneOrMultipleToString, including the reference columns, which are filled from
        // fields such as item, supplier, familyLink and site.
        String str = "insert or replace into materialFilter (id,version,code,description,latitude,longitude,type_name,id_touch,status,statusDesc,structure,xtraTxt01,xtraTxt02,xtraTxt03,xtraTxt04,xtraTxt05,xtraTxt06,xtraTxt07,xtraTxt08,xtraTxt09,xtraTxt10,xtraDate01Min,xtraDate01Max,xtraDate02Min,xtraDate02Max,xtraDate03Min,xtraDate03Max,xtraNum01,xtraNum02,xtraNum03,xtraBool01,xtraBool02,xtraBool03,comment,itemId,supplierId,manufacturerId,supportId,brandId,customerId,reparable,referMaterial,depreciation,depreciationBeginMin,depreciationBeginMax,depreciationDuration,residValueDateMin,residValueDateMax,orderRef,orderRefRenewal,purchaseDateMin,purchaseDateMax,lastInventoryMin,lastInventoryMax,replacementPr,purchasePr,residualPr,computeResidualPr,putInServiceDateMin,putInServiceDateMax,registerDateMin,registerDateMax,serialNumber,guaranteeId,endGuaranteeMin,endGuaranteeMax,guaranteeMainMesure,guaranteeMainMesure2,eqptType,safetyId,supervisorId,costCenterId,criticality,electricType,electricClass,ECClass,logVersion,chassisNumber,licenceNumber,life,increaseRate,availGroupId,replacementDateMin,replacementDateMax,locationBoxLinkId,mainBoxLinkId,materialLinkId,familyId,siteId,mainMeasurePointId,mainMeasurePoint2Id,budgAccId,readOnly,server_known) values (" +
                DBUtils.quote(materialFilter.id) + "," + materialFilter.version + "," + DBUtils.oneOrMultipleToString(materialFilter.code) + "," + DBUtils.oneOrMultipleToString(materialFilter.description) + ","
                + DBUtils.oneOrMultipleToString(materialFilter.latitude) + "," + DBUtils.oneOrMultipleToString(materialFilter.longitude) + "," + DBUtils.oneOrMultipleToString(materialFilter.typeName) + ","
                + DBUtils.oneOrMultipleToString(materialFilter.idTouch) + "," + DBUtils.oneOrMultipleToString(materialFilter.status) + "," + DBUtils.oneOrMultipleToString(materialFilter.statusDesc) + ","
                +DBUtils.oneOrMultipleToString(materialFilter.structure) + ","
                + DBUtils.oneOrMultipleToString(materialFilter.xtraTxt01) + "," + DBUtils.oneOrMultipleToString(materialFilter.xtraTxt02) + "," + DBUtils.oneOrMultipleToString(materialFilter.xtraTxt03) + "," + DBUtils.oneOrMultipleToString(materialFilter.xtraTxt04) + ","
                + DBUtils.oneOrMultipleToString(materialFilter.xtraTxt05) + "," + DBUtils.oneOrMultipleToString(materialFilter.xtraTxt06) + "," + DBUtils.oneOrMultipleToString(materialFilter.xtraTxt07) + ","
                + DBUtils.oneOrMultipleToString(materialFilter.xtraTxt08) + ","+ DBUtils.oneOrMultipleToString(materialFilter.xtraTxt09) + ","+  DBUtils.oneOrMultipleToString(materialFilter.xtraTxt10) + ","
                + DBUtils.oneOrMultipleToString(materialFilter.xtraDate01Min) + ","+ DBUtils.oneOrMultipleToString(materialFilter.xtraDate01Max) + ","+ DBUtils.oneOrMultipleToString(materialFilter.xtraDate02Min) + "," +
                DBUtils.oneOrMultipleToString(materialFilter.xtraDate02Max) + "," + DBUtils.oneOrMultipleToString(materialFilter.xtraDate03Min) + "," + DBUtils.oneOrMultipleToString(materialFilter.xtraDate03Max) + "," +
                DBUtils.oneOrMultipleToString(materialFilter.xtraNum01) + "," +DBUtils.oneOrMultipleToString(materialFilter.xtraNum02) + "," +DBUtils.oneOrMultipleToString(materialFilter.xtraNum03) + "," +
                DBUtils.bool(materialFilter.xtraBool01) + "," + DBUtils.bool(materialFilter.xtraBool02) + "," + DBUtils.bool(materialFilter.xtraBool03) + "," + DBUtils.oneOrMultipleToString(materialFilter.comment) + ","
                +DBUtils.oneOrMultipleToString(materialFilter.item)+ "," + DBUtils.oneOrMultipleToString(materialFilter.supplier)+ "," + DBUtils.oneOrMultipleToString(materialFilter.manufacturer)+ "," +
                DBUtils.oneOrMultipleToString(materialFilter.support)+ "," + DBUtils.oneOrMultipleToString(materialFilter.brand)+ "," + DBUtils.oneOrMultipleToString(materialFilter.customer)+ "," +
                DBUtils.bool(materialFilter.reparable)+ "," + DBUtils.bool(materialFilter.referMaterial) + "," + DBUtils.oneOrMultipleToString(materialFilter.depreciation)+ "," +
                DBUtils.oneOrMultipleToString(materialFilter.depreciationBeginMin)+ "," + DBUtils.oneOrMultipleToString(materialFilter.depreciationBeginMax)+ "," + DBUtils.oneOrMultipleToString(materialFilter.depreciationDuration) + ","  +
                DBUtils.oneOrMultipleToString(materialFilter.residValueDateMin)+ "," + DBUtils.oneOrMultipleToString(materialFilter.residValueDateMax)+ "," + DBUtils.oneOrMultipleToString(materialFilter.orderRef)+ "," +
                DBUtils.oneOrMultipleToString(materialFilter.orderRefRenewal)+ "," + DBUtils.oneOrMultipleToString(materialFilter.purchaseDateMin)+ "," + DBUtils.oneOrMultipleToString(materialFilter.purchaseDateMax)+ "," +
                DBUtils.oneOrMultipleToString(materialFilter.lastInventoryMin)+ "," + DBUtils.oneOrMultipleToString(materialFilter.lastInventoryMax)+ "," + DBUtils.oneOrMultipleToString(materialFilter.replacementPr)+ "," +
                DBUtils.oneOrMultipleToString(materialFilter.purchasePr)+ "," + DBUtils.oneOrMultipleToString(materialFilter.residualPr)+ "," + DBUtils.oneOrMultipleToString(materialFilter.computeResidualPr)+ "," +
                DBUtils.oneOrMultipleToString(materialFilter.putInServiceDateMin)+ "," + DBUtils.oneOrMultipleToString(materialFilter.putInServiceDateMax)+ "," + DBUtils.oneOrMultipleToString(materialFilter.registerDateMin)+ "," +
                DBUtils.oneOrMultipleToString(materialFilter.registerDateMax)+ "," + DBUtils.oneOrMultipleToString(materialFilter.serialNumber)+ "," + DBUtils.oneOrMultipleToString(materialFilter.guarantee)+ "," +
                DBUtils.oneOrMultipleToString(materialFilter.endGuaranteeMin)+ "," + DBUtils.oneOrMultipleToString(materialFilter.endGuaranteeMax)+ "," + DBUtils.oneOrMultipleToString(materialFilter.guaranteeMainMeasure)+ "," +
                DBUtils.oneOrMultipleToString(materialFilter.guaranteeMainMeasure2)+ "," + DBUtils.oneOrMultipleToString(materialFilter.eqptType)+ "," + DBUtils.oneOrMultipleToString(materialFilter.safety)+ "," +
                DBUtils.oneOrMultipleToString(materialFilter.supervisor)+ "," + DBUtils.oneOrMultipleToString(materialFilter.costCenter)+ "," + DBUtils.oneOrMultipleToString(materialFilter.criticality)+ "," +
                DBUtils.oneOrMultipleToString(materialFilter.electricType)+ "," + DBUtils.oneOrMultipleToString(materialFilter.electricClass)+ "," + DBUtils.oneOrMultipleToString(materialFilter.ECClass)+ "," +
                DBUtils.oneOrMultipleToString(materialFilter.logVersion)+ "," + DBUtils.oneOrMultipleToString(materialFilter.chassisNumber)+ "," + DBUtils.oneOrMultipleToString(materialFilter.licenceNumber)+ "," +
                DBUtils.oneOrMultipleToString(materialFilter.life)+ "," + DBUtils.oneOrMultipleToString(materialFilter.increaseRate)+ "," + DBUtils.oneOrMultipleToString(materialFilter.availGroup)+ "," +
                DBUtils.oneOrMultipleToString(materialFilter.replacementDateMin)+ "," + DBUtils.oneOrMultipleToString(materialFilter.replacementDateMax)+ "," + DBUtils.oneOrMultipleToString(materialFilter.locationBoxLink)+ "," +
                DBUtils.oneOrMultipleToString(materialFilter.mainBoxLink)+ "," + DBUtils.oneOrMultipleToString(materialFilter.materialLink)+ "," + DBUtils.oneOrMultipleToString(materialFilter.familyLink)+ "," +
                DBUtils.oneOrMultipleToString(materialFilter.site)+ "," + DBUtils.oneOrMultipleToString(materialFilter.mainMeasurePoint)+ "," + DBUtils.oneOrMultipleToString(materialFilter.mainMeasurePoint2)+ "," +
                DBUtils.oneOrMultipleToString(materialFilter.budgAcc)+ "," + DBUtils.bool(materialFilter.readOnly) + "," + DBUtils.bool(materialFilter.serverKnown) + ");";
        // execSQL runs the one statement and returns nothing. Any SQL error surfaces as an
        // exception, and the idTouch below is not returned in that case.
        db.execSQL(str);

        // The returned idTouch is the one reused from the stored row or the freshly generated one.
        // In both cases it matches what was written to id_touch.
        return  materialFilter.idTouch;


    }

}

/*
 * Holds one value per material attribute as plain public fields, with no logic and no JSON methods
 * of its own, so any serialization comes from CARLDTO. Most fields are typed Object and so accept
 * a string, a number, another object or null alike. Time-like attributes appear as Min and Max
 * pairs, while prices, rates and the numbered extra slots carry a single value.
 */
package com.zallevia.touch.dto;

public class MaterialFilterDTO extends CARLDTO {
	
	public Object item;
	public Object familyLink;
	public Object structure;
	public Object costCenter;
	public Object mainBoxLink;
	public Object locationBoxLink;
	public Object typeName;
	public Object manufacturer;
	public Object guarantee;
	public Object orderRef;
	public Object supplier;
	public Object eqptType;
	public Object serialNumber;
	public Object code;
	public Object status;
	public Object statusDesc;
	public Object support;
	public Object description;
	public Object brand;
	public Object budgAcc;
	public Object mainMeasurePoint;
	public Object mainMeasurePoint2;
	public Object availGroup;
	public Object safety;
	/**
	 * The Boolean fields here and below are boxed, so each can be null as well as true or false,
	 * unlike a primitive boolean.
	 */
	public Boolean reparable;
	public Object supervisor;
	public Boolean readOnly;
	public Object comment;

	public Object logVersion;
	public Object chassisNumber;
	public Object licenceNumber;

	/**
	 * Pairs such as depreciationBeginMin and depreciationBeginMax are two separate fields; nothing
	 * here ties them together or checks that Min is below Max.
	 */
	public Object depreciationBeginMin;
	public Object depreciationBeginMax;
	public Object putInServiceDateMin;
	public Object putInServiceDateMax;
	public Object replacementDateMin;
	public Object replacementDateMax;
	public Object endGuaranteeMin;
	public Object endGuaranteeMax;
	public Object residValueDateMin;
	public Object residValueDateMax;
	public Object residualPr;
	public Object purchasePr;
	public Object replacementPr;
	public Object registerDateMin;
	public Object registerDateMax;
	public Object depreciation;
	public Object depreciationDuration;
	public Object purchaseDateMin;
	public Object purchaseDateMax;

	public Object increaseRate;
	public Object guaranteeMainMeasure;
	public Object guaranteeMainMeasure2;
	public Object computeResidualPr;
	public Object life;
	public Object criticality;
	public Object electricType;
	/**
	 * Numbered extra slots: ten text, three date Min/Max pairs, three numeric and three Boolean,
	 * all typed Object except the Boolean ones.
	 */
	public Object xtraTxt01;
	public Object xtraTxt02;
	public Object xtraTxt03;
	public Object xtraTxt04;
	public Object xtraTxt05;
	public Object xtraTxt06;
	public Object xtraTxt07;
	public Object xtraTxt08;
	public Object xtraTxt09;
	public Object xtraTxt10;
	public Object xtraDate01Min;
	public Object xtraDate01Max;
	public Object xtraDate02Min;
	public Object xtraDate02Max;
	public Object xtraDate03Min;
	public Object xtraDate03Max;
	public Object orderRefRenewal;
	public Object xtraNum01;
	public Object xtraNum02;
	public Object xtraNum03;
	public Boolean xtraBool01;
	public Boolean xtraBool02;
	public Boolean xtraBool03;
	public Object customer;
	public Object longitude;
	public Object latitude;
	public Object materialLink;
	public Object electricClass;
	public Object ECClass;
	public Object lastInventoryMin;
	public Object lastInventoryMax;
	public Object site;
	public Boolean referMaterial;

	public MaterialFilterDTO() {
		super();
	}
}

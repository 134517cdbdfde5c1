/*
 * Holds one work task as public fields and converts it to and from an org.json JSONObject, using
 * each field's own name as its key. toJSONObject starts from the base class's object and adds
 * every field. Nested DTOs go through JSONUtils.toJSONObject and lists through
 * JSONUtils.toJSONArray. fromJSONObject first lets the base class read its keys, then assigns
 * every field from the same keys and returns this. Alongside the fields sit string state and
 * origin constants, matching integer level constants, and ALL_STATES, a set of four of the six
 * states.
 */
package com.zallevia.touch.dto;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is public and mutable with no setters or checks. Each reference-typed field starts
 * null until a caller assigns it or fromJSONObject fills it. A field added here must be written in
 * toJSONObject and read in fromJSONObject under the same key, or it will not survive a trip
 * through JSON.
 */
public class TaskDTO extends CARLDTO {
	/**
	 * State names as plain strings. This class only copies status to and from JSON, so nothing
	 * here checks that status holds one of these values.
	 */
	public static final String STATE_UNASSIGNED = "unassigned";
	public static final String STATE_STARTED = "started";
	public static final String STATE_PAUSED = "paused";
	public static final String STATE_ASSIGNED = "assigned";
	public static final String STATE_COMPLETED = "completed";

	/**
	 * Refused is declared apart from the other states and, like completed, is not a member of
	 * ALL_STATES.
	 */
	public static final String STATE_REFUSED = "refused";

	/**
	 * Integer levels paired with the states by name: unassigned 0, assigned 1, started 2, paused
	 * 3, completed 4. The numbering follows this order, not the order of the strings above, where
	 * started and paused are declared before assigned.
	 */
	public static final int LEVEL_STATE_UNASSIGNED = 0;
	public static final int LEVEL_STATE_ASSIGNED = 1;
	public static final int LEVEL_STATE_STARTED = 2;
	public static final int LEVEL_STATE_PAUSED = 3;
	public static final int LEVEL_STATE_COMPLETED = 4;

	/**
	 * Refused takes the highest level, 5, one above completed.
	 */
	public static final int LEVEL_STATE_REFUSED = 5;

	/**
	 * Contains only unassigned, assigned, started and paused, so contains(STATE_COMPLETED) and
	 * contains(STATE_REFUSED) both return false. Being a HashSet, it gives constant-time lookups
	 * but no fixed iteration order.
	 */
	public static final Set<String> ALL_STATES = new HashSet<String>(Arrays.asList(STATE_UNASSIGNED, STATE_ASSIGNED, STATE_STARTED, STATE_PAUSED));

	/**
	 * ORIGIN_WO is the string "supervisor" and ORIGIN_MR is "customer". Their levels below are 0
	 * and 1 respectively.
	 */
	public static final String ORIGIN_WO = "supervisor";
	public static final String ORIGIN_MR = "customer";

	public static final int LEVEL_ORIGIN_WO = 0;
	public static final int LEVEL_ORIGIN_MR = 1;

	/**
	 * Scalar fields use boxed types (String, Long, Double, Boolean), so each can be null.
	 * org.json's put removes a key whose value is null, so unset scalars are simply absent from
	 * toJSONObject's output rather than written as JSON null.
	 */
	public String description;
	public String status;
	public LocationBoxDTO locationBox;
	public MaterialDTO material;
	public EquipmentDTO mainBox;
	public ItemDTO item;
	public EquipmentDTO family;
	public MaterialDTO referMaterial;
	public String workPriority;
	public String origin;
	/**
	 * Date and time fields are Longs, written as JSON numbers and read back with
	 * JSONUtils.getLong. Nothing in this class converts, compares or checks them, so they carry
	 * whatever unit the sender used.
	 */
	public Long creationDate;
	public Long expEnd;
	public Long startDate;
	public Long issueDate;
	public Long returnDate;
	public Long completionDate;
	public Long eventDate;
	/**
	 * Durations, delay, coordinates and similar measures are Doubles read with
	 * JSONUtils.getDouble. No range check is applied here, so a latitude outside plus or minus 90
	 * passes through unchanged.
	 */
	public Double totalTime;
	public Double expectedTime;
	public Double maintStopTime;
	public Double delay;
	public Double latitude;
	public Double longitude;
	public Boolean eqptBroken;
	public Boolean eqptStop;
	public Boolean exceptView;
	public ActorDTO createdBy;
	public ActorDTO supervisor;
	public ActorDTO assignedTo;
	public ExternalEntityDTO actionType;
	public ExternalEntityDTO symptom;
	public ExternalEntityDTO failureCause;
	public ExternalEntityDTO cure;
	public ExternalEntityDTO vendor;
	public ExternalEntityDTO guarantee;
	public String providerSite;
	public String providerVersion;
	public String providerWorkId;
	public ExternalEntityDTO contractPeriod;
	public ExternalEntityDTO site;
	public ExternalEntityDTO customer;
	/**
	 * JSON keys keep the fields' capitals exactly, so incoming data must spell them "WOEstimate",
	 * "WOFromEstimate" and "WOResult" to be picked up by fromJSONObject.
	 */
	public ExternalEntityDTO WOEstimate;
	public ExternalEntityDTO provider;
	public Boolean workRecept;
	public String workType;
	public Boolean outOfGuarantee;
	public Boolean availability;
	public Long reportDate;
	public String technicalDomain;
	public Boolean workInvoice;
	public Boolean WOFromEstimate;
	public String WOResult;
	public String comment;
	public String code;
	public String commentMR;
	public String continuation;
	public String consequence;
	public String weatherConditions;
	public String serviceNumber;
	public String lineNumber;
	public Long taskBegin;
	public Long taskEnd;

	/**
	 * Three booleans, three dates, three numbers and ten texts, each serialized under its own name
	 * with the same getter type as the other fields of that Java type.
	 */
	public Boolean xtraBool01;
	public Boolean xtraBool02;
	public Boolean xtraBool03;
	public Long xtraDate01;
	public Long xtraDate02;
	public Long xtraDate03;
	public Double xtraNum01;
	public Double xtraNum02;
	public Double xtraNum03;
	public String xtraTxt01;
	public String xtraTxt02;
	public String xtraTxt03;
	public String xtraTxt04;
	public String xtraTxt05;
	public String xtraTxt06;
	public String xtraTxt07;
	public String xtraTxt08;
	public String xtraTxt09;
	public String xtraTxt10;

	/**
	 * Because of the wildcard, elements can be read as the bound type, but nothing except null can
	 * be added through these references. A caller therefore builds a concrete list and assigns it
	 * whole. fromJSONObject replaces each list with the result of JSONUtils.getArray.
	 */
	public List<? extends DocumentDTO> documents;
	public List<? extends TaskProcessDTO> processes;
	public List<? extends ConsumptionDTO> consumptions;
	public List<? extends OccupationDTO> occupations;

	/**
	 * The signature travels as a plain string, and no encoding or decoding of it happens in this
	 * class.
	 */
	public String signatory;
	public Long signatureDate;
	public String email;
	public String signature;
	public String commentSign;
	public String askedByPhone;
	public Double amount;
	public String askedBy;

	public Boolean unClose;
	public CostCenterDTO costCenter;

	/**
	 * Leaves every field at its default, so an instance is populated either by assigning fields
	 * directly or by calling fromJSONObject.
	 */
	public TaskDTO() {
		super();
	}

	/**
	 * Builds on the object returned by the base class. Its keys are kept unless a key of the same
	 * name is put here, in which case the later put replaces it. Nested DTOs pass through
	 * JSONUtils.toJSONObject, lists through JSONUtils.toJSONArray, and scalars are put as they
	 * stand. A Long or Double value selects put(String, Object), so a null one drops the key.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject result = super.toJSONObject();
		result.put("description", this.description);
		result.put("status", this.status);
		result.put("locationBox", JSONUtils.toJSONObject(this.locationBox));
		result.put("material", JSONUtils.toJSONObject(this.material));
		result.put("mainBox", JSONUtils.toJSONObject(this.mainBox));
		result.put("item", JSONUtils.toJSONObject(this.item));
		result.put("family", JSONUtils.toJSONObject(this.family));
		result.put("referMaterial", JSONUtils.toJSONObject(this.referMaterial));
		result.put("workPriority", this.workPriority);

		result.put("origin", this.origin);
		result.put("creationDate", this.creationDate);

		result.put("expEnd", this.expEnd);

		result.put("startDate", this.startDate);
		result.put("issueDate", this.issueDate);
		result.put("returnDate", this.returnDate);
		result.put("eventDate", this.eventDate);

		result.put("totalTime", this.totalTime);
		result.put("completionDate", this.completionDate);
		result.put("maintStopTime", this.maintStopTime);
		result.put("delay", this.delay);
		result.put("latitude", this.latitude);
		result.put("longitude", this.longitude);
		result.put("expectedTime", this.expectedTime);
		result.put("eqptBroken", this.eqptBroken);
		result.put("eqptStop", this.eqptStop);
		result.put("exceptView", this.exceptView);
		result.put("createdBy", JSONUtils.toJSONObject(this.createdBy));
		result.put("supervisor", JSONUtils.toJSONObject(this.supervisor));
		result.put("assignedTo", JSONUtils.toJSONObject(this.assignedTo));
		result.put("actionType", JSONUtils.toJSONObject(this.actionType));
		result.put("symptom", JSONUtils.toJSONObject(this.symptom));
		result.put("failureCause", JSONUtils.toJSONObject(this.failureCause));
		result.put("vendor", JSONUtils.toJSONObject(this.vendor));
		result.put("guarantee", JSONUtils.toJSONObject(this.guarantee));
		result.put("cure", JSONUtils.toJSONObject(this.cure));
		result.put("costCenter", JSONUtils.toJSONObject(this.costCenter));
		result.put("contractPeriod", JSONUtils.toJSONObject(this.contractPeriod));
		result.put("site", JSONUtils.toJSONObject(this.site));

		result.put("workRecept", this.workRecept);
		result.put("workType", this.workType);
		result.put("outOfGuarantee", this.outOfGuarantee);
		result.put("availability", this.availability);
		result.put("taskBegin", this.taskBegin);
		result.put("taskEnd", this.taskEnd);

		result.put("comment", this.comment);
		result.put("code", this.code);
		result.put("commentMR", this.commentMR);

		result.put("customer", JSONUtils.toJSONObject(this.customer));
		result.put("WOEstimate", JSONUtils.toJSONObject(this.WOEstimate));
		result.put("provider", JSONUtils.toJSONObject(this.provider));

		result.put("providerSite", this.providerSite);
		result.put("providerVersion", this.providerVersion);
		result.put("providerWorkId", this.providerWorkId);
		result.put("reportDate", this.reportDate);
		result.put("workInvoice", this.workInvoice);
		result.put("WOFromEstimate", this.WOFromEstimate);
		result.put("technicalDomain", this.technicalDomain);
		result.put("WOResult", this.WOResult);

		result.put("continuation", this.continuation);
		result.put("consequence", this.consequence);
		result.put("weatherConditions", this.weatherConditions);
		result.put("serviceNumber", this.serviceNumber);
		result.put("lineNumber", this.lineNumber);

		result.put("xtraTxt01", this.xtraTxt01);
		result.put("xtraTxt02", this.xtraTxt02);
		result.put("xtraTxt03", this.xtraTxt03);
		result.put("xtraTxt04", this.xtraTxt04);
		result.put("xtraTxt05", this.xtraTxt05);
		result.put("xtraTxt06", this.xtraTxt06);
		result.put("xtraTxt07", this.xtraTxt07);
		result.put("xtraTxt08", this.xtraTxt08);
		result.put("xtraTxt09", this.xtraTxt09);
		result.put("xtraTxt10", this.xtraTxt10);

		result.put("xtraNum01", this.xtraNum01);
		result.put("xtraNum02", this.xtraNum02);
		result.put("xtraNum03", this.xtraNum03);

		result.put("xtraBool01", this.xtraBool01);
		result.put("xtraBool02", this.xtraBool02);
		result.put("xtraBool03", this.xtraBool03);

		result.put("xtraDate01", this.xtraDate01);
		result.put("xtraDate02", this.xtraDate02);
		result.put("xtraDate03", this.xtraDate03);

		// Lists become JSON arrays. Unlike getArray in fromJSONObject, no element class is passed,
		// because each element already carries its own type.
		result.put("documents", JSONUtils.toJSONArray(this.documents));
		result.put("processes", JSONUtils.toJSONArray(this.processes));

		result.put("consumptions", JSONUtils.toJSONArray(this.consumptions));
		result.put("occupations", JSONUtils.toJSONArray(this.occupations));

		result.put("signatory", this.signatory);
		result.put("signatureDate", this.signatureDate);
		result.put("email", this.email);
		result.put("signature", this.signature);
		result.put("commentSign", this.commentSign);

		result.put("askedByPhone", this.askedByPhone);
		result.put("amount", this.amount);
		result.put("askedBy", this.askedBy);

		result.put("unClose", this.unClose);

		return result;
	}

	/**
	 * Fills this instance in place and returns it, so new TaskDTO().fromJSONObject(json) yields a
	 * populated object. The base class reads its keys first. Then every field is replaced by what
	 * JSONUtils returns for its key, so values set before the call do not survive, even when a key
	 * is absent.
	 */
	public TaskDTO fromJSONObject(JSONObject data) throws JSONException {
		super.fromJSONObject(data);
		this.description = JSONUtils.getString(data, "description");
		this.status = JSONUtils.getString(data, "status");
		// Each nested object is built as the class passed to getObject, and these pairings must
		// stay in step with the declared field types. For example, family and mainBox are
		// EquipmentDTO, while material and referMaterial are MaterialDTO.
		this.family = JSONUtils.getObject(data, "family", EquipmentDTO.class);
		this.locationBox = JSONUtils.getObject(data, "locationBox", LocationBoxDTO.class);
		this.mainBox = JSONUtils.getObject(data, "mainBox", EquipmentDTO.class);
		this.material = JSONUtils.getObject(data, "material", MaterialDTO.class);
		this.item = JSONUtils.getObject(data, "item", ItemDTO.class);
		this.referMaterial = JSONUtils.getObject(data, "referMaterial", MaterialDTO.class);
		this.workPriority = JSONUtils.getString(data, "workPriority");

		this.origin = JSONUtils.getString(data, "origin");
		this.creationDate = JSONUtils.getLong(data, "creationDate");

		this.startDate = JSONUtils.getLong(data, "startDate");
		this.expEnd = JSONUtils.getLong(data, "expEnd");
		this.completionDate = JSONUtils.getLong(data, "completionDate");
		this.issueDate = JSONUtils.getLong(data, "issueDate");
		this.returnDate = JSONUtils.getLong(data, "returnDate");
		this.eventDate = JSONUtils.getLong(data, "eventDate");

		this.totalTime = JSONUtils.getDouble(data, "totalTime");
		this.expectedTime = JSONUtils.getDouble(data, "expectedTime");
		this.maintStopTime = JSONUtils.getDouble(data, "maintStopTime");
		this.delay = JSONUtils.getDouble(data, "delay");
		this.latitude = JSONUtils.getDouble(data, "latitude");
		this.longitude = JSONUtils.getDouble(data, "longitude");

		this.eqptBroken = JSONUtils.getBoolean(data, "eqptBroken");
		this.eqptStop = JSONUtils.getBoolean(data, "eqptStop");
		this.exceptView = JSONUtils.getBoolean(data, "exceptView");

		this.createdBy = JSONUtils.getObject(data, "createdBy", ActorDTO.class);
		this.supervisor = JSONUtils.getObject(data, "supervisor", ActorDTO.class);
		this.assignedTo = JSONUtils.getObject(data, "assignedTo", ActorDTO.class);
		this.actionType = JSONUtils.getObject(data, "actionType", ExternalEntityDTO.class);
		this.symptom = JSONUtils.getObject(data, "symptom", ExternalEntityDTO.class);
		this.failureCause = JSONUtils.getObject(data, "failureCause", ExternalEntityDTO.class);
		this.cure = JSONUtils.getObject(data, "cure", ExternalEntityDTO.class);
		this.vendor = JSONUtils.getObject(data, "vendor", ExternalEntityDTO.class);
		this.guarantee = JSONUtils.getObject(data, "guarantee", ExternalEntityDTO.class);
		this.contractPeriod = JSONUtils.getObject(data, "contractPeriod", ExternalEntityDTO.class);
		// costCenter is the only nested entity in this group read as CostCenterDTO. Its neighbours
		// are ExternalEntityDTO.
		this.costCenter = JSONUtils.getObject(data, "costCenter", CostCenterDTO.class);
		this.site = JSONUtils.getObject(data, "site", ExternalEntityDTO.class);

		this.customer = JSONUtils.getObject(data, "customer", ExternalEntityDTO.class);
		this.WOEstimate = JSONUtils.getObject(data, "WOEstimate", ExternalEntityDTO.class);
		this.provider = JSONUtils.getObject(data, "provider", ExternalEntityDTO.class);
		this.workRecept = JSONUtils.getBoolean(data, "workRecept");
		this.workType = JSONUtils.getString(data, "workType");
		this.outOfGuarantee = JSONUtils.getBoolean(data, "outOfGuarantee");
		this.availability = JSONUtils.getBoolean(data, "availability");

		this.providerSite = JSONUtils.getString(data, "providerSite");
		this.providerVersion = JSONUtils.getString(data, "providerVersion");
		this.providerWorkId = JSONUtils.getString(data, "providerWorkId");
		this.reportDate = JSONUtils.getLong(data, "reportDate");
		this.technicalDomain = JSONUtils.getString(data, "technicalDomain");
		this.workInvoice = JSONUtils.getBoolean(data, "workInvoice");
		this.WOFromEstimate = JSONUtils.getBoolean(data, "WOFromEstimate");
		this.WOResult = JSONUtils.getString(data, "WOResult");

		this.continuation = JSONUtils.getString(data, "continuation");
		this.consequence = JSONUtils.getString(data, "consequence");
		this.weatherConditions = JSONUtils.getString(data, "weatherConditions");
		this.serviceNumber = JSONUtils.getString(data, "serviceNumber");
		this.lineNumber = JSONUtils.getString(data, "lineNumber");
		this.taskBegin = JSONUtils.getLong(data, "taskBegin");
		this.taskEnd = JSONUtils.getLong(data, "taskEnd");

		this.comment = JSONUtils.getString(data, "comment");
		this.code = JSONUtils.getString(data, "code");
		this.commentMR = JSONUtils.getString(data, "commentMR");

		this.xtraTxt01 = JSONUtils.getString(data, "xtraTxt01");
		this.xtraTxt02 = JSONUtils.getString(data, "xtraTxt02");
		this.xtraTxt03 = JSONUtils.getString(data, "xtraTxt03");
		this.xtraTxt04 = JSONUtils.getString(data, "xtraTxt04");
		this.xtraTxt05 = JSONUtils.getString(data, "xtraTxt05");
		this.xtraTxt06 = JSONUtils.getString(data, "xtraTxt06");
		this.xtraTxt07 = JSONUtils.getString(data, "xtraTxt07");
		this.xtraTxt08 = JSONUtils.getString(data, "xtraTxt08");
		this.xtraTxt09 = JSONUtils.getString(data, "xtraTxt09");
		this.xtraTxt10 = JSONUtils.getString(data, "xtraTxt10");

		this.xtraNum01 = JSONUtils.getDouble(data, "xtraNum01");
		this.xtraNum02 = JSONUtils.getDouble(data, "xtraNum02");
		this.xtraNum03 = JSONUtils.getDouble(data, "xtraNum03");

		this.xtraBool01 = JSONUtils.getBoolean(data, "xtraBool01");
		this.xtraBool02 = JSONUtils.getBoolean(data, "xtraBool02");
		this.xtraBool03 = JSONUtils.getBoolean(data, "xtraBool03");

		this.xtraDate01 = JSONUtils.getLong(data, "xtraDate01");
		this.xtraDate02 = JSONUtils.getLong(data, "xtraDate02");
		this.xtraDate03 = JSONUtils.getLong(data, "xtraDate03");

		// Each array is rebuilt with the element class given here, which matches the bound of the
		// list's declared wildcard type.
		this.documents = JSONUtils.getArray(data, "documents", DocumentDTO.class);
		this.processes = JSONUtils.getArray(data, "processes", TaskProcessDTO.class);
		this.consumptions = JSONUtils.getArray(data, "consumptions", ConsumptionDTO.class);
		this.occupations = JSONUtils.getArray(data, "occupations", OccupationDTO.class);

		this.signatory = JSONUtils.getString(data, "signatory");
		this.signatureDate = JSONUtils.getLong(data, "signatureDate");
		this.email = JSONUtils.getString(data, "email");
		this.signature = JSONUtils.getString(data, "signature");
		this.commentSign = JSONUtils.getString(data, "commentSign");

		this.askedByPhone = JSONUtils.getString(data, "askedByPhone");
		this.amount = JSONUtils.getDouble(data, "amount");
		this.askedBy = JSONUtils.getString(data, "askedBy");

		this.unClose = JSONUtils.getBoolean(data, "unClose");

		// Returning this allows chaining, and the declared TaskDTO return type spares callers a
		// cast.
		return this;
	}
}

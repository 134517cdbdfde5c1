-- Seed of the stand-in server's database (see java/standin/server/StandInServer.java): plain
-- INSERTs into the app's own schema, which DataBaseHelper creates first. Ids are readable codes;
-- id_touch equals id. Dates are epoch milliseconds relative to the start of the server. type_name
-- is the row's kind ('item', 'material', 'locationBox', 'box', 'family'), which the app's queries filter on.
-- Each statement ends with a semicolon at the end of a line.

-- Sites and the other external entities, each under its field's sub-type name.
INSERT INTO externalEntity (id_touch, id, version, code, entity_type, description) VALUES
('SITE1', 'SITE1', 1, 'PLANT', 'site', 'Main plant'),
('SITE2', 'SITE2', 1, 'NORTH', 'site', 'North depot'),
('AT-CUR', 'AT-CUR', 1, 'CUR', 'actionType', 'Corrective'),
('AT-PRE', 'AT-PRE', 1, 'PRE', 'actionType', 'Preventive'),
('SY-LEAK', 'SY-LEAK', 1, 'LEAK', 'symptom', 'Leak'),
('SY-NOISE', 'SY-NOISE', 1, 'NOISE', 'symptom', 'Abnormal noise'),
('FC-WEAR', 'FC-WEAR', 1, 'WEAR', 'failureCause', 'Wear'),
('FC-MISUSE', 'FC-MISUSE', 1, 'MISUSE', 'failureCause', 'Misuse'),
('CU-REPL', 'CU-REPL', 1, 'REPL', 'cure', 'Part replaced'),
('CU-ADJ', 'CU-ADJ', 1, 'ADJ', 'cure', 'Adjusted'),
('CUS-ACME', 'CUS-ACME', 1, 'ACME', 'customer', 'Acme Ltd'),
('VEN-PUMPCO', 'VEN-PUMPCO', 1, 'PUMPCO', 'vendor', 'PumpCo'),
('SUP-PARTS', 'SUP-PARTS', 1, 'PARTS', 'supplier', 'Parts and Co'),
('BR-X', 'BR-X', 1, 'BRANDX', 'brand', 'Brand X'),
('GU-2Y', 'GU-2Y', 1, 'G2Y', 'guarantee', 'Two years'),
('SAF-HIGH', 'SAF-HIGH', 1, 'HIGH', 'safety', 'High risk');

-- More symptoms than one page of a server search holds (20 rows), for paging.
INSERT INTO externalEntity (id_touch, id, version, code, entity_type, description) VALUES
('SY-V01', 'SY-V01', 1, 'VIB01', 'symptom', 'Vibration 01'),
('SY-V02', 'SY-V02', 1, 'VIB02', 'symptom', 'Vibration 02'),
('SY-V03', 'SY-V03', 1, 'VIB03', 'symptom', 'Vibration 03'),
('SY-V04', 'SY-V04', 1, 'VIB04', 'symptom', 'Vibration 04'),
('SY-V05', 'SY-V05', 1, 'VIB05', 'symptom', 'Vibration 05'),
('SY-V06', 'SY-V06', 1, 'VIB06', 'symptom', 'Vibration 06'),
('SY-V07', 'SY-V07', 1, 'VIB07', 'symptom', 'Vibration 07'),
('SY-V08', 'SY-V08', 1, 'VIB08', 'symptom', 'Vibration 08'),
('SY-V09', 'SY-V09', 1, 'VIB09', 'symptom', 'Vibration 09'),
('SY-V10', 'SY-V10', 1, 'VIB10', 'symptom', 'Vibration 10'),
('SY-V11', 'SY-V11', 1, 'VIB11', 'symptom', 'Vibration 11'),
('SY-V12', 'SY-V12', 1, 'VIB12', 'symptom', 'Vibration 12'),
('SY-V13', 'SY-V13', 1, 'VIB13', 'symptom', 'Vibration 13'),
('SY-V14', 'SY-V14', 1, 'VIB14', 'symptom', 'Vibration 14'),
('SY-V15', 'SY-V15', 1, 'VIB15', 'symptom', 'Vibration 15'),
('SY-V16', 'SY-V16', 1, 'VIB16', 'symptom', 'Vibration 16'),
('SY-V17', 'SY-V17', 1, 'VIB17', 'symptom', 'Vibration 17'),
('SY-V18', 'SY-V18', 1, 'VIB18', 'symptom', 'Vibration 18'),
('SY-V19', 'SY-V19', 1, 'VIB19', 'symptom', 'Vibration 19'),
('SY-V20', 'SY-V20', 1, 'VIB20', 'symptom', 'Vibration 20'),
('SY-V21', 'SY-V21', 1, 'VIB21', 'symptom', 'Vibration 21'),
('SY-V22', 'SY-V22', 1, 'VIB22', 'symptom', 'Vibration 22');

-- Users' actors (server-data.json names them) and two other actors.
INSERT INTO actor (id_touch, id, version, full_name, email, code, phone_number) VALUES
('ACT1', 'ACT1', 1, 'Tom Tech', 'tom.tech@example.com', 'TECH1', '+33100000001'),
('ACT2', 'ACT2', 1, 'Tina Tech', 'tina.tech@example.com', 'TECH2', '+33100000002'),
('ACT3', 'ACT3', 1, 'Sam Supervisor', 'sam.supervisor@example.com', 'SUP1', '+33100000003'),
('ACT4', 'ACT4', 1, 'Carl Customer', 'carl@acme.example.com', 'CUST1', '+33100000004');

INSERT INTO technician (id, version, description, code, actor_id) VALUES
('TEC1', 1, 'Tom Tech', 'TECH1', 'ACT1'),
('TEC2', 1, 'Tina Tech', 'TECH2', 'ACT2');

INSERT INTO hourType (id, version, description, code) VALUES
('HT-N', 1, 'Normal hours', 'NORMAL'),
('HT-O', 1, 'Overtime', 'OVER'),
('HT-T', 1, 'Travel', 'TRAVEL');

INSERT INTO techHourType (id, version, default_HourType, hourType_id, technician_id) VALUES
('THT1', 1, 1, 'HT-N', 'TEC1'),
('THT2', 1, 0, 'HT-O', 'TEC1'),
('THT3', 1, 0, 'HT-N', 'TEC2'),
('THT4', 1, 0, 'HT-T', 'TEC2');

INSERT INTO costCenter (id, version, description, code) VALUES
('CC-100', 1, 'Maintenance', 'MAINT'),
('CC-200', 1, 'Production', 'PROD');

INSERT INTO movementType (id, version, description, category, code, defaultMovement, costCenter_id) VALUES
('MT-ENTRY', 1, 'Stock entry', 'ENTRY', 'ENT', 1, NULL),
('MT-RETURN', 1, 'Return from task', 'ENTRY', 'RET', 0, 'CC-100'),
('MT-ISSUE', 1, 'Stock issue', 'ISSUE', 'ISS', 1, 'CC-100'),
('MT-SCRAP', 1, 'Scrap issue', 'ISSUE', 'SCR', 0, 'CC-200'),
('MT-MOVE', 1, 'Location change', 'LOCATIONCHANGE', 'MOV', 1, NULL),
('MT-INV', 1, 'Spontaneous inventory', 'INVENTORY', 'INV', 1, NULL),
('MT-PINV', 1, 'Prepared inventory', 'PREPARED_INVENTORY', 'PIN', 1, NULL);

-- Value lists: field layouts, action types, pause reasons, material filter, characteristic values.
INSERT INTO value (id, version, code, description, ordering, value_list) VALUES
('VL-WP-1', 1, '1', 'Urgent', 1, 'WORKPRIORITY'),
('VL-WP-2', 1, '2', 'Normal', 2, 'WORKPRIORITY'),
('VL-WP-3', 1, '3', 'Low', 3, 'WORKPRIORITY'),
('VL-ET-1', 1, 'COMPRESSOR', 'Compressor', 1, 'EQPTTYPE'),
('VL-ET-2', 1, 'CONVEYOR', 'Conveyor', 2, 'EQPTTYPE'),
('VL-ET-3', 1, 'PUMP', 'Pump', 3, 'EQPTTYPE'),
('VL-ET-4', 1, 'GENERATOR', 'Generator', 4, 'EQPTTYPE'),
('VL-MS-1', 1, 'RUN', 'Running', 1, 'MATSTATUS'),
('VL-MS-2', 1, 'STOCK', 'In stock', 2, 'MATSTATUS'),
('VL-MS-3', 1, 'REPAIR', 'Under repair', 3, 'MATSTATUS'),
('VL-AT-1', 1, 'CUR', 'Corrective', 1, 'ACTIONTYPE'),
('VL-AT-2', 1, 'PRE', 'Preventive', 2, 'ACTIONTYPE'),
('VL-TP-1', 1, 'WAIT_PART', 'Waiting for parts', 1, 'TOUCHTASKPAUSEREASON'),
('VL-TP-2', 1, 'NO_ACCESS', 'No access to the site', 2, 'TOUCHTASKPAUSEREASON'),
('VL-IP-1', 1, 'BREAK', 'Break', 1, 'TOUCHINVPAUSEREASON'),
('VL-IP-2', 1, 'URGENT', 'Urgent job elsewhere', 2, 'TOUCHINVPAUSEREASON'),
('VL-CO-1', 1, 'BLUE', 'Blue', 1, 'CHARCOLOR'),
('VL-CO-2', 1, 'RED', 'Red', 2, 'CHARCOLOR');

-- Equipment that tasks and materials link to as main box or family.
INSERT INTO equipment (id_touch, id, version, type_name, code, description, siteId) VALUES
('EQ-BOX1', 'EQ-BOX1', 1, 'box', 'BOX-1', 'Main electrical box', 'SITE1'),
('EQ-FAM1', 'EQ-FAM1', 1, 'family', 'FAM-PUMPS', 'Pumps family', 'SITE1');

-- Items: stockable ones (by unit, batch and serial rules), patterns (models), and items of the
-- other site, which only the server holds.
INSERT INTO item (id_touch, id, version, type_name, code, description, siteId, pattern, stockable, batch, registered, reparable, unit, decimal, pmp, bar_code, can_copy, read_only, manufacturer_id, brand_id, cost_center_id, family_link_id) VALUES
('IT-BOLT', 'IT-BOLT', 1, 'item', 'BOLT-M8', 'Bolt M8', 'SITE1', 0, 1, 0, 0, 0, 'pcs', 0, 0.12, '3760000000011', 0, 0, NULL, NULL, 'CC-100', NULL),
('IT-OIL', 'IT-OIL', 1, 'item', 'OIL-HYD', 'Hydraulic oil', 'SITE1', 0, 1, 1, 0, 0, 'l', 2, 4.5, '3760000000028', 0, 0, NULL, 'BR-X', 'CC-100', NULL),
('IT-PUMP', 'IT-PUMP', 1, 'item', 'PUMP-P200', 'Pump P200', 'SITE1', 0, 1, 0, 1, 1, 'pcs', 0, 850, '3760000000035', 0, 0, 'VEN-PUMPCO', 'BR-X', 'CC-100', 'EQ-FAM1'),
('IT-FILTER', 'IT-FILTER', 1, 'item', 'FILTER-A', 'Air filter', 'SITE1', 0, 1, 0, 0, 0, 'pcs', 0, 15, '3760000000042', 0, 0, NULL, NULL, 'CC-100', NULL),
('IT-GASKET', 'IT-GASKET', 1, 'item', 'GASKET-X', 'Special gasket', 'SITE2', 0, 1, 0, 0, 0, 'pcs', 0, 3, NULL, 0, 0, NULL, NULL, NULL, NULL),
('PAT-PUMP', 'PAT-PUMP', 1, 'item', 'MOD-PUMP', 'Centrifugal pump model', 'SITE1', 1, 0, 0, 0, 1, 'pcs', 0, NULL, NULL, 1, 0, 'VEN-PUMPCO', 'BR-X', NULL, 'EQ-FAM1'),
('PAT-COMP', 'PAT-COMP', 1, 'item', 'MOD-COMP', 'Screw compressor model', 'SITE1', 1, 0, 0, 0, 1, 'pcs', 0, NULL, NULL, 1, 0, NULL, NULL, NULL, NULL),
('PAT-CRANE', 'PAT-CRANE', 1, 'item', 'MOD-CRANE', 'Crane model', 'SITE2', 1, 0, 0, 0, 0, 'pcs', 0, NULL, NULL, 1, 0, NULL, NULL, NULL, NULL);
-- The equipment type that a material made from this model takes.
UPDATE item SET eqpt_type = 'PUMP' WHERE id = 'PAT-PUMP';

INSERT INTO warehouse (id, version, code, description, siteId) VALUES
('WH-MAIN', 1, 'MAIN', 'Main store', 'SITE1'),
('WH-VAN', 1, 'VAN1', 'Van stock', 'SITE1');

INSERT INTO location (id, version, warehouseId, code, description, width, height, depth) VALUES
('LOC-A1', 1, 'WH-MAIN', 'A1', 'Aisle A shelf 1', 100, 50, 60),
('LOC-A2', 1, 'WH-MAIN', 'A2', 'Aisle A shelf 2', 100, 50, 60),
('LOC-B1', 1, 'WH-MAIN', 'B1', 'Aisle B shelf 1 (empty)', 100, 50, 60),
('LOC-V1', 1, 'WH-VAN', 'V1', 'Van drawer 1', 40, 20, 30);

INSERT INTO itemWarehouse (id, version, item_id, warehouse_id, description, mini_qty, maxi_qty, pmp) VALUES
('IW-BOLT-MAIN', 1, 'IT-BOLT', 'WH-MAIN', 'Bolt M8 in main store', 10, 200, 0.12),
('IW-BOLT-VAN', 1, 'IT-BOLT', 'WH-VAN', 'Bolt M8 in van', 5, 50, 0.12),
('IW-OIL-MAIN', 1, 'IT-OIL', 'WH-MAIN', 'Hydraulic oil in main store', 20, 100, 4.5),
('IW-PUMP-MAIN', 1, 'IT-PUMP', 'WH-MAIN', 'Pump P200 in main store', 1, 3, 850),
('IW-FILTER-MAIN', 1, 'IT-FILTER', 'WH-MAIN', 'Air filter in main store', 5, 40, 15);

INSERT INTO itemLocation (id, version, description, item_id, location_id) VALUES
('IL-BOLT-A1', 1, 'Bolt M8 at A1', 'IT-BOLT', 'LOC-A1'),
('IL-BOLT-V1', 1, 'Bolt M8 at V1', 'IT-BOLT', 'LOC-V1'),
('IL-OIL-A2', 1, 'Hydraulic oil at A2', 'IT-OIL', 'LOC-A2'),
('IL-PUMP-A1', 1, 'Pump P200 at A1', 'IT-PUMP', 'LOC-A1'),
('IL-FILTER-A2', 1, 'Air filter at A2', 'IT-FILTER', 'LOC-A2');

-- Stock: one batch row per item, location, batch number and serialised material.
INSERT INTO batch (id, version, item_id, item_location_id, item_warehouse_id, batch_num, material_id, material_code, quantity, unit, peremption) VALUES
('B-BOLT-A1', 1, 'IT-BOLT', 'IL-BOLT-A1', 'IW-BOLT-MAIN', NULL, NULL, NULL, 50, 'pcs', NULL),
('B-BOLT-V1', 1, 'IT-BOLT', 'IL-BOLT-V1', 'IW-BOLT-VAN', NULL, NULL, NULL, 20, 'pcs', NULL),
('B-OIL-2401', 1, 'IT-OIL', 'IL-OIL-A2', 'IW-OIL-MAIN', 'LOT-2401', NULL, NULL, 30.5, 'l', strftime('%s','now') * 1000 + 180 * 86400000),
('B-OIL-2402', 1, 'IT-OIL', 'IL-OIL-A2', 'IW-OIL-MAIN', 'LOT-2402', NULL, NULL, 12.25, 'l', strftime('%s','now') * 1000 + 365 * 86400000),
('B-PUMP-1', 1, 'IT-PUMP', 'IL-PUMP-A1', 'IW-PUMP-MAIN', NULL, 'M-PUMP1', 'PUMP-001', 1, 'pcs', NULL),
('B-FILTER-A2', 1, 'IT-FILTER', 'IL-FILTER-A2', 'IW-FILTER-MAIN', NULL, NULL, NULL, 12, 'pcs', NULL);

INSERT INTO itemBatch (id, version, itemId, warehouseId, locationId, quantity, unit) VALUES
('IB-BOLT-A1', 1, 'IT-BOLT', 'WH-MAIN', 'LOC-A1', 50, 'pcs'),
('IB-BOLT-V1', 1, 'IT-BOLT', 'WH-VAN', 'LOC-V1', 20, 'pcs'),
('IB-OIL-A2', 1, 'IT-OIL', 'WH-MAIN', 'LOC-A2', 42.75, 'l'),
('IB-PUMP-A1', 1, 'IT-PUMP', 'WH-MAIN', 'LOC-A1', 1, 'pcs'),
('IB-FILTER-A2', 1, 'IT-FILTER', 'WH-MAIN', 'LOC-A2', 12, 'pcs');

INSERT INTO locationBox (id_touch, id, version, type_name, code, description, siteId, latitude, longitude, address1, zipCode, city, country, WOAuthorized, inheritedSurfaces, capacity, SUL, readOnly, server_known, item_id, cost_center_id, customer_id, safety_id, location_box_link_id) VALUES
('LB-100', 'LB-100', 1, 'locationBox', 'WKS-A', 'Workshop A', 'SITE1', 45.7578, 4.8320, '1 Industrial road', '69007', 'Lyon', 'France', 1, 0, 40, 850.5, 0, 1, NULL, 'CC-100', NULL, 'SAF-HIGH', NULL),
('LB-200', 'LB-200', 1, 'locationBox', 'BLD-B', 'Building B', 'SITE1', 45.7601, 4.8402, '3 Industrial road', '69007', 'Lyon', 'France', 1, 0, 120, 2300, 0, 1, 'IT-FILTER', 'CC-200', 'CUS-ACME', NULL, 'LB-100'),
('LB-300', 'LB-300', 1, 'locationBox', 'NORTH-HALL', 'North hall', 'SITE2', 50.6292, 3.0573, '9 Harbour street', '59000', 'Lille', 'France', 1, 0, 60, 900, 0, 1, NULL, NULL, NULL, NULL, NULL);

-- Materials: in service, serialised pumps (one in stock, one broken down), a read-only one, and one of
-- the other site.
INSERT INTO material (id_touch, id, version, type_name, code, description, siteId, itemId, locationBoxLinkId, status, statusDesc, serialNumber, reparable, readOnly, server_known, latitude, longitude, eqptType, supplierId, manufacturerId, brandId, guaranteeId, purchaseDate, endGuarantee, criticality, comment) VALUES
('M-1001', 'M-1001', 1, 'material', 'CMP-001', 'Compressor C1', 'SITE1', NULL, 'LB-100', 'RUN', 'Running', 'SN-C1-778', 1, 0, 1, 45.7579, 4.8321, 'COMPRESSOR', 'SUP-PARTS', 'VEN-PUMPCO', 'BR-X', 'GU-2Y', strftime('%s','now') * 1000 - 400 * 86400000, strftime('%s','now') * 1000 + 330 * 86400000, 'HIGH', 'Serviced every 500 h'),
('M-1002', 'M-1002', 1, 'material', 'CNV-001', 'Conveyor belt 1', 'SITE1', NULL, 'LB-200', 'RUN', 'Running', 'SN-CB-12', 0, 0, 1, 45.7602, 4.8403, 'CONVEYOR', NULL, NULL, NULL, NULL, NULL, NULL, 'LOW', NULL),
('M-PUMP1', 'M-PUMP1', 1, 'material', 'PUMP-001', 'Pump P200 #1', 'SITE1', 'IT-PUMP', NULL, 'STOCK', 'In stock', 'SN-P200-1', 1, 0, 1, NULL, NULL, 'PUMP', NULL, 'VEN-PUMPCO', 'BR-X', NULL, NULL, NULL, NULL, NULL),
('M-PUMP2', 'M-PUMP2', 1, 'material', 'PUMP-002', 'Pump P200 #2', 'SITE1', 'IT-PUMP', 'LB-100', 'brokendown', 'Broken down', 'SN-P200-2', 1, 0, 1, 45.7577, 4.8319, 'PUMP', NULL, 'VEN-PUMPCO', 'BR-X', NULL, NULL, NULL, 'MEDIUM', NULL),
('M-GEN', 'M-GEN', 1, 'material', 'GEN-001', 'Backup generator (read-only)', 'SITE1', NULL, 'LB-200', 'RUN', 'Running', 'SN-G-3', 0, 1, 1, NULL, NULL, 'GENERATOR', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
('M-CRANE', 'M-CRANE', 1, 'material', 'CRANE-001', 'North crane', 'SITE2', NULL, 'LB-300', 'RUN', 'Running', 'SN-CR-1', 0, 0, 1, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL);

INSERT INTO measurePoint (id, version, code, unit, description, valMini, valMaxi, decimale, boxId, materialId, previousValue, decreaseProhibits) VALUES
('MP-HOURS', 1, 'HOURS', 'h', 'Running hours', 0, 100000, 0, NULL, 'M-1001', 1200, 1),
('MP-TEMP', 1, 'TEMP', 'C', 'Outlet temperature', -20, 120, 1, NULL, 'M-1001', 65.5, 0),
('MP-WATER', 1, 'WATER', 'm3', 'Water meter', 0, 999999, 2, 'LB-100', NULL, 350.25, 1);

INSERT INTO evaluation (id, version, description, code) VALUES
('EV-OK', 1, 'Good condition', 'OK'),
('EV-WORN', 1, 'Worn, to watch', 'WORN'),
('EV-KO', 1, 'To replace', 'KO');

-- The operations catalogue: simple (check), choice and measure.
INSERT INTO process (id, version, description, type, code, unit, evaluation, ordering) VALUES
('PR-VISUAL', 1, 'Visual inspection', 'check', 'VISUAL', NULL, NULL, 1),
('PR-CLEAN', 1, 'Clean the filters', 'check', 'CLEAN', NULL, NULL, 2),
('PR-STATE', 1, 'Assess the belt condition', 'choice', 'STATE', NULL, NULL, 3),
('PR-HOURS', 1, 'Read the running hours', 'measure', 'HOURS', 'h', NULL, 4),
('PR-TEMP', 1, 'Measure the outlet temperature', 'measure', 'TEMP', 'C', NULL, 5);

-- Tasks of tech1 (ACT1) in each state (a refused customer request without action type), one unassigned, one of tech2 and one of the other site.
INSERT INTO task (id, version, code, description, status, origin, workPriority, creationDate, taskBegin, taskEnd, expEnd, expectedTime, startDate, restartDate, totalTime, completionDate, assignedToId, createdById, supervisorId, actionTypeId, symptomId, failureCauseId, cureId, customerId, siteId, costCenterId, locationBoxId, materialId, itemId, mainBoxId, read, comment, commentMR, asked_by, asked_by_phone, latitude, longitude, eqptStop, eqptBroken, server_known, unClose) VALUES
('T-1001', 1, 'WO-1001', 'Preventive check of conveyor 1', 'unassigned', 'supervisor', '2', strftime('%s','now') * 1000 - 5 * 86400000, strftime('%s','now') * 1000 - 86400000, NULL, strftime('%s','now') * 1000 + 3 * 86400000, 2, NULL, NULL, NULL, NULL, NULL, 'ACT3', 'ACT3', 'AT-PRE', NULL, NULL, NULL, NULL, 'SITE1', 'CC-200', 'LB-200', 'M-1002', NULL, NULL, 0, 'Monthly check', NULL, NULL, NULL, 45.7602, 4.8403, 0, 0, 1, 0),
('T-1002', 1, 'WO-1002', 'Noisy compressor C1', 'assigned', 'supervisor', '1', strftime('%s','now') * 1000 - 2 * 86400000, strftime('%s','now') * 1000 - 3600000, NULL, strftime('%s','now') * 1000 + 86400000, 3, NULL, NULL, NULL, NULL, 'ACT1', 'ACT3', 'ACT3', 'AT-CUR', 'SY-NOISE', NULL, NULL, NULL, 'SITE1', 'CC-100', 'LB-100', 'M-1001', NULL, 'EQ-BOX1', 0, 'Bearing noise reported', NULL, NULL, NULL, 45.7579, 4.8321, 0, 0, 1, 0),
('T-1003', 1, 'WO-1003', 'Pump 2 leaking', 'assigned', 'customer', '2', strftime('%s','now') * 1000 - 86400000, strftime('%s','now') * 1000, NULL, NULL, 1, NULL, NULL, NULL, NULL, 'ACT1', 'ACT4', 'ACT3', NULL, 'SY-LEAK', NULL, NULL, 'CUS-ACME', 'SITE1', 'CC-100', 'LB-100', 'M-PUMP2', 'IT-PUMP', NULL, 0, NULL, 'Water on the floor near pump 2', 'Carl Customer', '+33100000004', NULL, NULL, 0, 1, 1, 0),
('T-1004', 1, 'WO-1004', 'Compressor C1 500 h service', 'started', 'supervisor', '2', strftime('%s','now') * 1000 - 3 * 86400000, strftime('%s','now') * 1000 - 7200000, NULL, strftime('%s','now') * 1000 + 86400000, 4, strftime('%s','now') * 1000 - 7200000, strftime('%s','now') * 1000 - 7200000, 0, NULL, 'ACT1', 'ACT3', 'ACT3', 'AT-PRE', NULL, NULL, NULL, NULL, 'SITE1', 'CC-100', 'LB-100', 'M-1001', NULL, NULL, 1, 'Follow the safety procedure', NULL, NULL, NULL, 45.7579, 4.8321, 1, 0, 1, 0),
('T-1005', 1, 'WO-1005', 'Conveyor 1 belt tension', 'paused', 'supervisor', '3', strftime('%s','now') * 1000 - 4 * 86400000, strftime('%s','now') * 1000 - 86400000, NULL, NULL, 1, strftime('%s','now') * 1000 - 86400000, strftime('%s','now') * 1000 - 86400000, 1800000, NULL, 'ACT1', 'ACT3', 'ACT3', 'AT-CUR', NULL, NULL, NULL, NULL, 'SITE1', 'CC-200', 'LB-200', 'M-1002', NULL, NULL, 1, 'Waiting for a new belt', NULL, NULL, NULL, NULL, NULL, 0, 0, 1, 0),
('T-1006', 1, 'WO-1006', 'Filter change in building B', 'completed', 'supervisor', '2', strftime('%s','now') * 1000 - 6 * 86400000, strftime('%s','now') * 1000 - 2 * 86400000, NULL, NULL, 1, strftime('%s','now') * 1000 - 2 * 86400000, strftime('%s','now') * 1000 - 2 * 86400000, 3600000, strftime('%s','now') * 1000 - 86400000, 'ACT1', 'ACT3', 'ACT3', 'AT-PRE', NULL, NULL, 'CU-REPL', NULL, 'SITE1', 'CC-200', 'LB-200', NULL, 'IT-FILTER', NULL, 1, NULL, NULL, NULL, NULL, NULL, NULL, 0, 0, 1, 1),
('T-1007', 1, 'WO-1007', 'Generator monthly test', 'completed', 'supervisor', '3', strftime('%s','now') * 1000 - 8 * 86400000, strftime('%s','now') * 1000 - 3 * 86400000, NULL, NULL, 1, strftime('%s','now') * 1000 - 3 * 86400000, strftime('%s','now') * 1000 - 3 * 86400000, 1200000, strftime('%s','now') * 1000 - 3 * 86400000, 'ACT1', 'ACT3', 'ACT3', 'AT-PRE', NULL, NULL, NULL, NULL, 'SITE1', 'CC-200', 'LB-200', 'M-GEN', NULL, NULL, 1, NULL, NULL, NULL, NULL, NULL, NULL, 0, 0, 1, 0),
('T-1008', 1, 'WO-1008', 'Paint the workshop door', 'refused', 'customer', '3', strftime('%s','now') * 1000 - 8 * 86400000, strftime('%s','now') * 1000 - 2 * 86400000, NULL, NULL, 2, NULL, NULL, NULL, NULL, 'ACT1', 'ACT4', 'ACT3', NULL, NULL, NULL, NULL, NULL, 'SITE1', 'CC-100', 'LB-100', NULL, NULL, NULL, 1, NULL, NULL, NULL, NULL, NULL, NULL, 0, 0, 1, 0),
('T-2001', 1, 'WO-2001', 'Compressor C1 oil top-up', 'assigned', 'supervisor', '2', strftime('%s','now') * 1000 - 20 * 86400000, strftime('%s','now') * 1000 - 10 * 86400000, NULL, NULL, 1, NULL, NULL, NULL, NULL, 'ACT2', 'ACT3', 'ACT3', 'AT-PRE', NULL, NULL, NULL, NULL, 'SITE1', 'CC-100', 'LB-100', 'M-1001', NULL, NULL, 0, 'Done by Tina', NULL, NULL, NULL, NULL, NULL, 0, 0, 1, 0),
('T-3001', 1, 'WO-3001', 'North crane inspection', 'unassigned', 'supervisor', '2', strftime('%s','now') * 1000 - 86400000, strftime('%s','now') * 1000, NULL, NULL, 2, NULL, NULL, NULL, NULL, NULL, 'ACT3', 'ACT3', 'AT-PRE', NULL, NULL, NULL, NULL, 'SITE2', NULL, 'LB-300', 'M-CRANE', NULL, NULL, 0, NULL, NULL, NULL, NULL, NULL, NULL, 0, 0, 1, 0);

-- The customer has signed the paused task (strokes x,y,... separated by |).
UPDATE task SET signature = '10,40,30,10,50,40|60,40,80,10,100,40', signature_date = strftime('%s','now') * 1000 - 86400000, signatory = 'Carl Customer' WHERE id = 'T-1005';

-- The tasks' operations, each linked through task_process.
INSERT INTO taskProcess (id, process_id, version, description, mandatory, completed, type, previous_value, equipment_id, measure_point_id, evaluation_id, value, unit, completion_date, ordering, to_delete, correction, process_code) VALUES
('TP-1002-1', 'PR-VISUAL', 1, 'Visual inspection', 1, 0, 'check', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, 0, 0, 'VISUAL'),
('TP-1002-2', 'PR-HOURS', 1, 'Read the running hours', 0, 0, 'measure', 1200, 'M-1001', 'MP-HOURS', NULL, NULL, 'h', NULL, 2, 0, 0, 'HOURS'),
('TP-1004-1', 'PR-VISUAL', 1, 'Visual inspection', 1, 0, 'check', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, 0, 0, 'VISUAL'),
('TP-1004-2', 'PR-STATE', 1, 'Assess the belt condition', 0, 0, 'choice', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 2, 0, 0, 'STATE'),
('TP-1004-3', 'PR-TEMP', 1, 'Measure the outlet temperature', 0, 0, 'measure', 65.5, 'M-1001', 'MP-TEMP', NULL, NULL, 'C', NULL, 3, 0, 0, 'TEMP'),
('TP-1004-4', 'PR-HOURS', 1, 'Read the running hours', 0, 0, 'measure', NULL, NULL, NULL, NULL, NULL, 'h', NULL, 4, 0, 0, 'HOURS'),
('TP-1004-5', 'PR-CLEAN', 1, 'Clean the filters', 1, 1, 'check', NULL, NULL, NULL, NULL, NULL, NULL, strftime('%s','now') * 1000 - 3600000, 5, 0, 0, 'CLEAN'),
('TP-1005-1', 'PR-STATE', 1, 'Assess the belt condition', 1, 0, 'choice', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, 0, 0, 'STATE'),
('TP-1006-1', 'PR-CLEAN', 1, 'Clean the filters', 1, 1, 'check', NULL, NULL, NULL, NULL, NULL, NULL, strftime('%s','now') * 1000 - 86400000, 1, 0, 0, 'CLEAN');

INSERT INTO task_process (id_task, id_process) VALUES
('T-1002', 'TP-1002-1'), ('T-1002', 'TP-1002-2'),
('T-1004', 'TP-1004-1'), ('T-1004', 'TP-1004-2'), ('T-1004', 'TP-1004-3'), ('T-1004', 'TP-1004-4'), ('T-1004', 'TP-1004-5'),
('T-1005', 'TP-1005-1'),
('T-1006', 'TP-1006-1');

-- Parts used on tasks, and reservations (a reserved quantity not yet consumed).
INSERT INTO consumption (id, version, taskId, itemId, warehouseId, locationId, materialId, batchNum, comment, quantity, reserveQuantity, toDelete) VALUES
('C-1004-1', 1, 'T-1004', 'IT-BOLT', 'WH-MAIN', 'LOC-A1', NULL, NULL, 'Replaced the cover bolts', 4, 0, 0),
('C-1004-2', 1, 'T-1004', 'IT-FILTER', NULL, NULL, NULL, NULL, NULL, 0, 2, 0),
('C-1004-3', 1, 'T-1004', 'IT-OIL', NULL, NULL, NULL, NULL, NULL, 0, 5, 0),
('C-1006-1', 1, 'T-1006', 'IT-FILTER', 'WH-MAIN', 'LOC-A2', NULL, NULL, NULL, 2, 2, 0);

-- Time lines.
INSERT INTO occupation (id, version, duration, occupationDate, comment, technician_id, hourType_id, task_id, taskProcess_id) VALUES
('OC-1004-1', 1, 1.5, strftime('%s','now') * 1000 - 86400000, 'Dismantling', 'TEC1', 'HT-N', 'T-1004', NULL),
('OC-1006-1', 1, 1, strftime('%s','now') * 1000 - 2 * 86400000, NULL, 'TEC1', 'HT-N', 'T-1006', NULL);

-- Characteristics and their values on a material, a location box, an item and a pattern.
INSERT INTO charact (id_touch, id, version, code, description, length, min_value, max_value, precision, scale, unit, value_list, value_type) VALUES
('CH-POWER', 'CH-POWER', 1, 'POWER', 'Power', NULL, 0, 500, 6, 1, 'kW', NULL, 'NUM'),
('CH-COLOR', 'CH-COLOR', 1, 'COLOR', 'Colour', 20, NULL, NULL, NULL, NULL, NULL, 'CHARCOLOR', 'ALPHA'),
('CH-ATEX', 'CH-ATEX', 1, 'ATEX', 'ATEX zone', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'BOOLEAN'),
('CH-INSPECT', 'CH-INSPECT', 1, 'INSPECT', 'Last inspection', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'DATE'),
('CH-INSTALL', 'CH-INSTALL', 1, 'INSTALL', 'Installed at', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'DATETIME'),
('CH-NOTE', 'CH-NOTE', 1, 'NOTE', 'Note', 200, NULL, NULL, NULL, NULL, NULL, NULL, 'COMMENT');

INSERT INTO entity_charact (id_touch, id, version, entityId, entityType, value, mandatory, to_delete, charactCopy, charactId) VALUES
('EC-1', 'EC-1', 1, 'M-1001', 'material', '75', 1, 0, 0, 'CH-POWER'),
('EC-2', 'EC-2', 1, 'M-1001', 'material', '0', 0, 0, 0, 'CH-ATEX'),
('EC-3', 'EC-3', 1, 'LB-100', 'locationBox', 'Key at the reception desk', 0, 0, 0, 'CH-NOTE'),
('EC-4', 'EC-4', 1, 'IT-PUMP', 'item', '15', 0, 0, 0, 'CH-POWER'),
('EC-5', 'EC-5', 1, 'PAT-PUMP', 'pattern', '15', 1, 0, 1, 'CH-POWER'),
('EC-6', 'EC-6', 1, 'PAT-PUMP', 'pattern', 'BLUE', 0, 0, 1, 'CH-COLOR');

-- Server documents: a text file (its content is in server-data.json) and a link.
INSERT INTO document (id, version, type, name, creation_date, update_date, file_name, path, to_delete, creator, file_version) VALUES
('DOC-PROC', 1, 0, 'Safety procedure', strftime('%s','now') * 1000 - 10 * 86400000, strftime('%s','now') * 1000 - 10 * 86400000, 'procedure.txt', NULL, 0, 'SUP1', NULL),
('DOC-LINK', 1, 1, 'Manufacturer manual', strftime('%s','now') * 1000 - 10 * 86400000, strftime('%s','now') * 1000 - 10 * 86400000, 'manual.html', 'https://www.example.com/', 0, 'SUP1', NULL);

INSERT INTO entity_document (id_entity, entity_type, id_document) VALUES
('T-1004', 'task', 'DOC-PROC'),
('M-1001', 'material', 'DOC-PROC'),
('M-1001', 'material', 'DOC-LINK');

-- Prepared inventories: assigned, unassigned, started and completed, with their lines.
INSERT INTO preparedInventory (id, version, code, description, costCenterId, createdById, movementTypeId, wareHouseId, assignedToId, comment, siteId, creationDate, expExecutionDate, totalInventoryLines, supervisorId, status, statusDesc, readOnly, read, startDate, inventoryId, inventoryCtrl) VALUES
('PI-1', 1, 'INV-001', 'Main store count', 'CC-100', 'ACT3', 'MT-PINV', 'WH-MAIN', 'ACT1', 'Count aisle A', 'SITE1', strftime('%s','now') * 1000 - 2 * 86400000, strftime('%s','now') * 1000 + 2 * 86400000, 4, 'ACT3', 'assigned', 'Assigned', 0, 0, NULL, 'INV-001', 0),
('PI-2', 1, 'INV-002', 'Van stock count', 'CC-100', 'ACT3', 'MT-PINV', 'WH-VAN', NULL, NULL, 'SITE1', strftime('%s','now') * 1000 - 86400000, strftime('%s','now') * 1000 + 5 * 86400000, 1, 'ACT3', 'unassigned', 'Unassigned', 0, 0, NULL, 'INV-002', 0),
('PI-3', 1, 'INV-003', 'Hydraulic oil count', 'CC-100', 'ACT3', 'MT-PINV', 'WH-MAIN', 'ACT1', NULL, 'SITE1', strftime('%s','now') * 1000 - 3 * 86400000, strftime('%s','now') * 1000 + 86400000, 2, 'ACT3', 'started', 'Started', 0, 1, strftime('%s','now') * 1000 - 3600000, 'INV-003', 0),
('PI-4', 1, 'INV-004', 'Van tools count', 'CC-100', 'ACT3', 'MT-PINV', 'WH-VAN', 'ACT1', NULL, 'SITE1', strftime('%s','now') * 1000 - 9 * 86400000, strftime('%s','now') * 1000 - 7 * 86400000, 1, 'ACT3', 'completed', 'Completed', 0, 1, NULL, 'INV-004', 0);

INSERT INTO preparedInventoryLine (id, version, actorId, batchNum, comment, item, location, materialMoved, movementDate, movementQuantity, unit, peremption, warehouse, preparedInventory, inventory, createdOnTouch) VALUES
('PIL-1-1', 1, NULL, NULL, NULL, 'IT-BOLT', 'LOC-A1', NULL, NULL, NULL, 'pcs', NULL, 'WH-MAIN', 'PI-1', 'INV-001', 0),
('PIL-1-2', 1, NULL, NULL, NULL, 'IT-PUMP', 'LOC-A1', 'M-PUMP1', NULL, NULL, 'pcs', NULL, 'WH-MAIN', 'PI-1', 'INV-001', 0),
('PIL-1-3', 1, NULL, NULL, NULL, 'IT-FILTER', 'LOC-A2', NULL, NULL, NULL, 'pcs', NULL, 'WH-MAIN', 'PI-1', 'INV-001', 0),
('PIL-1-4', 1, NULL, 'LOT-2401', NULL, 'IT-OIL', 'LOC-A2', NULL, NULL, NULL, 'l', NULL, 'WH-MAIN', 'PI-1', 'INV-001', 0),
('PIL-2-1', 1, NULL, NULL, NULL, 'IT-BOLT', 'LOC-V1', NULL, NULL, NULL, 'pcs', NULL, 'WH-VAN', 'PI-2', 'INV-002', 0),
('PIL-3-1', 1, 'ACT1', 'LOT-2401', NULL, 'IT-OIL', 'LOC-A2', NULL, strftime('%s','now') * 1000 - 1800000, 30.5, 'l', NULL, 'WH-MAIN', 'PI-3', 'INV-003', 0),
('PIL-3-2', 1, NULL, 'LOT-2402', NULL, 'IT-OIL', 'LOC-A2', NULL, NULL, NULL, 'l', NULL, 'WH-MAIN', 'PI-3', 'INV-003', 0),
('PIL-4-1', 1, 'ACT1', NULL, NULL, 'IT-BOLT', 'LOC-V1', NULL, strftime('%s','now') * 1000 - 8 * 86400000, 18, 'pcs', NULL, 'WH-VAN', 'PI-4', 'INV-004', 0);

-- Past stock issues, for the historic tab of the movements; SM-2 is the issue of consumption C-1004-1.
INSERT INTO stockMovement (id, version, description, actor_id, batch_id, item_id, location_id, warehouseId, movementDate, movementQty, movementType_id, task_id, task_code, costCenter_id, costCenter_code, unit, createdBy, comments) VALUES
('SM-1', 1, 'Issue for WO-1006', 'ACT1', 'B-FILTER-A2', 'IT-FILTER', 'LOC-A2', 'WH-MAIN', strftime('%s','now') * 1000 - 86400000, 2, 'MT-ISSUE', 'T-1006', 'WO-1006', 'CC-200', 'PROD', 'pcs', 'ACT1', NULL),
('SM-2', 1, 'Issue for WO-1004', 'ACT1', 'B-BOLT-A1', 'IT-BOLT', 'LOC-A1', 'WH-MAIN', strftime('%s','now') * 1000 - 3600000, 4, 'MT-ISSUE', 'T-1004', 'WO-1004', 'CC-100', 'MAINT', 'pcs', 'ACT1', 'Replaced the cover bolts');


-- The layout of every detail screen: per entity type, BLOCK rows open a block (a synthesis
-- block shows its synthesisDesc and opens its fields on a tap), then the fields, in ordering.
-- A prepared inventory's synthesis block with a %TAG% opens its lines: its documents are a plain block.
INSERT INTO customDetail (id, version, attribute_name, displayed, mandatory, updated, description, ordering, value_list, synthesisBlock, synthesisDesc, entityType, duplicate) VALUES
('CD-T-10', 1, 'BLOCK', 'true', 'false', 'true', 'General', 10, NULL, 0, NULL, 'task', 'false'),
('CD-T-11', 1, 'code', 'true', 'false', 'true', 'Code', 11, NULL, 0, NULL, 'task', 'false'),
('CD-T-12', 1, 'description', 'true', 'true', 'true', 'Description', 12, NULL, 0, NULL, 'task', 'true'),
('CD-T-13', 1, 'workPriority', 'true', 'false', 'true', 'Priority', 13, 'WORKPRIORITY', 0, NULL, 'task', 'true'),
('CD-T-14', 1, 'actionType', 'true', 'false', 'true', 'Action type', 14, 'ACTIONTYPE', 0, NULL, 'task', 'true'),
('CD-T-15', 1, 'taskBegin', 'true', 'false', 'true', 'Planned start', 15, NULL, 0, NULL, 'task', 'false'),
('CD-T-16', 1, 'expEnd', 'true', 'false', 'true', 'Expected end', 16, NULL, 0, NULL, 'task', 'false'),
('CD-T-17', 1, 'expectedTime', 'true', 'false', 'true', 'Expected time', 17, NULL, 0, NULL, 'task', 'false'),
('CD-T-18', 1, 'comment', 'true', 'false', 'true', 'Comment', 18, NULL, 0, NULL, 'task', 'false'),
('CD-T-19', 1, 'commentMR', 'origin_mr', 'false', 'false', 'Request', 19, NULL, 0, NULL, 'task', 'false'),
('CD-T-20', 1, 'askedBy', 'origin_mr', 'false', 'false', 'Requested by', 20, NULL, 0, NULL, 'task', 'false'),
('CD-T-21', 1, 'askedByPhone', 'origin_mr', 'false', 'false', 'Requester phone', 21, NULL, 0, NULL, 'task', 'false'),
('CD-T-30', 1, 'BLOCK', 'true', 'false', 'true', 'Equipment', 30, NULL, 0, NULL, 'task', 'false'),
('CD-T-31', 1, 'locationBox', 'true', 'false', 'true', 'Location', 31, NULL, 0, NULL, 'task', 'true'),
('CD-T-32', 1, 'material', 'true', 'false', 'true', 'Material', 32, NULL, 0, NULL, 'task', 'true'),
('CD-T-33', 1, 'item', 'true', 'false', 'true', 'Item', 33, NULL, 0, NULL, 'task', 'false'),
('CD-T-34', 1, 'mainBox', 'true', 'false', 'true', 'Main box', 34, NULL, 0, NULL, 'task', 'false'),
('CD-T-35', 1, 'eqptStop', 'true', 'false', 'true', 'Equipment stopped', 35, NULL, 0, NULL, 'task', 'false'),
('CD-T-40', 1, 'BLOCK', 'true', 'false', 'true', 'Diagnosis', 40, NULL, 0, NULL, 'task', 'false'),
('CD-T-41', 1, 'symptom', 'true', 'false', 'true', 'Symptom', 41, NULL, 0, NULL, 'task', 'false'),
('CD-T-42', 1, 'failureCause', 'true', 'false', 'true', 'Failure cause', 42, NULL, 0, NULL, 'task', 'false'),
('CD-T-43', 1, 'cure', 'true', 'false', 'true', 'Cure', 43, NULL, 0, NULL, 'task', 'false'),
('CD-T-44', 1, 'costCenter', 'true', 'false', 'true', 'Cost center', 44, NULL, 0, NULL, 'task', 'false'),
('CD-T-45', 1, 'site', 'true', 'false', 'false', 'Site', 45, NULL, 0, NULL, 'task', 'false'),
('CD-T-46', 1, 'customer', 'origin_mr', 'false', 'false', 'Customer', 46, NULL, 0, NULL, 'task', 'false'),
('CD-T-47', 1, 'assignedTo', 'true', 'false', 'false', 'Assigned to', 47, NULL, 0, NULL, 'task', 'false'),
('CD-T-48', 1, 'supervisor', 'true', 'false', 'false', 'Supervisor', 48, NULL, 0, NULL, 'task', 'false'),
('CD-T-50', 1, 'BLOCK', 'true', 'false', 'true', 'Operations', 50, NULL, 1, '%CURRENT_OPERATIONS_NUMBER% / %TOTAL_OPERATIONS_NUMBER% operations done', 'task', 'false'),
('CD-T-51', 1, 'processes', 'true', 'false', 'true', 'Operations', 51, NULL, 0, NULL, 'task', 'true'),
('CD-T-60', 1, 'BLOCK', 'true', 'false', 'true', 'Parts', 60, NULL, 1, '%CONSUMED_ARTICLES_NUMBER% item(s) used', 'task', 'false'),
('CD-T-61', 1, 'consumptions', 'true', 'false', 'true', 'Parts used', 61, NULL, 0, NULL, 'task', 'false'),
('CD-T-70', 1, 'BLOCK', 'true', 'false', 'true', 'Time sheet', 70, NULL, 1, '%SUM_OCCUPATIONS_DURATION%', 'task', 'false'),
('CD-T-71', 1, 'occupations', 'true', 'false', 'true', 'Time lines', 71, NULL, 0, NULL, 'task', 'false'),
('CD-T-80', 1, 'BLOCK', 'true', 'false', 'true', 'Documents', 80, NULL, 1, '%LINKED_DOCUMENTS_NUMBER% document(s)', 'task', 'false'),
('CD-T-81', 1, 'documents', 'true', 'false', 'true', 'Documents', 81, NULL, 0, NULL, 'task', 'false'),
('CD-T-90', 1, 'BLOCK', 'true', 'false', 'true', 'Signature', 90, NULL, 1, '%BLOC_SIGNATURE_LABEL%', 'task', 'false'),
('CD-T-91', 1, 'signature', 'true', 'false', 'true', 'Signature', 91, NULL, 0, NULL, 'task', 'false'),
('CD-T-92', 1, 'signatory', 'true', 'false', 'true', 'Signatory', 92, NULL, 0, NULL, 'task', 'false'),
('CD-T-93', 1, 'email', 'true', 'false', 'true', 'E-mail', 93, NULL, 0, NULL, 'task', 'false'),
('CD-T-94', 1, 'commentSign', 'true', 'false', 'true', 'Signature comment', 94, NULL, 0, NULL, 'task', 'false'),
('CD-M-10', 1, 'BLOCK', 'true', 'false', 'true', 'General', 10, NULL, 0, NULL, 'material', 'false'),
('CD-M-11', 1, 'code', 'true', 'true', 'true', 'Code', 11, NULL, 0, NULL, 'material', 'false'),
('CD-M-12', 1, 'description', 'true', 'true', 'true', 'Description', 12, NULL, 0, NULL, 'material', 'false'),
('CD-M-13', 1, 'item', 'true', 'false', 'true', 'Model', 13, NULL, 0, NULL, 'material', 'false'),
('CD-M-15', 1, 'eqptType', 'true', 'false', 'true', 'Equipment type', 15, 'EQPTTYPE', 0, NULL, 'material', 'false'),
('CD-M-16', 1, 'statusDesc', 'true', 'false', 'false', 'Status', 16, NULL, 0, NULL, 'material', 'false'),
('CD-M-17', 1, 'serialNumber', 'true', 'false', 'true', 'Serial number', 17, NULL, 0, NULL, 'material', 'false'),
('CD-M-18', 1, 'locationBoxLink', 'true', 'false', 'true', 'Location', 18, NULL, 0, NULL, 'material', 'false'),
('CD-M-19', 1, 'costCenter', 'true', 'false', 'true', 'Cost center', 19, NULL, 0, NULL, 'material', 'false'),
('CD-M-20', 1, 'supervisor', 'true', 'false', 'true', 'Supervisor', 20, NULL, 0, NULL, 'material', 'false'),
('CD-M-21', 1, 'reparable', 'true', 'false', 'true', 'Repairable', 21, NULL, 0, NULL, 'material', 'false'),
('CD-M-22', 1, 'purchaseDate', 'true', 'false', 'true', 'Purchase date', 22, NULL, 0, NULL, 'material', 'false'),
('CD-M-23', 1, 'comment', 'true', 'false', 'true', 'Comment', 23, NULL, 0, NULL, 'material', 'false'),
('CD-M-30', 1, 'BLOCK', 'true', 'false', 'true', 'Supplier', 30, NULL, 0, NULL, 'material', 'false'),
('CD-M-31', 1, 'site', 'true', 'false', 'false', 'Site', 31, NULL, 0, NULL, 'material', 'false'),
('CD-M-32', 1, 'supplier', 'true', 'false', 'true', 'Supplier', 32, NULL, 0, NULL, 'material', 'false'),
('CD-M-33', 1, 'manufacturer', 'true', 'false', 'true', 'Manufacturer', 33, NULL, 0, NULL, 'material', 'false'),
('CD-M-34', 1, 'brand', 'true', 'false', 'true', 'Brand', 34, NULL, 0, NULL, 'material', 'false'),
('CD-M-35', 1, 'guarantee', 'true', 'false', 'true', 'Guarantee', 35, NULL, 0, NULL, 'material', 'false'),
('CD-M-36', 1, 'endGuarantee', 'true', 'false', 'true', 'End of guarantee', 36, NULL, 0, NULL, 'material', 'false'),
('CD-M-40', 1, 'BLOCK', 'true', 'false', 'true', 'Characteristics', 40, NULL, 1, '%CHARACTERISTICS_NUMBER% characteristic(s)', 'material', 'false'),
('CD-M-41', 1, 'characts', 'true', 'false', 'true', 'Characteristics', 41, NULL, 0, NULL, 'material', 'false'),
('CD-M-50', 1, 'BLOCK', 'true', 'false', 'true', 'Documents', 50, NULL, 1, '%LINKED_DOCUMENTS_NUMBER% document(s)', 'material', 'false'),
('CD-M-51', 1, 'documents', 'true', 'false', 'true', 'Documents', 51, NULL, 0, NULL, 'material', 'false'),
('CD-LB-10', 1, 'BLOCK', 'true', 'false', 'true', 'General', 10, NULL, 0, NULL, 'locationBox', 'false'),
('CD-LB-11', 1, 'code', 'true', 'true', 'true', 'Code', 11, NULL, 0, NULL, 'locationBox', 'false'),
('CD-LB-12', 1, 'description', 'true', 'true', 'true', 'Description', 12, NULL, 0, NULL, 'locationBox', 'false'),
('CD-LB-14', 1, 'item', 'true', 'false', 'true', 'Model', 14, NULL, 0, NULL, 'locationBox', 'false'),
('CD-LB-15', 1, 'locationBoxLink', 'true', 'false', 'true', 'Parent location', 15, NULL, 0, NULL, 'locationBox', 'false'),
('CD-LB-16', 1, 'address1', 'true', 'false', 'true', 'Address', 16, NULL, 0, NULL, 'locationBox', 'false'),
('CD-LB-17', 1, 'zipCode', 'true', 'false', 'true', 'Zip code', 17, NULL, 0, NULL, 'locationBox', 'false'),
('CD-LB-18', 1, 'city', 'true', 'false', 'true', 'City', 18, NULL, 0, NULL, 'locationBox', 'false'),
('CD-LB-19', 1, 'country', 'true', 'false', 'true', 'Country', 19, NULL, 0, NULL, 'locationBox', 'false'),
('CD-LB-20', 1, 'costCenter', 'true', 'false', 'true', 'Cost center', 20, NULL, 0, NULL, 'locationBox', 'false'),
('CD-LB-21', 1, 'customer', 'true', 'false', 'true', 'Customer', 21, NULL, 0, NULL, 'locationBox', 'false'),
('CD-LB-22', 1, 'safety', 'true', 'false', 'true', 'Safety', 22, NULL, 0, NULL, 'locationBox', 'false'),
('CD-LB-23', 1, 'WOAuthorized', 'true', 'false', 'true', 'Work orders allowed', 23, NULL, 0, NULL, 'locationBox', 'false'),
('CD-LB-24', 1, 'capacity', 'true', 'false', 'true', 'Capacity', 24, NULL, 0, NULL, 'locationBox', 'false'),
('CD-LB-25', 1, 'SUL', 'true', 'false', 'true', 'Floor area', 25, NULL, 0, NULL, 'locationBox', 'false'),
('CD-LB-26', 1, 'comment', 'true', 'false', 'true', 'Comment', 26, NULL, 0, NULL, 'locationBox', 'false'),
('CD-LB-30', 1, 'BLOCK', 'true', 'false', 'true', 'Characteristics', 30, NULL, 1, '%CHARACTERISTICS_NUMBER% characteristic(s)', 'locationBox', 'false'),
('CD-LB-31', 1, 'characts', 'true', 'false', 'true', 'Characteristics', 31, NULL, 0, NULL, 'locationBox', 'false'),
('CD-LB-40', 1, 'BLOCK', 'true', 'false', 'true', 'Documents', 40, NULL, 1, '%LINKED_DOCUMENTS_NUMBER% document(s)', 'locationBox', 'false'),
('CD-LB-41', 1, 'documents', 'true', 'false', 'true', 'Documents', 41, NULL, 0, NULL, 'locationBox', 'false'),
('CD-IT-10', 1, 'BLOCK', 'true', 'false', 'true', 'General', 10, NULL, 0, NULL, 'item', 'false'),
('CD-IT-11', 1, 'code', 'true', 'false', 'false', 'Code', 11, NULL, 0, NULL, 'item', 'false'),
('CD-IT-12', 1, 'description', 'true', 'false', 'false', 'Description', 12, NULL, 0, NULL, 'item', 'false'),
('CD-IT-14', 1, 'unit', 'true', 'false', 'false', 'Unit', 14, NULL, 0, NULL, 'item', 'false'),
('CD-IT-15', 1, 'stockable', 'true', 'false', 'false', 'Stockable', 15, NULL, 0, NULL, 'item', 'false'),
('CD-IT-16', 1, 'batch', 'true', 'false', 'false', 'Managed by batch', 16, NULL, 0, NULL, 'item', 'false'),
('CD-IT-17', 1, 'registered', 'true', 'false', 'false', 'Serialised', 17, NULL, 0, NULL, 'item', 'false'),
('CD-IT-18', 1, 'PMP', 'true', 'false', 'false', 'Average price', 18, NULL, 0, NULL, 'item', 'false'),
('CD-IT-19', 1, 'barCode', 'true', 'false', 'false', 'Bar code', 19, NULL, 0, NULL, 'item', 'false'),
('CD-IT-20', 1, 'costCenter', 'true', 'false', 'false', 'Cost center', 20, NULL, 0, NULL, 'item', 'false'),
('CD-IT-21', 1, 'manufacturer', 'true', 'false', 'false', 'Manufacturer', 21, NULL, 0, NULL, 'item', 'false'),
('CD-IT-22', 1, 'brand', 'true', 'false', 'false', 'Brand', 22, NULL, 0, NULL, 'item', 'false'),
('CD-IT-23', 1, 'site', 'true', 'false', 'false', 'Site', 23, NULL, 0, NULL, 'item', 'false'),
('CD-IT-30', 1, 'BLOCK', 'true', 'false', 'true', 'Stock', 30, NULL, 0, NULL, 'item', 'false'),
('CD-IT-31', 1, 'batches', 'true', 'false', 'false', 'Stock by location', 31, NULL, 0, NULL, 'item', 'false'),
('CD-IT-40', 1, 'BLOCK', 'true', 'false', 'true', 'Characteristics', 40, NULL, 1, '%CHARACTERISTICS_NUMBER% characteristic(s)', 'item', 'false'),
('CD-IT-41', 1, 'characts', 'true', 'false', 'false', 'Characteristics', 41, NULL, 0, NULL, 'item', 'false'),
('CD-IT-50', 1, 'BLOCK', 'true', 'false', 'true', 'Documents', 50, NULL, 1, '%LINKED_DOCUMENTS_NUMBER% document(s)', 'item', 'false'),
('CD-IT-51', 1, 'documents', 'true', 'false', 'true', 'Documents', 51, NULL, 0, NULL, 'item', 'false'),
('CD-PAT-10', 1, 'BLOCK', 'true', 'false', 'true', 'General', 10, NULL, 0, NULL, 'pattern', 'false'),
('CD-PAT-11', 1, 'code', 'true', 'false', 'false', 'Code', 11, NULL, 0, NULL, 'pattern', 'false'),
('CD-PAT-12', 1, 'description', 'true', 'false', 'false', 'Description', 12, NULL, 0, NULL, 'pattern', 'false'),
('CD-PAT-14', 1, 'manufacturer', 'true', 'false', 'false', 'Manufacturer', 14, NULL, 0, NULL, 'pattern', 'false'),
('CD-PAT-15', 1, 'brand', 'true', 'false', 'false', 'Brand', 15, NULL, 0, NULL, 'pattern', 'false'),
('CD-PAT-16', 1, 'comment', 'true', 'false', 'false', 'Comment', 16, NULL, 0, NULL, 'pattern', 'false'),
('CD-PAT-20', 1, 'BLOCK', 'true', 'false', 'true', 'Characteristics', 20, NULL, 1, '%CHARACTERISTICS_NUMBER% characteristic(s)', 'pattern', 'false'),
('CD-PAT-21', 1, 'characts', 'true', 'false', 'false', 'Characteristics', 21, NULL, 0, NULL, 'pattern', 'false'),
('CD-PAT-30', 1, 'BLOCK', 'true', 'false', 'true', 'Documents', 30, NULL, 1, '%LINKED_DOCUMENTS_NUMBER% document(s)', 'pattern', 'false'),
('CD-PAT-31', 1, 'documents', 'true', 'false', 'true', 'Documents', 31, NULL, 0, NULL, 'pattern', 'false'),
('CD-PI-10', 1, 'BLOCK', 'true', 'false', 'true', 'General', 10, NULL, 0, NULL, 'preparedInventory', 'false'),
('CD-PI-11', 1, 'code', 'true', 'false', 'false', 'Code', 11, NULL, 0, NULL, 'preparedInventory', 'false'),
('CD-PI-12', 1, 'description', 'true', 'false', 'false', 'Description', 12, NULL, 0, NULL, 'preparedInventory', 'false'),
('CD-PI-13', 1, 'warehouse', 'true', 'false', 'false', 'Warehouse', 13, NULL, 0, NULL, 'preparedInventory', 'false'),
('CD-PI-14', 1, 'assignedTo', 'true', 'false', 'false', 'Assigned to', 14, NULL, 0, NULL, 'preparedInventory', 'false'),
('CD-PI-15', 1, 'supervisor', 'true', 'false', 'false', 'Supervisor', 15, NULL, 0, NULL, 'preparedInventory', 'false'),
('CD-PI-16', 1, 'expExecutionDate', 'true', 'false', 'false', 'Planned date', 16, NULL, 0, NULL, 'preparedInventory', 'false'),
('CD-PI-17', 1, 'costCenter', 'true', 'false', 'true', 'Cost center', 17, NULL, 0, NULL, 'preparedInventory', 'false'),
('CD-PI-18', 1, 'comment', 'true', 'false', 'true', 'Comment', 18, NULL, 0, NULL, 'preparedInventory', 'false'),
('CD-PI-19', 1, 'execComment', 'true', 'false', 'true', 'Execution comment', 19, NULL, 0, NULL, 'preparedInventory', 'false'),
('CD-PI-20', 1, 'xtraTxt01', 'true', 'false', 'true', 'Reference', 20, NULL, 0, NULL, 'preparedInventory', 'false'),
('CD-PI-30', 1, 'BLOCK', 'true', 'false', 'true', 'Lines', 30, NULL, 1, '%CURRENT_LINES_NUMBER% / %TOTAL_LINES_NUMBER% lines counted', 'preparedInventory', 'false'),
('CD-PI-40', 1, 'BLOCK', 'true', 'false', 'true', 'Documents', 40, NULL, 0, NULL, 'preparedInventory', 'false'),
('CD-PI-41', 1, 'documents', 'true', 'false', 'true', 'Documents', 41, NULL, 0, NULL, 'preparedInventory', 'false'),
('CD-MF-10', 1, 'BLOCK', 'true', 'false', 'true', 'Filter', 10, NULL, 0, NULL, 'material_filter', 'false'),
('CD-MF-12', 1, 'status', 'true', 'false', 'true', 'Status', 12, 'MATSTATUS', 0, NULL, 'material_filter', 'false'),
('CD-MF-13', 1, 'eqptType', 'true', 'false', 'true', 'Equipment type', 13, 'EQPTTYPE', 0, NULL, 'material_filter', 'false'),
('CD-MF-14', 1, 'reparable', 'true', 'false', 'true', 'Repairable', 14, NULL, 0, NULL, 'material_filter', 'false'),
('CD-MF-15', 1, 'readOnly', 'true', 'false', 'true', 'Read-only', 15, NULL, 0, NULL, 'material_filter', 'false'),
('CD-MF-16', 1, 'purchaseDateMin', 'true', 'false', 'true', 'Purchased after', 16, NULL, 0, NULL, 'material_filter', 'false'),
('CD-MF-17', 1, 'purchaseDateMax', 'true', 'false', 'true', 'Purchased before', 17, NULL, 0, NULL, 'material_filter', 'false'),
('CD-MF-18', 1, 'locationBoxLink', 'true', 'false', 'true', 'Location', 18, NULL, 0, NULL, 'material_filter', 'false'),
('CD-MF-19', 1, 'site', 'true', 'false', 'true', 'Site', 19, NULL, 0, NULL, 'material_filter', 'false');

-- Schéma des bases de contenu d'un modèle (lues par DAL)
CREATE TABLE VARIABLE (name TEXT, value TEXT);
CREATE TABLE SILHOUETTE (id TEXT, name TEXT, iso TEXT);
CREATE TABLE EQUIPEMENT (id TEXT, title TEXT, iso TEXT);
CREATE TABLE SCREEN (id TEXT, title TEXT, equip_id TEXT, iso TEXT);
CREATE TABLE ELEMENT (id INTEGER, screen_id TEXT, type TEXT, value TEXT, xml_id TEXT, iso TEXT);
CREATE TABLE ICONS (element_id INTEGER, icon_name TEXT);
CREATE TABLE IMAGEITEM (screen_id TEXT, img_name TEXT);
CREATE TABLE CONTENUCONNEX (screen_id_from TEXT, screen_id_to TEXT);
CREATE TABLE OPTION_EQ (id TEXT, name TEXT, option_eq_itm_selected_id TEXT, iso TEXT);
CREATE TABLE OPTION_EQ_ITM (id TEXT, itemname TEXT, name TEXT, option_eq_id TEXT, iso TEXT);
CREATE TABLE DOCU (id TEXT, img TEXT, text TEXT, type TEXT, related_id TEXT, parent_id TEXT, iso TEXT);
CREATE TABLE CLICKIMG (id TEXT, img_click_name TEXT);
CREATE TABLE CLICKZONE (x INTEGER, y INTEGER, width INTEGER, height INTEGER, equip_id TEXT, img_click_id TEXT);
CREATE TABLE SOMMAIRE (title TEXT, xml_id TEXT, target_type TEXT, img TEXT, target_id TEXT, related_option TEXT, parent_id TEXT, iso TEXT);

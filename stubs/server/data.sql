-- Contenu d'exemple d'un modèle ; build.sh remplace @MODEL@ et @TEMOIN@ (équipement des témoins)
INSERT INTO VARIABLE VALUES ('millesime', '06_2026');
INSERT INTO SILHOUETTE VALUES ('1', 'BERLINE', 'fr'), ('2', 'SW', 'fr');

INSERT INTO EQUIPEMENT VALUES
	('10', 'Boîte de vitesses manuelle', 'fr'),
	('11', 'Boîte de vitesses automatique', 'fr'),
	('20', 'Navigation', 'fr'),
	('30', 'Climatisation', 'fr'),
	('@TEMOIN@', 'Témoins', 'fr');
INSERT INTO SCREEN VALUES
	('101', 'Boîte manuelle', '10', 'fr'),
	('111', 'Boîte automatique', '11', 'fr'),
	('201', 'Écran de navigation', '20', 'fr'),
	('202', 'Vidéo de navigation', '20', 'fr'),
	('301', 'Réglages', '30', 'fr'),
	('302', 'Climatisation automatique', '30', 'fr'),
	('303', 'Désembuage', '30', 'fr'),
	('321', 'Pression d''huile', '@TEMOIN@', 'fr'),
	('322', 'Freinage', '@TEMOIN@', 'fr'),
	('323', 'Niveau d''huile', '@TEMOIN@', 'fr');
INSERT INTO IMAGEITEM VALUES
	('101', 'bvm.png'), ('111', 'bva.png'), ('201', 'nav.gif'), ('202', 'http://media.example/nav.mp4'),
	('301', 'clim.png'), ('302', 'clim.png'), ('303', 'desembuage.png'),
	('321', 'temoin_huile.png'), ('322', 'temoin_frein.png'), ('323', 'temoin_huile.png');
INSERT INTO ELEMENT VALUES
	(1, '301', 'TITLE', ' de la @MODEL@', 'e1', 'fr'),
	(2, '301', 'ACCROCHE', 'Réglez la température à votre goût.', 'e2', 'fr'),
	(3, '301', 'SUBTITLE', 'Commandes', 'e3', 'fr'),
	(4, '301', 'TEXT', 'Tournez la molette <wb>5</wb> pour augmenter la température.', 'e4', 'fr'),
	(5, '301', 'ITEM', 'Position A : automatique.', 'e5', 'fr'),
	(6, '301', 'ANNOTATION', 'Voir aussi le désembuage.', 'e6', 'fr'),
	(7, '301', 'BONSUSAGES', 'Gardez les aérateurs dégagés.', 'e7', 'fr'),
	(8, '301', 'BONSUSAGES', 'Ventilez l''habitacle avant de démarrer.', 'e8', 'fr'),
	(9, '301', 'TITLE', 'Entretien', 'e9', 'fr'),
	(10, '301', 'TEXT', 'Faites contrôler le circuit chaque année.', 'e10', 'fr'),
	(11, '302', 'TEXT', 'La climatisation automatique régule seule la température.', 'e11', 'fr'),
	(12, '303', 'TEXT', 'Appuyez sur la touche de désembuage.', 'e12', 'fr'),
	(13, '101', 'TEXT', 'Passez les rapports en débrayant à fond.', 'e13', 'fr'),
	(14, '111', 'TEXT', 'Placez le sélecteur sur D pour rouler.', 'e14', 'fr'),
	(15, '201', 'TEXT', 'Saisissez votre destination sur l''écran tactile.', 'e15', 'fr'),
	(16, '202', 'TEXT', 'Regardez la vidéo de présentation.', 'e16', 'fr'),
	(17, '321', 'TEXT', 'Arrêtez-vous : la pression d''huile est insuffisante.', 'e17', 'fr'),
	(18, '322', 'TEXT', 'Faites vérifier le système de freinage.', 'e18', 'fr'),
	(19, '323', 'TEXT', 'Complétez le niveau d''huile.', 'e19', 'fr');
INSERT INTO ICONS VALUES (4, 'molette.png');
INSERT INTO CONTENUCONNEX VALUES ('301', '101'), ('301', '201');

INSERT INTO OPTION_EQ VALUES ('1', 'Boîte de vitesses', '101', 'fr'), ('2', 'Climatisation', '301', 'fr');
INSERT INTO OPTION_EQ_ITM VALUES
	('101', '101', 'Manuelle', '1', 'fr'), ('111', '111', 'Automatique', '1', 'fr'),
	('301', '301', 'Manuelle', '2', 'fr'), ('302', '!302', 'Automatique', '2', 'fr');

INSERT INTO DOCU VALUES
	('1', 'exterieur.png', 'Extérieur', 'do', NULL, NULL, 'fr'),
	('2', 'interieur.png', 'Intérieur', 'do', NULL, NULL, 'fr'),
	('11', 'avant.png', 'Avant du véhicule', 'im', '501', '1', 'fr'),
	('12', 'arriere.png', 'Arrière du véhicule', 'im', '502', '1', 'fr'),
	('21', 'planche.png', 'Planche de bord', 'im', '503', '2', 'fr'),
	('40', NULL, 'Confort', 'fp', NULL, NULL, 'fr'),
	('41', 'clim.png', 'Climatisation', 'eq', '30', '40', 'fr'),
	('42', 'bvm.png', 'Boîte de vitesses', 'it', '101', '40', 'fr'),
	('43', 'nav.png', 'Navigation', 'it', '201', '40', 'fr');
INSERT INTO CLICKIMG VALUES ('501', 'avant.png'), ('502', 'arriere.png'), ('503', 'planche.png');
INSERT INTO CLICKZONE VALUES
	(10, 10, 80, 60, '301', '501'), (110, 10, 80, 60, '101', '501'),
	(10, 10, 80, 60, '303', '502'), (10, 10, 180, 60, '201', '503');

INSERT INTO SOMMAIRE VALUES
	('Confort', 'S1', 'pa', 'som_confort.png', NULL, NULL, NULL, 'fr'),
	('Conduite', 'S2', 'pa', 'som_conduite.png', NULL, NULL, NULL, 'fr'),
	('Climatisation', 'S3', 'eq', 'som_clim.png', '30', NULL, '1', 'fr'),
	('Planche de bord', 'S4', 'im', 'som_planche.png', '503', NULL, '1', 'fr'),
	('Désembuage', 'S5', 'it', 'som_clim.png', '303', NULL, '1', 'fr'),
	('Boîte automatique', 'S6', 'it', 'som_conduite.png', '111', '111', '2', 'fr'),
	('Fiche prêt à partir', 'S7', 'doc', 'som_fiche.png', NULL, NULL, '2', 'fr'),
	('Sélecteur', 'S8', 'it', 'som_conduite.png', '111', NULL, '6', 'fr');

-- The materials database shipped as assets/sucai.db (built from this script by pom.xml).
-- Material tables hold one row per sticker, frame, border, background or theme; bundled rows
-- point at images under assets sucai/<dir>/ and sucai/<dir>/thumbs/. Rows of zhuti carry the
-- filter name ("overlay") as their category.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE shipin (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, thumbnail TEXT, source TEXT NOT NULL, category TEXT);
INSERT INTO shipin (name, thumbnail, source, category) VALUES ('shipin1', 'asset://sucai/shipin/thumbs/shipin1.png', 'asset://sucai/shipin/shipin1.png', 'shipin');
INSERT INTO shipin (name, thumbnail, source, category) VALUES ('shipin2', 'asset://sucai/shipin/thumbs/shipin2.png', 'asset://sucai/shipin/shipin2.png', 'shipin');
CREATE TABLE juese (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, thumbnail TEXT, source TEXT NOT NULL, category TEXT);
INSERT INTO juese (name, thumbnail, source, category) VALUES ('juese1', 'asset://sucai/juese/thumbs/juese1.png', 'asset://sucai/juese/juese1.png', 'juese');
INSERT INTO juese (name, thumbnail, source, category) VALUES ('juese2', 'asset://sucai/juese/thumbs/juese2.png', 'asset://sucai/juese/juese2.png', 'juese');
CREATE TABLE egao (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, thumbnail TEXT, source TEXT NOT NULL, category TEXT);
INSERT INTO egao (name, thumbnail, source, category) VALUES ('egao1', 'asset://sucai/egao/thumbs/egao1.png', 'asset://sucai/egao/egao1.png', 'egao');
INSERT INTO egao (name, thumbnail, source, category) VALUES ('egao2', 'asset://sucai/egao/thumbs/egao2.png', 'asset://sucai/egao/egao2.png', 'egao');
CREATE TABLE wenben (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, thumbnail TEXT, source TEXT NOT NULL, category TEXT);
INSERT INTO wenben (name, thumbnail, source, category) VALUES ('wenben1', 'asset://sucai/wenben/thumbs/wenben1.png', 'asset://sucai/wenben/wenben1.png', 'wenben');
INSERT INTO wenben (name, thumbnail, source, category) VALUES ('wenben2', 'asset://sucai/wenben/thumbs/wenben2.png', 'asset://sucai/wenben/wenben2.png', 'wenben');
CREATE TABLE saihong (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, thumbnail TEXT, source TEXT NOT NULL, category TEXT);
INSERT INTO saihong (name, thumbnail, source, category) VALUES ('saihong1', 'asset://sucai/saihong/thumbs/saihong1.png', 'asset://sucai/saihong/saihong1.png', 'saihong');
INSERT INTO saihong (name, thumbnail, source, category) VALUES ('saihong2', 'asset://sucai/saihong/thumbs/saihong2.png', 'asset://sucai/saihong/saihong2.png', 'saihong');
CREATE TABLE qipao (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, thumbnail TEXT, source TEXT NOT NULL, category TEXT);
INSERT INTO qipao (name, thumbnail, source, category) VALUES ('qipao1', 'asset://sucai/qipao/thumbs/qipao1.png', 'asset://sucai/qipao/qipao1.png', 'qipao');
INSERT INTO qipao (name, thumbnail, source, category) VALUES ('qipao2', 'asset://sucai/qipao/thumbs/qipao2.png', 'asset://sucai/qipao/qipao2.png', 'qipao');
CREATE TABLE meihua (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, thumbnail TEXT, source TEXT NOT NULL, category TEXT);
INSERT INTO meihua (name, thumbnail, source, category) VALUES ('meihua1', 'asset://sucai/meihua/thumbs/meihua1.png', 'asset://sucai/meihua/meihua1.png', 'meihua');
INSERT INTO meihua (name, thumbnail, source, category) VALUES ('meihua2', 'asset://sucai/meihua/thumbs/meihua2.png', 'asset://sucai/meihua/meihua2.png', 'meihua');
CREATE TABLE beijing (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, thumbnail TEXT, source TEXT NOT NULL, category TEXT);
INSERT INTO beijing (name, thumbnail, source, category) VALUES ('beijing1', 'asset://sucai/beijing/thumbs/beijing1.png', 'asset://sucai/beijing/beijing1.png', 'beijing');
INSERT INTO beijing (name, thumbnail, source, category) VALUES ('beijing2', 'asset://sucai/beijing/thumbs/beijing2.png', 'asset://sucai/beijing/beijing2.png', 'beijing');
CREATE TABLE border (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, thumbnail TEXT, source TEXT NOT NULL, category TEXT);
INSERT INTO border (name, thumbnail, source, category) VALUES ('border1', 'asset://sucai/border/thumbs/border1.png', 'asset://sucai/border/border1.png', 'border');
INSERT INTO border (name, thumbnail, source, category) VALUES ('border2', 'asset://sucai/border/thumbs/border2.png', 'asset://sucai/border/border2.png', 'border');
CREATE TABLE lxiangkuang (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, thumbnail TEXT, source TEXT NOT NULL, category TEXT);
INSERT INTO lxiangkuang (name, thumbnail, source, category) VALUES ('lxiangkuang1', 'asset://sucai/xiangkuang/landscape/thumbs/lxiangkuang1.png', 'asset://sucai/xiangkuang/landscape/lxiangkuang1.png', 'lxiangkuang');
INSERT INTO lxiangkuang (name, thumbnail, source, category) VALUES ('lxiangkuang2', 'asset://sucai/xiangkuang/landscape/thumbs/lxiangkuang2.png', 'asset://sucai/xiangkuang/landscape/lxiangkuang2.png', 'lxiangkuang');
CREATE TABLE pxiangkuang (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, thumbnail TEXT, source TEXT NOT NULL, category TEXT);
INSERT INTO pxiangkuang (name, thumbnail, source, category) VALUES ('pxiangkuang1', 'asset://sucai/xiangkuang/portrait/thumbs/pxiangkuang1.png', 'asset://sucai/xiangkuang/portrait/pxiangkuang1.png', 'pxiangkuang');
INSERT INTO pxiangkuang (name, thumbnail, source, category) VALUES ('pxiangkuang2', 'asset://sucai/xiangkuang/portrait/thumbs/pxiangkuang2.png', 'asset://sucai/xiangkuang/portrait/pxiangkuang2.png', 'pxiangkuang');
CREATE TABLE zhuti (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, thumbnail TEXT, source TEXT NOT NULL, category TEXT);
INSERT INTO zhuti (name, thumbnail, source, category) VALUES ('zhuti1', 'asset://sucai/zhuti/thumbs/zhuti1.png', 'asset://sucai/zhuti/zhuti1.png', 'overlay');
INSERT INTO zhuti (name, thumbnail, source, category) VALUES ('zhuti2', 'asset://sucai/zhuti/thumbs/zhuti2.png', 'asset://sucai/zhuti/zhuti2.png', 'overlay');
-- Collage templates: line 1 "width,height", then one "left,top,width,height,rotate,scale" a cell.
CREATE TABLE pintu (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, thumbnail TEXT, source TEXT NOT NULL, capacity INTEGER, category TEXT);
INSERT INTO pintu (name, thumbnail, source, capacity, category) VALUES ('moban1', NULL, 'asset://sucai/pintu/moban1.txt', 1, 'pintu');
INSERT INTO pintu (name, thumbnail, source, capacity, category) VALUES ('moban2', NULL, 'asset://sucai/pintu/moban2.txt', 2, 'pintu');
INSERT INTO pintu (name, thumbnail, source, capacity, category) VALUES ('moban3', NULL, 'asset://sucai/pintu/moban3.txt', 3, 'pintu');
INSERT INTO pintu (name, thumbnail, source, capacity, category) VALUES ('moban4', NULL, 'asset://sucai/pintu/moban4.txt', 4, 'pintu');
INSERT INTO pintu (name, thumbnail, source, capacity, category) VALUES ('moban5', NULL, 'asset://sucai/pintu/moban5.txt', 5, 'pintu');
INSERT INTO pintu (name, thumbnail, source, capacity, category) VALUES ('moban6', NULL, 'asset://sucai/pintu/moban6.txt', 6, 'pintu');
INSERT INTO pintu (name, thumbnail, source, capacity, category) VALUES ('moban7', NULL, 'asset://sucai/pintu/moban7.txt', 7, 'pintu');
INSERT INTO pintu (name, thumbnail, source, capacity, category) VALUES ('moban8', NULL, 'asset://sucai/pintu/moban8.txt', 8, 'pintu');
INSERT INTO pintu (name, thumbnail, source, capacity, category) VALUES ('moban9', NULL, 'asset://sucai/pintu/moban9.txt', 9, 'pintu');
CREATE TABLE version (_id INTEGER PRIMARY KEY AUTOINCREMENT, versionName TEXT, versionCode INTEGER);
INSERT INTO version (versionName, versionCode) VALUES ('1.0', 1);

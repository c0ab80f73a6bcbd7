-- Pagelets of the example web app (AppName "example"): page 1 is the virtual root.
DELETE FROM pja.BigpipePagelet WHERE PageletId < 1000;
DELETE FROM pja.BigpipePageletResource WHERE ResourceId < 1000;
DELETE FROM pja.BigpipePageletTreeNode WHERE TreeNodeId < 1000;
INSERT INTO pja.BigpipePagelet VALUES (1, 'home', 'example', '/index.jsp', 'the home page', 1),
  (2, 'news', 'example', '/pagelets/news.jsp', 'news box', 0),
  (3, 'weather', 'example', '/pagelets/weather.jsp', 'weather box', 0);
INSERT INTO pja.BigpipePageletResource VALUES (1, 2, 'newsStyle', 'css', '/css/news.css'), (2, 2, 'newsScript', 'js', '/js/news.js');
INSERT INTO pja.BigpipePageletTreeNode VALUES (10, 1, 0, '', 1), (11, 2, 10, '10', 2), (12, 3, 10, '10', 1);
INSERT IGNORE INTO pja.BadWords VALUES ('spam', 4);
INSERT IGNORE INTO pja.BadWordOmitChars VALUES ('.');

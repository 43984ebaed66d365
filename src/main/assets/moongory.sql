-- Source of moongory.sqlite: sqlite3 moongory.sqlite < moongory.sql
-- Each table is read by column position: big, middle, small, title, noview (1 hides the row).
CREATE TABLE goods (big INTEGER, middle INTEGER, small INTEGER, title TEXT, noview INTEGER);
CREATE TABLE theme (big INTEGER, middle INTEGER, small INTEGER, title TEXT, noview INTEGER);
CREATE TABLE travel (big INTEGER, middle INTEGER, small INTEGER, title TEXT, noview INTEGER);

INSERT INTO goods VALUES (1, 0, 0, '특산품', 0);
INSERT INTO goods VALUES (1, 1, 0, '농산물', 0);
INSERT INTO goods VALUES (1, 1, 1, '감자', 0);
INSERT INTO goods VALUES (1, 1, 2, '옥수수', 0);
INSERT INTO goods VALUES (1, 2, 0, '수산물', 0);
INSERT INTO goods VALUES (1, 2, 1, '오징어', 0);
INSERT INTO goods VALUES (2, 0, 0, '공예품', 0);
INSERT INTO goods VALUES (2, 1, 0, '도자기', 0);
INSERT INTO goods VALUES (2, 1, 1, '백자', 0);
INSERT INTO goods VALUES (3, 0, 0, '숨김 분류', 1);

INSERT INTO theme VALUES (1, 0, 0, '자연', 0);
INSERT INTO theme VALUES (1, 1, 0, '산', 0);
INSERT INTO theme VALUES (1, 1, 1, '명산', 0);
INSERT INTO theme VALUES (1, 1, 2, '계곡', 0);
INSERT INTO theme VALUES (1, 2, 0, '바다', 0);
INSERT INTO theme VALUES (1, 2, 1, '해수욕장', 0);
INSERT INTO theme VALUES (2, 0, 0, '역사', 0);
INSERT INTO theme VALUES (2, 1, 0, '사찰', 0);
INSERT INTO theme VALUES (2, 1, 1, '고찰', 0);
INSERT INTO theme VALUES (3, 0, 0, '숨김 분류', 1);

INSERT INTO travel VALUES (2, 0, 0, '강원', 0);
INSERT INTO travel VALUES (2, 21, 0, '속초', 0);
INSERT INTO travel VALUES (2, 21, 1, '관광지', 0);
INSERT INTO travel VALUES (2, 21, 2, '음식점', 0);
INSERT INTO travel VALUES (2, 21, 3, '숨김 분류', 1);
INSERT INTO travel VALUES (19, 0, 0, '경북', 0);
INSERT INTO travel VALUES (19, 11, 0, '경주', 0);
INSERT INTO travel VALUES (19, 11, 1, '관광지', 0);
INSERT INTO travel VALUES (19, 11, 2, '숙박', 0);
INSERT INTO travel VALUES (18, 0, 0, '충북', 0);
INSERT INTO travel VALUES (18, 3, 0, '단양', 0);
INSERT INTO travel VALUES (18, 3, 1, '관광지', 0);

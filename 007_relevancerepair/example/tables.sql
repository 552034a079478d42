CREATE TABLE person (id INT PRIMARY KEY, name VARCHAR(50));
CREATE TABLE person_fix (pid INT, name VARCHAR(50));
INSERT INTO person VALUES (1, 'broken'), (2, 'broken'), (3, 'broken');
INSERT INTO person_fix VALUES (1, 'Alice'), (2, NULL);

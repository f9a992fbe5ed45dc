CREATE TABLE IF NOT EXISTS users (userid TEXT PRIMARY KEY, username TEXT, created INTEGER);
CREATE TABLE IF NOT EXISTS statistics (userid TEXT, event_code TEXT, time INTEGER, parameters TEXT, UNIQUE (userid, event_code, time, parameters));

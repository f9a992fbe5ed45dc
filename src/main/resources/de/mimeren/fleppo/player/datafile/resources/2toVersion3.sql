CREATE TABLE IF NOT EXISTS menus ([id] VARCHAR, [key] VARCHAR, [value] VARCHAR, PRIMARY KEY (id, key));
CREATE TABLE IF NOT EXISTS menustyles ([id] VARCHAR, [key] VARCHAR, [value] VARCHAR, PRIMARY KEY (id, key));

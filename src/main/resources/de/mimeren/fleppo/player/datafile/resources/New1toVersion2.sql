INSERT OR IGNORE INTO exercises SELECT id, 'uid', 'Fleppo Home I ' || id FROM exercises WHERE key = 'classname';

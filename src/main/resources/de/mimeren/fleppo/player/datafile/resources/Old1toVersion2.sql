INSERT OR IGNORE INTO exercises SELECT id, 'uid', 'Fleppo Home I ' || id FROM exercises WHERE key = 'classname';
INSERT OR IGNORE INTO exercisestyles VALUES ('WritePicture', 'audioFlat[0]', 'snd/feedback/fast.ogg');

package de.mimeren.fleppo.player.materials;

/**
 * Diese Klasse modelliert einen Fehler beim Auffinden eines Materialservers im Internet. In der Regel ist dies auf einen fehlenden Zugriff auf
 * einen Server zurückzuführen, es kann aber auch sein, dass die URL des Servers nicht stimmt.
 */
class HostNotFoundExeption extends Exception {
}

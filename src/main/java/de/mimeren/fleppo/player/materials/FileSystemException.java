package de.mimeren.fleppo.player.materials;

/**
 * Diese Klasse modelliert einen Fehler im Dateisystem, der verhindert, ein Material zu laden.
 */
class FileSystemException extends Exception {
}

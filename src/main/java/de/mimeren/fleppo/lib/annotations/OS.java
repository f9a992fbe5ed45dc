/*
 * Lists the three platforms that the OperatingSystem annotation can name.
 */
package de.mimeren.fleppo.lib.annotations;

public enum OS {
	Windows, Linux, Macintosh;
}

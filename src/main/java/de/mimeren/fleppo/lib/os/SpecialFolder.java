/*
 * Holds integer identifiers of Windows special folders as plain constants. The outer class names a
 * common subset, and the nested Shell32 class lists CSIDL_ names with the same numbers, so
 * SpecialFolder.Cookies and Shell32.CSIDL_COOKIES are interchangeable. The class holds only
 * values.
 */
package de.mimeren.fleppo.lib.os;

/** Identifiers of special system folders, matching the Windows CSIDL values.
 */
public class SpecialFolder
{	
	/**
	 * Each outer value equals the Shell32 constant for the same folder, e.g. ApplicationData and
	 * CSIDL_APPDATA are both 26, so change both together.
	 */
	public static final int ApplicationData = 26;
	public static final int CommonApplicationData = 35;
	public static final int LocalApplicationData = 28;
	public static final int Cookies = 33;
	/**
	 * Desktop is 0, the default of an unset int, so 0 cannot serve as a "no folder" marker.
	 */
	public static final int Desktop = 0;
	public static final int Favorites = 6;
	public static final int History = 34;
	public static final int InternetCache = 32;
	public static final int Programs = 2;
	public static final int MyMusic = 13;
	public static final int MyPictures = 39;
	public static final int Recent = 8;
	public static final int SendTo = 9;
	public static final int StartMenu = 11;
	public static final int Startup = 7;
	/**
	 * This field shadows java.lang.System inside SpecialFolder: there, System.out would name this
	 * int, so code added here must write java.lang.System.
	 */
	public static final int System = 37;
	public static final int Templates = 21;	

	public static final int DesktopDirectory = 16;
	public static final int Personal = 5;
	/**
	 * Personal and MyDocuments share 5, so a switch over these constants may use only one of them
	 * as a case label, and a stored 5 cannot tell which name was meant.
	 */
	public static final int MyDocuments = 5;
	
	public static final int ProgramFiles = 38;
	/**
	 * Matches CSIDL_PROGRAM_FILES_COMMON, not a CSIDL_COMMON_ name.
	 */
	public static final int CommonProgramFiles = 43;
	
	/**
	 * Package-private, so only classes in de.mimeren.fleppo.lib.os can use these names; other
	 * callers use the outer constants.
	 */
	static class Shell32
	{
		public static final int CSIDL_DESKTOP = 0;
		public static final int CSIDL_INTERNET = 1;
		public static final int CSIDL_PROGRAMS = 2;
		public static final int CSIDL_CONTROLS = 3;
		public static final int CSIDL_PRINTERS = 4;
		public static final int CSIDL_PERSONAL = 5;      
		public static final int CSIDL_FAVORITES = 6;
		public static final int CSIDL_STARTUP = 7;
		public static final int CSIDL_RECENT = 8;        
		public static final int CSIDL_SENDTO = 9;
		public static final int CSIDL_BITBUCKET = 10;     
		public static final int CSIDL_STARTMENU = 11;
		/**
		 * Same value as CSIDL_PERSONAL above, so the duplicate-label rule for switches applies
		 * here too.
		 */
		public static final int CSIDL_MYDOCUMENTS = 5;   
		public static final int CSIDL_MYMUSIC = 13;      
		public static final int CSIDL_MYVIDEO = 14;      
		public static final int CSIDL_DESKTOPDIRECTORY = 16;
		/**
		 * The numbers are not contiguous (12, 15, 50 to 52 and 60 are absent), so code must not
		 * loop over a range expecting each value to have a name.
		 */
		public static final int CSIDL_DRIVES = 17;
		public static final int CSIDL_NETWORK = 18;
		public static final int CSIDL_NETHOOD = 19;
		public static final int CSIDL_FONTS = 20;
		public static final int CSIDL_TEMPLATES = 21;
		public static final int CSIDL_COMMON_STARTMENU = 22;
		public static final int CSIDL_COMMON_PROGRAMS = 23; 
		public static final int CSIDL_COMMON_STARTUP = 24;
		public static final int CSIDL_COMMON_DESKTOPDIRECTORY = 25;
		public static final int CSIDL_APPDATA = 26;        
		public static final int CSIDL_PRINTHOOD = 27;   
		public static final int CSIDL_LOCAL_APPDATA = 28;        
		public static final int CSIDL_ALTSTARTUP = 29;          
		public static final int CSIDL_COMMON_ALTSTARTUP = 30;   
		public static final int CSIDL_COMMON_FAVORITES = 31;   
		public static final int CSIDL_INTERNET_CACHE = 32;
		public static final int CSIDL_COOKIES = 33;
		public static final int CSIDL_HISTORY = 34;
		public static final int CSIDL_COMMON_APPDATA = 35;  
		public static final int CSIDL_WINDOWS = 36;         
		public static final int CSIDL_SYSTEM = 37;        
		public static final int CSIDL_PROGRAM_FILES = 38;  
		public static final int CSIDL_MYPICTURES = 39;    
		public static final int CSIDL_PROFILE = 40;          
		public static final int CSIDL_SYSTEMX86 = 41;      
		public static final int CSIDL_PROGRAM_FILESX86 = 42; 
		public static final int CSIDL_PROGRAM_FILES_COMMON = 43; 
		public static final int CSIDL_PROGRAM_FILES_COMMONX86 = 44;
		public static final int CSIDL_COMMON_TEMPLATES = 45;     
		public static final int CSIDL_COMMON_DOCUMENTS = 46;   
		public static final int CSIDL_COMMON_ADMINTOOLS = 47;    
		public static final int CSIDL_ADMINTOOLS = 48;           
		public static final int CSIDL_CONNECTIONS = 49;     
		public static final int CSIDL_COMMON_MUSIC = 53;     
		public static final int CSIDL_COMMON_PICTURES = 54;  
		public static final int CSIDL_COMMON_VIDEO = 55;    
		public static final int CSIDL_RESOURCES = 56;    
		public static final int CSIDL_RESOURCES_LOCALIZED = 57; 
		public static final int CSIDL_COMMON_OEM_LINKS = 58;
		public static final int CSIDL_CDBURN_AREA = 59; 
		public static final int CSIDL_COMPUTERSNEARME = 61;  
	
	}
}

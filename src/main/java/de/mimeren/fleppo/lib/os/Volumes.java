/*
 * Lists mounted volumes: on Windows the file system roots, elsewhere mount points parsed from
 * mount output obtained via ProcessHelper.readCommand. getInfo turns each line into a VolumeInfo
 * whose VolumeType comes from the file system name, with separate parsers for the Linux and Mac
 * layouts; list keeps paths of known type. getInfo throws UnsupportedOperationException on other
 * platforms, which list avoids on Windows.
 */
package de.mimeren.fleppo.lib.os;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class Volumes
{
	/**
	 * Sample of the Mac layout: device, " on ", mount point, then the type as first entry in the
	 * parentheses.
	 */
	private static final String MAC_MountOutput = 
			"/dev/disk0s2 on / (hfs, local, journaled)\n" +
			"devfs on /dev (devfs, local, nobrowse)\n" +
			"map -hosts on /net (autofs, nosuid, automounted, nobrowse)\n" +
			"map auto_home on /home (autofs, automounted, nobrowse)\n" +
			"//sampleuser@192.168.178.170/Image on /Volumes/Image (smbfs, nodev, nosuid, mounted by sampleuser)\n" +
			"/dev/disk1 on /Volumes/Fleppo Home I (cd9660, local, nodev, nosuid, read-only, noowners)\n" +
			"/dev/disk2s1 on /Volumes/FLEPPO2GO (msdos, local, nodev, nosuid, noowners)\n";
			
	
	/**
	 * Sample of the Linux layout, where the type follows " type " and the parentheses hold only
	 * options.
	 */
	private static final String LINUX_MountOutput = 
			"/dev/sdf1 on / type ext4 (rw,errors=remount-ro)\n" +
			"proc on /proc type proc (rw,noexec,nosuid,nodev)\n" +
			"none on /sys type sysfs (rw,noexec,nosuid,nodev)\n" +
			"fusectl on /sys/fs/fuse/connections type fusectl (rw)\n" +
			"none on /sys/kernel/debug type debugfs (rw)\n" +
			"none on /sys/kernel/security type securityfs (rw)\n" +
			"none on /dev type devtmpfs (rw,mode=0755)\n" +
			"none on /dev/pts type devpts (rw,noexec,nosuid,gid=5,mode=0620)\n" +
			"none on /dev/shm type tmpfs (rw,nosuid,nodev)\n" +
			"none on /var/run type tmpfs (rw,nosuid,mode=0755)\n" +
			"none on /var/lock type tmpfs (rw,noexec,nosuid,nodev)\n" +
			"/dev/sdf3 on /home type ext4 (rw)\n" +
			"/dev/md0 on /filestore type ext4 (rw,errors=remount-ro)\n" +
			"binfmt_misc on /proc/sys/fs/binfmt_misc type binfmt_misc (rw,noexec,nosuid,nodev)";
	
	
	public static enum VolumeType { CD, DVD, FAT, NTFS, Samba, HFS, Auto, Unknown, EXT}
	
	public static class VolumeInfo
	{
		public final VolumeType type;
		public final File path;
		public final String name;
		
		public VolumeInfo(VolumeType t, File p)
		{
			type = t; path = p;
			// getName is the last path element, so for the root / the name is empty.
			name = path.getName();
		}
		
		@Override
		public String toString()
		{
			return path.getPath() + " - " + name + " - " + type;
		}
	}
	
	public static List<File> list()
	{
		List<File> info = new LinkedList<File>();
		
		if(PlatformUtilities.isWindows())
		{
			info.addAll(Arrays.asList(File.listRoots()));
		}
		else
		{
			List<VolumeInfo> volumes = getInfo();
			for(VolumeInfo volume : volumes)
			{
				// Types such as proc, sysfs or tmpfs in the Linux sample are dropped; / with ext4
				// stays.
				if(volume.type != VolumeType.Unknown)
					info.add(volume.path);
			}
		}
		
		return info;
	}
	
	public static List<VolumeInfo> getInfo()
	{
		List<VolumeInfo> info = new LinkedList<VolumeInfo>();
		
		if(PlatformUtilities.isLinux()) 
		{
			List<String> mounts = ProcessHelper.readCommand("mount");
			for(String mount : mounts)
			{
				// Each line must contain " on /", " type " and "("; otherwise a substring index is
				// -1 and a StringIndexOutOfBoundsException escapes.
				String deviceName = mount.substring(0, mount.indexOf(" on /"));
				String allOptions = mount.substring(mount.lastIndexOf("("));
				allOptions = allOptions.substring(1, allOptions.length()-1);
				
				String type = mount.substring(
						" type ".length() + mount.indexOf(" type "), 
						mount.indexOf(" ", mount.indexOf(" type ")+" type ".length())).toLowerCase();
				
				// For "/dev/sdf3 on /home type ext4 (rw)": deviceName is /dev/sdf3, type is ext4,
				// and the mount point runs from index 13 to the last " type ", giving /home;
				// spaces inside a mount point survive.
				String devicePath = mount.substring(
						(deviceName.length() + " on ".length()), 
						mount.lastIndexOf(" type "));
				
				VolumeType volType;
				if("iso9660".equals(type)) volType = VolumeType.CD;
				else if("udf".equals(type)) volType = VolumeType.DVD;
				else if("ext2".equals(type) || "ext3".equals(type) || "ext4".equals(type)) volType = VolumeType.EXT;					
				else if("hfs".equals(type)) volType = VolumeType.HFS;					
				else if("ntfs".equals(type)) volType = VolumeType.NTFS;
				else if("vfat".equals(type)) volType = VolumeType.FAT;
				else if("autofs".equals(type)) volType = VolumeType.Auto;
				else if("cifs".equals(type) || "smbfs".equals(type)) volType = VolumeType.Samba;
				else volType = VolumeType.Unknown;
				
				File device;
				// Canonicalising resolves symbolic links; if it fails the absolute path is used so
				// the entry is still listed.
				try
				{
					device = new File(devicePath).getCanonicalFile();					
				}
				catch(IOException ex)
				{
					device = new File(devicePath).getAbsoluteFile();
				}
				
				info.add(new VolumeInfo(volType, device));
			}
			return info;
		}
		else if(PlatformUtilities.isMacintosh())
		{
			List<String> mounts = ProcessHelper.readCommand("mount");
			for(String mount : mounts)
			{
				String deviceName = mount.substring(0, mount.indexOf(" on /"));
				String allOptions = mount.substring(mount.lastIndexOf("("));
				allOptions = allOptions.substring(1, allOptions.length()-1);
				
				// Mac lines have no " type " word, so the type is the first option, e.g. cd9660
				// for /Volumes/Fleppo Home I, which maps to CD.
				String type = allOptions.split("[,]")[0].trim().toLowerCase();
				
				// the mount point ends before the space preceding the option list
				String devicePath = mount.substring(
						(deviceName.length() + " on ".length()), 
						mount.lastIndexOf(" ("));
				
				VolumeType volType;
				// Names differ from Linux: cd9660 and msdos stand where iso9660 and vfat are
				// checked above.
				if("cd9660".equals(type)) volType = VolumeType.CD;
				else if("udf".equals(type)) volType = VolumeType.DVD;
				else if("ext2".equals(type) || "ext3".equals(type) || "ext4".equals(type)) volType = VolumeType.EXT;
				else if("hfs".equals(type)) volType = VolumeType.HFS;					
				else if("ntfs".equals(type)) volType = VolumeType.NTFS;
				else if("msdos".equals(type)) volType = VolumeType.FAT;					
				else if("autofs".equals(type)) volType = VolumeType.Auto;
				else if("cifs".equals(type) || "smbfs".equals(type)) volType = VolumeType.Samba;
				else volType = VolumeType.Unknown;
				
				File device;
				try
				{
					device = new File(devicePath).getCanonicalFile();					
				}
				catch(IOException ex)
				{
					device = new File(devicePath).getAbsoluteFile();
				}
				
				info.add(new VolumeInfo(volType, device));
			}
			return info;
		}
		else
		{
			throw new UnsupportedOperationException();
		}
	}
	
	public static void main(String[] args)
	{
		// The list's toString separates elements with ", ", so replacing commas puts each
		// VolumeInfo on its own line.
		System.out.println(Volumes.getInfo().toString().replaceAll(",", "\n"));
	}
	
}

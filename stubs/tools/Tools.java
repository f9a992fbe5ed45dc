/*
 * Stand-in for the external updater tools.jar, which ToolsLauncher starts elevated (on Linux
 * through gksudo) with the path of a properties XML. It does what the XML asks:
 *   updateZip=true: unpacks the zip "from" into the folder of "to" (the program folder) and
 *                   removes the zip, so the next start runs the updated program;
 *   copy=true:      copies "from" to "to".
 * Build into the program folder: javac -d target/tools stubs/tools/Tools.java
 *                                jar cfe target/run/tools.jar Tools -C target/tools .
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Tools {

    public static void main(String[] args) throws IOException {
        Properties job = new Properties();
        try (InputStream in = new FileInputStream(args[0])) {
            job.loadFromXML(in);
        }
        File from = new File(job.getProperty("from"));
        File to = new File(job.getProperty("to"));
        if ("true".equals(job.getProperty("updateZip"))) {
            Path folder = to.getAbsoluteFile().getParentFile().toPath().normalize();
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(from))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                    Path target = folder.resolve(entry.getName()).normalize();
                    if (!target.startsWith(folder)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        Files.createDirectories(target);
                    } else {
                        Files.createDirectories(target.getParent());
                        Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            Files.delete(from.toPath());
            System.out.println("update " + from + " unpacked into " + folder);
        } else if ("true".equals(job.getProperty("copy"))) {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("copied " + from + " to " + to);
        }
    }
}

/*
 * Runs KVM virtual machines through libvirt on the local system hypervisor and exposes their VNC
 * displays as images. getDomain builds each domain's XML and creates raw disk images under a
 * shared directory. Through getThumbDriveXml and initializeThumbDrive, it can also add a
 * FAT-formatted removable drive keyed by a UUID. Every method shares one connection, held in a
 * static field and reopened when it drops. Once a domain runs, getVncPorts reads its display port
 * from the live XML, and startVncSession connects a client that hands each screen update to a
 * consumer as a BufferedImage.
 */
package mods.hexagon.craftcompute.vm;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.libvirt.Connect;
import org.libvirt.Domain;
import org.libvirt.LibvirtException;
import com.shinyhut.vernacular.client.VernacularClient;
import com.shinyhut.vernacular.client.VernacularConfig;
import com.shinyhut.vernacular.client.rendering.ColorDepth;

public class VmManager {
    /**
     * Opened lazily by getConnection and replaced whenever it no longer reports itself connected,
     * so callers never hold a stale handle through this class.
     */
    private static Connect conn;

    public static Connect getConnection() throws LibvirtException {
        if (conn == null || !conn.isConnected()) {
            conn = new Connect("qemu:///system");
        }
        return conn;
    }

    public static void stopAllVms() {
        try {
            Connect c = getConnection();
            // listDomains yields only active domain IDs, so defined but stopped domains are left
            // alone; destroy is an immediate power-off rather than a guest shutdown.
            for (int id : c.listDomains()) {
                Domain dom = c.domainLookupByID(id);
                if (dom.getName().startsWith("cc_")) {
                    dom.destroy();
                }
            }
        } catch (LibvirtException e) {
            // A failed lookup or destroy leaves the loop at that point, so domains listed after it
            // stay running.
            e.printStackTrace();
        }
    }

    /**
     * Returns a disk XML fragment for splicing into a domain definition, or an empty string when
     * the id is null or the image cannot be created, so getDomain can append the result without
     * checking.
     */
    public static String getThumbDriveXml(UUID thumbDriveId) {
        if (thumbDriveId == null) return "";
        
        File libvirtStorageDir = new File("/var/tmp/craftcompute/vms");
        File thumbFile = new File(libvirtStorageDir, "thumb_" + thumbDriveId + ".img");
        
        if (!thumbFile.exists()) {
            try {
                if (!libvirtStorageDir.exists()) {
                    libvirtStorageDir.mkdirs();
                }
                
                try (RandomAccessFile raf = new RandomAccessFile(thumbFile, "rw")) {
                    // 5L * 1024 * 1024 * 1024 = 5,368,709,120 bytes; the long literal keeps the
                    // product from wrapping, which it would in int arithmetic.
                    raf.setLength(5L * 1024 * 1024 * 1024);
                }
                
                // Initialize thumb drive with thumbdrive.md
                initializeThumbDrive(thumbFile, thumbDriveId);
                
            } catch (Exception ex) {
                ex.printStackTrace();
                // A partial image is removed, so a later call creates it again, and no disk is
                // returned for it.
                thumbFile.delete();
                return "";
            }
        }
        
        // Only the owner may read or write the image, on every call, including to images that
        // already exist; libvirt hands it to the QEMU process when it attaches the drive.
        thumbFile.setReadable(false, false);
        thumbFile.setWritable(false, false);
        thumbFile.setExecutable(false, false);
        // Order matters: the three calls above clear each permission for everyone, and these two
        // grant read and write back to the owner alone; reversing them would leave the owner with
        // no access.
        thumbFile.setReadable(true, true);
        thumbFile.setWritable(true, true);
        
        File lockFile = new File(libvirtStorageDir, "thumb_" + thumbDriveId + ".img.lock");
        // A lock file left beside the image is removed before the drive is handed out.
        if (lockFile.exists()) {
            lockFile.delete();
        }
        
        // Use USB device type so it appears as removable media in the OS
        return "    <disk type='file' device='disk'>" +
               "      <driver name='qemu' type='raw' cache='none' io='native'/>" +
               "      <source file='" + thumbFile.getAbsolutePath() + "'/>" +
               "      <target dev='sdb' bus='usb'/>" +
               "      <removable state='on'/>" +
               "    </disk>";
    }

    /**
     * Formats the whole image as FAT labelled THUMBDRIVE, loop-mounts it on a new temporary
     * directory, writes a thumbdrive.md holding the drive id, and unmounts it. Every exception is
     * caught and only logged, so getThumbDriveXml still returns the drive when initialization
     * fails.
     */
    private static void initializeThumbDrive(File thumbFile, UUID thumbDriveId) {
        try {
            Path tempDir = Files.createTempDirectory("thumbdrive_init_" + thumbDriveId);
            File mountPoint = tempDir.toFile();
            
            try {
                // Format as FAT
                ProcessBuilder mkfsBuilder = new ProcessBuilder("mkfs.vfat", "-n", "THUMBDRIVE", thumbFile.getAbsolutePath());
                mkfsBuilder.inheritIO();
                Process mkfsProcess = mkfsBuilder.start();
                // waitFor blocks until formatting ends so that mount never sees a half-written
                // filesystem; its exit status is not examined, and a failed format shows up as a
                // failed mount.
                mkfsProcess.waitFor();
                
                // Mount the filesystem
                ProcessBuilder mountBuilder = new ProcessBuilder("mount", "-o", "loop,uid=1000,gid=1000", 
                        thumbFile.getAbsolutePath(), mountPoint.getAbsolutePath());
                mountBuilder.inheritIO();
                Process mountProcess = mountBuilder.start();
                // Only exit status 0 counts as mounted; otherwise the readme is skipped and the
                // image stays formatted but empty.
                int mountResult = mountProcess.waitFor();
                
                if (mountResult == 0) {
                    // Create thumbdrive.md with drive ID
                    File mdFile = new File(mountPoint, "thumbdrive.md");
                    try (FileWriter writer = new FileWriter(mdFile)) {
                        writer.write("# CraftCompute Thumb Drive\n\n");
                        writer.write("**Drive ID:** `" + thumbDriveId.toString() + "`\n\n");
                        writer.write("**Capacity:** 5GB\n\n");
                        writer.write("## Welcome to your CraftCompute Thumb Drive!\n\n");
                        writer.write("This is a portable storage device for your virtual machines.\n\n");
                        writer.write("### Features:\n");
                        writer.write("- Plug and play with any CraftCompute machine\n");
                        writer.write("- Persistent storage across sessions\n");
                        writer.write("- 5GB of storage space\n\n");
                        writer.write("### Usage:\n");
                        writer.write("1. Insert into a computer block (Shift+Right-click)\n");
                        writer.write("2. Access from the VM's operating system\n");
                        writer.write("3. Eject safely before removing\n\n");
                        writer.write("---\n");
                        writer.write("*Created by CraftCompute Mod*\n");
                    }
                    
                    // Unmount before VM uses it
                    ProcessBuilder umountBuilder = new ProcessBuilder("umount", mountPoint.getAbsolutePath());
                    umountBuilder.inheritIO();
                    Process umountProcess = umountBuilder.start();
                    // If unmounting fails, the directory still holds the mounted file, so
                    // deleteIfExists below throws and the failure is only logged.
                    umountProcess.waitFor();
                }
                
            } finally {
                // Runs whether or not mounting succeeded, removing the temporary mount directory
                // once it is empty.
                Files.deleteIfExists(tempDir);
            }
            
        } catch (Exception e) {
            System.err.println("[CraftCompute] Failed to initialize thumb drive: " + e.getMessage());
        }
    }

    /**
     * Defines the domain, or redefines it when it already exists, with a 10 GiB disk, the boot
     * ISO, an optional thumb drive, one video head per monitor and one VNC display.
     */
    public static Domain getDomain(String name, int monitorCount, File storageDir, UUID thumbDriveId) throws LibvirtException {
        // The storageDir parameter is not read; every image goes to the fixed directory below.
        Connect c = getConnection();
        
        File libvirtStorageDir = new File("/var/tmp/craftcompute/vms");
        if (!libvirtStorageDir.exists()) {
            libvirtStorageDir.mkdirs();
        }
        // These permissions are applied on every call so the libvirt/QEMU process can reach the
        // image files; only the owner may write to the directory.
        libvirtStorageDir.setExecutable(true, false);
        libvirtStorageDir.setReadable(true, false);
        libvirtStorageDir.setWritable(false, false);
        // Together with the calls above this leaves the directory searchable and readable by all
        // but writable only by its owner, because the write bit is first cleared for everyone and
        // then restored for the owner.
        libvirtStorageDir.setWritable(true, true);

        File diskFile = new File(libvirtStorageDir, name + ".img");
        // An existing image is reused as is, so guest data survives each redefinition of the
        // domain.
        if (!diskFile.exists()) {
            try (RandomAccessFile raf = new RandomAccessFile(diskFile, "rw")) {
                // 10L * 1024 * 1024 * 1024 = 10,737,418,240 bytes, computed in long arithmetic.
                raf.setLength(10L * 1024 * 1024 * 1024);
            } catch (Exception ex) {
                // No domain is defined without its disk; a partial image is removed so a later
                // call creates it again.
                diskFile.delete();
                throw new IllegalStateException("Cannot create the VM disk " + diskFile, ex);
            }
        }
        // Only the owner may read or write the disk; libvirt hands it to the QEMU process when the
        // domain starts.
        diskFile.setReadable(false, false);
        diskFile.setWritable(false, false);
        diskFile.setReadable(true, true);
        diskFile.setWritable(true, true);

        // An empty string when no drive is requested or its image failed, so the template below
        // then gets no extra disk.
        String thumbDriveXml = getThumbDriveXml(thumbDriveId);
        String isoPath = "/var/lib/libvirt/images/basicos.iso";
        
        StringBuilder videoDevicesXml = new StringBuilder();
        // One virtio video device carries all monitors as heads. libvirt allows a single VNC
        // graphics element per domain, and autoport assigns its port when the domain starts.
        videoDevicesXml.append("    <video>\n")
               .append("      <model type='virtio' vram='65536' heads='").append(monitorCount).append("'/>\n")
               .append("    </video>\n");
        // VNC listens on the loopback address only: the client connects to localhost.
        videoDevicesXml.append("    <graphics type='vnc' port='-1' autoport='yes' listen='127.0.0.1'>\n")
                       .append("      <listen type='address' address='127.0.0.1'/>\n")
                       .append("    </graphics>\n");

        // 1048576 KiB is 1 GiB of guest memory. The hard disk has boot order 2 and the ISO 3, so
        // the disk is tried first and the ISO only after it. The thumb drive carries no boot
        // element.
        String xmlTemplate = "<domain type='kvm'>" +
                        "  <name>" + name + "</name>" +
                        "  <memory unit='KiB'>1048576</memory>" +
                        "  <os>" +
                        "    <type arch='x86_64' machine='pc'>hvm</type>" +
                        "  </os>" +
                        "  <features>" +
                        "    <acpi/><apic/><pae/>" +
                        "  </features>" +
                        "  <devices>" +
                        "    <disk type='file' device='disk'>" +
                        "      <driver name='qemu' type='raw'/>" +
                        "      <source file='" + diskFile.getAbsolutePath() + "'/>" +
                        "      <target dev='vda' bus='virtio'/>" +
                        "      <boot order='2'/>" +
                        "    </disk>" +
                        "    <disk type='file' device='cdrom'>" +
                        "      <driver name='qemu' type='raw'/><source file='" + isoPath + "'/><target dev='hdb' bus='ide'/><readonly/>" +
                        "      <boot order='3'/>" +
                        "    </disk>" +
                        thumbDriveXml +
                        "    <interface type='network'>" +
                        "      <source network='default'/>" +
                        "      <model type='e1000'/>" +
                        "    </interface>" +
                        videoDevicesXml.toString() +
                        "    <input type='tablet' bus='usb'/>" +
                        "    <input type='keyboard' bus='ps2'/>" +
                        "    <sound model='ich6'/>" +
                        "    <audio id='1' type='none'/>" +
                        "    <controller type='usb' model='piix3-uhci' index='0'/>" +
                        "    <controller type='usb' model='ehci' index='1'/>" +
                        "  </devices>" +
                        "</domain>";

        try {
            // The existing domain's UUID is inserted right after its name so the new definition
            // replaces that domain's configuration under the same identity.
            Domain dom = c.domainLookupByName(name);
            String uuid = dom.getUUIDString();
            String xmlWithUuid = xmlTemplate.replace("<name>" + name + "</name>", "<name>" + name + "</name><uuid>" + uuid + "</uuid>");
            return c.domainDefineXML(xmlWithUuid);
        } catch (LibvirtException e) {
            // Only a missing domain leads to a fresh definition without a UUID; any other libvirt
            // error is rethrown.
            if (e.getError().getCode() == org.libvirt.Error.ErrorNumber.VIR_ERR_NO_DOMAIN) {
                return c.domainDefineXML(xmlTemplate);
            } else {
                throw e;
            }
        }
    }
    
    /**
     * Uses the same fixed directory and no thumb drive.
     */
    public static Domain getDomain(String name, int monitorCount) throws LibvirtException {
        return getDomain(name, monitorCount, new File("/var/tmp/craftcompute/vms"), null);
    }

    /**
     * Collects VNC ports from the domain's live XML, then pads the list up to expectedCount with
     * ports found free locally from 5900 upward. Before start the XML holds port='-1', which the
     * pattern cannot match, so a stopped domain yields only padded ports. Example: live port 5900,
     * expectedCount 3, 5901 busy, 5902 and 5903 free gives [5900, 5902, 5903].
     */
    public static List<Integer> getVncPorts(Domain dom, int expectedCount) throws LibvirtException {
        List<Integer> ports = new ArrayList<>();
        String xml = dom.getXMLDesc(0);
        // Matches only this exact attribute order and single-quote style, as libvirt writes it in
        // its XML output.
        Pattern p = Pattern.compile("graphics type='vnc' port='(\\d+)'");
        Matcher m = p.matcher(xml);
        while (m.find()) {
            int port = Integer.parseInt(m.group(1));
            if (port > 0) {
                ports.add(port);
            }
        }
        
        if (ports.size() < expectedCount) {
            int startPort = 5900;
            while (ports.size() < expectedCount) {
                // The search resumes after the last port added, so padded ports never repeat
                // within one call.
                while (!isPortFree(startPort)) {
                    startPort++;
                }
                ports.add(startPort);
                startPort++;
            }
        }
        
        return ports;
    }

    /**
     * Binding a server socket is the test: success means no local listener held the port at that
     * moment. try-with-resources closes the socket at once, so the port is free again when
     * returned.
     */
    private static boolean isPortFree(int port) {
        try (ServerSocket socket = new ServerSocket(port)) {
            socket.setReuseAddress(true);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Requests 24-bit true colour and registers a listener that passes every screen update on as a
     * BufferedImage. The caller owns the returned client and must stop it.
     */
    public static VernacularClient startVncSession(String host, int port, Consumer<BufferedImage> frameConsumer) {
        VernacularConfig config = new VernacularConfig();
        config.setColorDepth(ColorDepth.BPP_24_TRUE);
        
        config.setScreenUpdateListener(image -> {
            if (image instanceof BufferedImage b) {
                frameConsumer.accept(b);
            } else {
                // Images that are not already BufferedImages are drawn onto a new ARGB buffer of
                // the same size, so the consumer only ever receives BufferedImage.
                BufferedImage b = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = b.createGraphics();
                g.drawImage(image, 0, 0, null);
                g.dispose();
                frameConsumer.accept(b);
            }
        });

        VernacularClient client = new VernacularClient(config);
        client.start(host, port);
        return client;
    }
}

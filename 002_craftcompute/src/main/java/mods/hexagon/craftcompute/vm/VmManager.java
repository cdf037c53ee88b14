package mods.hexagon.craftcompute.vm;

import com.shinyhut.vernacular.client.VernacularClient;
import com.shinyhut.vernacular.client.VernacularConfig;
import com.shinyhut.vernacular.client.rendering.ColorDepth;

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

public class VmManager {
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
            for (int id : c.listDomains()) {
                Domain dom = c.domainLookupByID(id);
                if (dom.getName().startsWith("cc_")) {
                    dom.destroy();
                }
            }
        } catch (LibvirtException e) {
            e.printStackTrace();
        }
    }

    public static String getThumbDriveXml(UUID thumbDriveId) {
        if (thumbDriveId == null) {
            return "";
        }
        File libvirtStorageDir = new File("/var/tmp/craftcompute/vms");
        File thumbFile = new File(libvirtStorageDir, "thumb_" + thumbDriveId.toString() + ".img");
        
        if (!thumbFile.exists()) {
            try {
                if (!libvirtStorageDir.exists()) {
                    libvirtStorageDir.mkdirs();
                }
                try (RandomAccessFile raf = new RandomAccessFile(thumbFile, "rw")) {
                    raf.setLength(5368709120L); // 5GB
                }
                initializeThumbDrive(thumbFile, thumbDriveId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        // Pre-configure permissions and clear stale lock files
        thumbFile.setReadable(true, false);
        thumbFile.setWritable(true, false);
        thumbFile.setExecutable(false, false);
        File lockFile = new File(libvirtStorageDir, "thumb_" + thumbDriveId.toString() + ".img.lock");
        if (lockFile.exists()) {
            lockFile.delete();
        }

        // Raw USB disk with host caching disabled, marked removable
        return "    <disk type='file' device='disk'>" +
               "      <driver name='qemu' type='raw' cache='none' io='native'/>" +
               "      <source file='" + thumbFile.getAbsolutePath() + "'/>" +
               "      <target dev='sdb' bus='usb'/>" +
               "      <removable state='on'/>" +
               "    </disk>";
    }

    private static void initializeThumbDrive(File thumbFile, UUID thumbDriveId) {
        try {
            Path tempDir = Files.createTempDirectory("thumbdrive_init_" + thumbDriveId);
            File mountPoint = tempDir.toFile();
            
            try {
                ProcessBuilder mkfsBuilder = new ProcessBuilder("mkfs.vfat", "-n", "THUMBDRIVE", thumbFile.getAbsolutePath());
                mkfsBuilder.inheritIO();
                Process mkfsProcess = mkfsBuilder.start();
                mkfsProcess.waitFor();
                
                ProcessBuilder mountBuilder = new ProcessBuilder("mount", "-o", "loop,uid=1000,gid=1000", thumbFile.getAbsolutePath(), mountPoint.getAbsolutePath());
                mountBuilder.inheritIO();
                Process mountProcess = mountBuilder.start();
                int mountResult = mountProcess.waitFor();
                
                if (mountResult == 0) {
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
                    ProcessBuilder umountBuilder = new ProcessBuilder("umount", mountPoint.getAbsolutePath());
                    umountBuilder.inheritIO();
                    Process umountProcess = umountBuilder.start();
                    umountProcess.waitFor();
                }
            } finally {
                Files.deleteIfExists(tempDir);
            }
        } catch (Exception e) {
            System.err.println("[CraftCompute] Failed to initialize thumb drive: " + e.getMessage());
        }
    }

    public static Domain getDomain(String name, int monitorCount, File storageDir, UUID thumbDriveId) throws LibvirtException {
        Connect c = getConnection();
        File libvirtStorageDir = new File("/var/tmp/craftcompute/vms");
        if (!libvirtStorageDir.exists()) {
            libvirtStorageDir.mkdirs();
        }

        // Give all users execute/read/write permissions on the storage folder
        libvirtStorageDir.setExecutable(true, false);
        libvirtStorageDir.setReadable(true, false);
        libvirtStorageDir.setWritable(true, false);

        File diskFile = new File(libvirtStorageDir, name + ".img");
        if (!diskFile.exists()) {
            // Sparse disk image file
            try (RandomAccessFile raf = new RandomAccessFile(diskFile, "rw")) {
                raf.setLength(10L * 1024L * 1024L * 1024L); // 10 GB
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Automatically add read/write permissions for the disk file
        diskFile.setReadable(true, false);
        diskFile.setWritable(true, false);
        
        String thumbDriveXml = getThumbDriveXml(thumbDriveId);
        
        String isoPath = "/var/lib/libvirt/images/basicos.iso";

        StringBuilder videoDevicesXml = new StringBuilder();
        // Single video device with multiple virtual heads
        videoDevicesXml.append("    <video>\n");
        videoDevicesXml.append("      <model type='virtio' vram='65536' heads='").append(monitorCount).append("'/>\n");
        videoDevicesXml.append("    </video>\n");
        // Graphics for each head
        for (int i = 0; i < monitorCount; i++) {
            videoDevicesXml.append("    <graphics type='vnc' port='-1' autoport='yes' listen='127.0.0.1'>\n");
            videoDevicesXml.append("      <listen type='address' address='127.0.0.1'/>\n");
            videoDevicesXml.append("    </graphics>\n");
        }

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
            Domain dom = c.domainLookupByName(name);
            String uuid = dom.getUUIDString();
            String xmlWithUuid = xmlTemplate.replace("<name>" + name + "</name>", "<name>" + name + "</name><uuid>" + uuid + "</uuid>");
            return c.domainDefineXML(xmlWithUuid);
        } catch (LibvirtException e) {
            if (e.getError().getCode() == org.libvirt.Error.ErrorNumber.VIR_ERR_NO_DOMAIN) {
                return c.domainDefineXML(xmlTemplate);
            }
            throw e;
        }
    }

    public static Domain getDomain(String name, int monitorCount) throws LibvirtException {
        return getDomain(name, monitorCount, new File("/var/tmp/craftcompute/vms"), null);
    }

    public static List<Integer> getVncPorts(Domain dom, int expectedCount) throws LibvirtException {
        List<Integer> ports = new ArrayList<>();
        String xml = dom.getXMLDesc(0);
        Pattern p = Pattern.compile("graphics type='vnc' port='(\\d+)'");
        Matcher m = p.matcher(xml);
        while (m.find()) {
            int port = Integer.parseInt(m.group(1));
            if (port > 0) {
                ports.add(port);
            }
        }
        
        // Fill up missing ports with fallback ports starting from 5900
        if (ports.size() < expectedCount) {
            int startPort = 5900;
            while (ports.size() < expectedCount) {
                while (!isPortFree(startPort)) {
                    startPort++;
                }
                ports.add(startPort);
                startPort++;
            }
        }
        
        return ports;
    }

    private static boolean isPortFree(int port) {
        try (ServerSocket socket = new ServerSocket(port)) {
            socket.setReuseAddress(true);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static VernacularClient startVncSession(String host, int port, Consumer<BufferedImage> frameConsumer) {
        VernacularConfig config = new VernacularConfig();
        config.setColorDepth(ColorDepth.BPP_24_TRUE);
        config.setScreenUpdateListener(image -> {
            if (image instanceof BufferedImage) {
                frameConsumer.accept((BufferedImage) image);
            } else {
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

/*
 * Runs a computer's VM through libvirt on the host. The BeforeAll assumption skips the whole class
 * unless /dev/kvm exists and the JVM reports amd64. Each test places a computer at a position of
 * its own and waits for the libvirt domain named after that position to become active. It then
 * checks the live domain XML, image files or client textures. The lookup helpers turn exceptions
 * into null, false or an empty string so await can keep polling until its timeout.
 */
package mods.hexagon.craftcompute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.List;
import java.util.UUID;

import com.mojang.blaze3d.vertex.BufferBuilder;

import mods.hexagon.craftcompute.blockentities.ComputerBlockEntity;
import mods.hexagon.craftcompute.blockentities.MonitorBlockEntity;
import mods.hexagon.craftcompute.vm.VmManager;
import mods.hexagon.craftcompute.vm.VmTextureManager;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.libvirt.Domain;

/** The computer's VM on the real libvirt host (README: host-setup.sh). */
class VmTest extends TestGame {
    @BeforeAll
    static void needsKvm() {
        Assumptions.assumeTrue(new File("/dev/kvm").exists() && "amd64".equals(System.getProperty("os.arch")),
                "VM tests skipped: this machine cannot run an x86_64 KVM guest (no /dev/kvm, or not x86_64)");
    }

    private static String vmName(BlockPos pos) {
        // The domain name is built from the coordinates with every minus sign replaced by 'n', so
        // (-40, 64, 240) gives cc_n40_64_240.
        return ("cc_" + pos.getX() + "_" + pos.getY() + "_" + pos.getZ()).replace('-', 'n');
    }

    private static Domain domain(BlockPos pos) {
        try {
            return VmManager.getConnection().domainLookupByName(vmName(pos));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Counts as running only when the domain exists and isActive returns 1.
     */
    private static boolean active(BlockPos pos) {
        try {
            Domain domain = domain(pos);
            return domain != null && domain.isActive() == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A missing domain makes domain return null, and the resulting exception is caught. Callers
     * then see an empty string, so their contains checks fail until the domain appears.
     */
    private static String liveXml(BlockPos pos) {
        try {
            return domain(pos).getXMLDesc(0);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Places the computer with the player's yaw at 0, waits up to 60 seconds for its domain to
     * run, and returns the server-side block entity.
     */
    private static ComputerBlockEntity startComputer(BlockPos pos) throws InterruptedException {
        TestGame.place(Craftcompute.COMPUTER_ITEM.get(), pos, 0f);
        TestGame.await(() -> active(pos), 60_000, "domain " + vmName(pos) + " to run");
        return (ComputerBlockEntity) TestGame.server().getBlockEntity(pos);
    }

    private static boolean showsAFrame(VmTextureManager display) {
        // A display of exactly 1280 by 768 does not count as a frame yet.
        if (display.getWidth() == 1280 && display.getHeight() == 768) {
            return false;
        }
        for (int y = 0; y < display.getHeight(); y++) {
            for (int x = 0; x < display.getWidth(); x++) {
                // Any pixel other than 0xFF000000 counts as drawn content; a texture made only of
                // that value counts as blank.
                if (display.getTexture().getPixels().getPixelRGBA(x, y) != 0xFF000000) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void placedComputerRunsItsVmAndShowsItsFrames() throws Exception {
        BlockPos pos = new BlockPos(-40, 64, 240);
        startComputer(pos);
        // The domain's display must listen on the loopback address 127.0.0.1.
        assertTrue(liveXml(pos).contains("<listen type='address' address='127.0.0.1'/>"));
        // Neither the VM directory nor the disk image may be writable by others, and the image may
        // not be readable by others either.
        for (String path : new String[] {"/var/tmp/craftcompute/vms", "/var/tmp/craftcompute/vms/" + vmName(pos) + ".img"}) {
            assertFalse(Files.getPosixFilePermissions(Path.of(path)).contains(PosixFilePermission.OTHERS_WRITE), path);
        }
        assertFalse(Files.getPosixFilePermissions(Path.of("/var/tmp/craftcompute/vms/" + vmName(pos) + ".img")).contains(PosixFilePermission.OTHERS_READ));
        // Frames are checked on the client-side block entity, whose texture managers hold the
        // pixels read by showsAFrame.
        ComputerBlockEntity client = (ComputerBlockEntity) TestGame.client().level.getBlockEntity(pos);
        TestGame.await(() -> showsAFrame(client.getTextureManager(0)), 60_000, "the VM's frame on display 0");

        TestGame.server().removeBlock(pos, false);
        // Removing the block must stop its domain within 60 seconds.
        TestGame.await(() -> !active(pos), 60_000, "domain " + vmName(pos) + " to stop");
    }

    @Test
    void computerWithTwoLinkedMonitorsRunsItsVmAndShowsItOnBoth() throws Exception {
        BlockPos pos = new BlockPos(-41, 64, 240);
        List<BlockPos> monitors = List.of(new BlockPos(-41, 64, 241), new BlockPos(-41, 64, 242));
        // Both monitors are linked to the computer's position before the computer is placed, and
        // the live XML then reports two video heads.
        for (BlockPos monitor : monitors) {
            TestGame.place(Craftcompute.MONITOR_ITEM.get(), monitor, 0f);
            ((MonitorBlockEntity) TestGame.server().getBlockEntity(monitor)).setComputerPos(pos);
        }
        startComputer(pos);
        assertTrue(liveXml(pos).contains("heads='2'"));
        ComputerBlockEntity client = (ComputerBlockEntity) TestGame.client().level.getBlockEntity(pos);
        TestGame.await(() -> showsAFrame(client.getTextureManager(0)), 60_000, "the VM's frame on display 0");
        for (BlockPos monitor : monitors) {
            // Each monitor, rendered on the client, must draw one four-vertex quad with the
            // computer's display 0 texture.
            BufferBuilder screen = TestGame.render(TestGame.client().level.getBlockEntity(monitor))
                    .get(RenderType.entityTranslucent(client.getTextureLocation(0)));
            assertEquals(4, screen.vertices().size());
        }

        TestGame.server().removeBlock(pos, false);
        TestGame.await(() -> !active(pos), 60_000, "domain " + vmName(pos) + " to stop");
    }

    @Test
    void thumbDriveIsHotPluggedIntoTheRunningVm() throws Exception {
        BlockPos pos = new BlockPos(-42, 64, 240);
        ComputerBlockEntity computer = startComputer(pos);

        TestGame.useOn(new ItemStack(Craftcompute.THUMB_DRIVE_ITEM.get()), pos, true);
        UUID first = computer.getThumbDriveId();
        // The inserted drive's image file must appear in the live domain XML while the VM keeps
        // running.
        TestGame.await(() -> liveXml(pos).contains("thumb_" + first + ".img"), 30_000, "the drive in the VM");
        File image = new File("/var/tmp/craftcompute/vms/thumb_" + first + ".img");
        // The image is 5 GiB: 5 × 1024 × 1024 × 1024 = 5,368,709,120 bytes.
        assertEquals(5L * 1024 * 1024 * 1024, image.length());
        byte[] bootSector = new byte[512];
        try (RandomAccessFile in = new RandomAccessFile(image, "r")) {
            in.readFully(bootSector);
        }
        // ISO-8859-1 turns each byte into one character, so the first 90 bytes of the boot sector
        // can be searched for the text FAT.
        assertTrue(new String(bootSector, 0, 90, "ISO-8859-1").contains("FAT"));

        TestGame.useOn(new ItemStack(Craftcompute.THUMB_DRIVE_ITEM.get()), pos, true);
        UUID second = computer.getThumbDriveId();
        // Inserting a second drive must swap the image in the XML, with the new image present and
        // the first one gone.
        TestGame.await(() -> liveXml(pos).contains("thumb_" + second + ".img") && !liveXml(pos).contains("thumb_" + first),
                30_000, "the second drive to replace the first");

        // Data loaded into the server's computer swaps the drive there, with no client involved.
        UUID third = UUID.randomUUID();
        CompoundTag tag = new CompoundTag();
        tag.putUUID("ThumbDriveId", third);
        computer.loadWithComponents(tag, RegistryAccess.EMPTY);
        TestGame.await(() -> liveXml(pos).contains("thumb_" + third + ".img") && !liveXml(pos).contains("thumb_" + second),
                30_000, "the loaded drive to replace the second");
        TestGame.server().removeBlock(pos, false);
    }

    @Test
    void resetStopsRunningVms() throws Exception {
        BlockPos pos = new BlockPos(-43, 64, 240);
        startComputer(pos);
        // Running /cc reset with permission level 4 must stop the running domain within 10
        // seconds.
        TestGame.command(4, "/cc reset");
        TestGame.await(() -> !active(pos), 10_000, "reset to stop " + vmName(pos));
    }
}

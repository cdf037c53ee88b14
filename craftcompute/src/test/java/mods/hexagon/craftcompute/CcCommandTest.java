/*
 * Drives the /cc command through TestGame.command at given permission levels and checks the reply
 * lines it collects. It also calls the private setup helper directly through reflection. Each
 * gated subcommand is first tried one level too low, where the reply must start with the game's
 * unknown-command text, and then at its required level. The list returned by command keeps growing
 * after the call returns, so status and setup poll it with await. Setup and reset work on fixed
 * directories under /var/tmp/craftcompute and /var/lib/libvirt.
 */
package mods.hexagon.craftcompute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import mods.hexagon.craftcompute.utils.SystemSetup;

import org.junit.jupiter.api.Test;

class CcCommandTest extends TestGame {
    /**
     * Start of the reply a sender gets when a gated subcommand is tried below its level; only
     * startsWith is checked, so the rest of the message may vary.
     */
    private static final String UNKNOWN = "Unknown or incomplete command";

    @Test
    void rootAndHelpAnswerEveryone() {
        // At level 0 the bare root command still answers, and its two-line banner arrives as a
        // single reply entry.
        assertEquals(List.of("CraftCompute - Virtual Machine Mod\nUse /cc help for more info."), TestGame.command(0, "/cc"));
        String help = TestGame.command(0, "/cc help").get(0);
        for (String command : List.of("/cc -", "/cc help", "/cc reset", "/cc status", "/cc setup")) {
            assertTrue(help.contains(command), help);
        }
    }

    @Test
    void statusNeedsLevelTwoAndCompletesFromItsThread() throws Exception {
        // Level 1 is one short of what status accepts, so the command is not found at all rather
        // than refused.
        assertTrue(TestGame.command(1, "/cc status").get(0).startsWith(UNKNOWN));
        List<String> replies = TestGame.command(2, "/cc status");
        assertEquals("Checking system status...", replies.get(0));
        // The second reply is added from the status thread after command has returned, so the live
        // list is polled for up to 60 seconds.
        TestGame.await(() -> replies.size() == 2, 60_000, "the status check");
        assertEquals("System status check complete. Check logs for details.", replies.get(1));
    }

    @Test
    void setupNeedsLevelFourAndReportsItsOutcome() throws Exception {
        assertTrue(TestGame.command(3, "/cc setup").get(0).startsWith(UNKNOWN));
        List<String> replies = TestGame.command(4, "/cc setup");
        assertEquals("Starting system setup... This may take a few minutes.", replies.get(0));
        // Stops waiting when the third reply reports success, or when any reply already carries
        // the libvirt group hint printed on the error path.
        TestGame.await(() -> replies.size() >= 3 && (replies.get(2).startsWith("System setup completed successfully")
                || replies.stream().anyMatch(reply -> reply.contains("usermod -aG libvirt"))), 300_000, "the setup");
        // On the error path the third reply is the summary, and indexes 4 and 5 must hold the
        // package install hint and the service start hint.
        if (!replies.get(2).startsWith("System setup completed successfully")) {
            assertEquals("System setup completed with errors. Check logs for details.", replies.get(2));
            assertTrue(replies.get(4).contains("apt-get install qemu-kvm"));
            assertTrue(replies.get(5).contains("systemctl start libvirtd"));
        }
        // Both directories must exist whichever way setup ended.
        assertTrue(new File("/var/tmp/craftcompute/vms").isDirectory());
        assertTrue(new File("/var/lib/libvirt/images").isDirectory());
    }

    @Test
    void setupCommandsThatPrintMuchStillFinish() throws Exception {
        // executeCommand is private and static, so it is reached by reflection and invoked with a
        // null target.
        Method execute = SystemSetup.class.getDeclaredMethod("executeCommand", String.class);
        execute.setAccessible(true);
        // The shell command writes a megabyte to stdout and another to stderr. A child process
        // blocks once a pipe fills up unread, so getting exit code 0 within 30 seconds requires
        // both streams to be drained while it runs.
        assertEquals(0, assertTimeoutPreemptively(Duration.ofSeconds(30),
                () -> execute.invoke(null, "head -c 1000000 /dev/zero; head -c 1000000 /dev/zero >&2")));
    }

    @Test
    void resetNeedsLevelFourAndDeletesTheVmData() throws Exception {
        assertTrue(TestGame.command(3, "/cc reset").get(0).startsWith(UNKNOWN));
        File vms = new File("/var/tmp/craftcompute/vms");
        // Seeds the VM directory with a file so that reset has something to delete.
        vms.mkdirs();
        File leftover = new File(vms, "leftover.img");
        Files.writeString(leftover.toPath(), "data");

        assertEquals(List.of("Resetting CraftCompute...", "Successfully deleted all VM data."), TestGame.command(4, "/cc reset"));
        assertFalse(leftover.exists());
        assertFalse(vms.exists());
        // With the directory already gone, a second reset gives only the opening line and no
        // success message.
        assertEquals(List.of("Resetting CraftCompute..."), TestGame.command(4, "/cc reset"));
    }
}

/*
 * Registers a Brigadier command tree rooted at the literal "cc", with the child literals help,
 * reset, status and setup. The bare and help nodes only print fixed text. Reset needs permission
 * level 4; it stops every VM through VmManager and then recursively deletes a fixed directory, all
 * on the calling thread. Status (level 2) and setup (level 4) each hand their SystemSetup call to
 * a new background thread. Those two commands therefore return before the work finishes, and their
 * outcome messages reach the command source later, from that thread.
 */
package mods.hexagon.craftcompute.command;

import com.mojang.brigadier.CommandDispatcher;

import java.io.File;
import java.io.IOException;

import mods.hexagon.craftcompute.utils.SystemSetup;
import mods.hexagon.craftcompute.vm.VmManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

import org.apache.commons.io.FileUtils;

public class CcCommand {
    
    /**
     * The whole tree is built in one dispatcher.register call; each then() adds a child literal
     * under "cc", and requires() hides a node from sources below the given permission level.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("cc")
                .executes(context -> {
                    // The false flag keeps this reply to the issuer only, instead of also being
                    // broadcast to other operators.
                    context.getSource().sendSuccess(() -> 
                        Component.literal("CraftCompute - Virtual Machine Mod\n" +
                            "Use /cc help for more info."), false);
                    // Every executes here returns 1, which Brigadier counts as one success,
                    // whatever the outcome.
                    return 1;
                })
                .then(Commands.literal("help")
                    .executes(context -> {
                        context.getSource().sendSuccess(() -> 
                            Component.literal("Commands:\n" +
                                "/cc - Version info\n" +
                                "/cc help - This help message\n" +
                                "/cc reset - Delete ALL VM data and stop all VMs\n" +
                                "/cc status - Check system dependencies status\n" +
                                "/cc setup - Install and configure required system dependencies"), false);
                        return 1;
                    }))
                .then(Commands.literal("reset")
                    .requires(source -> source.hasPermission(4))
                    .executes(context -> {
                        // Passing true broadcasts the reset to operators, since it destroys shared
                        // data.
                        context.getSource().sendSuccess(() -> 
                            Component.literal("Resetting CraftCompute..."), true);
                        
                        // Stop all running VMs first
                        VmManager.stopAllVms();

                        // delete /var/tmp/craftcompute/vms
                        File vmsDir = new File("/var/tmp/craftcompute/vms");
                        // The directory is removed only after stopAllVms has returned, so the VMs
                        // are stopped before their data goes.
                        try {
                            // If the directory does not exist, nothing is deleted and no success
                            // line is sent; the issuer sees only the "Resetting" message.
                            if (vmsDir.exists()) {
                                FileUtils.deleteDirectory(vmsDir);
                                context.getSource().sendSuccess(() -> 
                                    Component.literal("Successfully deleted all VM data."), true);
                            }
                        } catch (IOException e) {
                            // A deletion error is reported only to the issuer, and the command
                            // still returns 1.
                            context.getSource().sendFailure(
                                Component.literal("Failed to delete VM data: " + e.getMessage()));
                        }
                        
                        return 1;
                    }))
                .then(Commands.literal("status")
                    .requires(source -> source.hasPermission(2))
                    .executes(context -> {
                        context.getSource().sendSuccess(() -> 
                            Component.literal("Checking system status..."), false);
                        
                        // The check runs on a fresh unnamed thread, so this executor returns 1 at
                        // once and the completion line arrives afterwards.
                        new Thread(() -> {
                            try {
                                // Detailed results go to the logs; the chat only gets a one-line
                                // summary.
                                SystemSetup.printSystemStatus();
                                context.getSource().sendSuccess(() -> 
                                    Component.literal("System status check complete. Check logs for details."), false);
                            } catch (Exception e) {
                                context.getSource().sendFailure(
                                    Component.literal("Failed to check system status: " + e.getMessage()));
                            }
                        }).start();
                        
                        return 1;
                    }))
                .then(Commands.literal("setup")
                    .requires(source -> source.hasPermission(4))
                    .executes(context -> {
                        context.getSource().sendSuccess(() -> 
                            Component.literal("Starting system setup... This may take a few minutes."), true);
                        context.getSource().sendSuccess(() -> 
                            Component.literal("Please check server logs for detailed progress."), true);
                        
                        // The setup runs off the command thread; its boolean result selects which
                        // of the two message sets below is sent.
                        new Thread(() -> {
                            try {
                                boolean success = SystemSetup.performFullSetup();
                                
                                if (success) {
                                    context.getSource().sendSuccess(() -> 
                                        Component.literal("System setup completed successfully! You may need to restart the server."), true);
                                } else {
                                    // Each hint is sent as a separate failure message, so each
                                    // manual shell command appears on its own chat line.
                                    context.getSource().sendFailure(
                                        Component.literal("System setup completed with errors. Check logs for details."));
                                    context.getSource().sendFailure(
                                        Component.literal("You may need to run these commands manually with sudo:"));
                                    context.getSource().sendFailure(
                                        Component.literal("  sudo apt-get install qemu-kvm qemu-system-x86 libvirt-daemon-system libvirt-clients bridge-utils virt-manager"));
                                    context.getSource().sendFailure(
                                        Component.literal("  sudo systemctl start libvirtd"));
                                    context.getSource().sendFailure(
                                        Component.literal("  sudo usermod -aG libvirt $USER"));
                                }
                            } catch (Exception e) {
                                // This catch covers exceptions thrown out of performFullSetup, as
                                // opposed to a false return value.
                                context.getSource().sendFailure(
                                    Component.literal("Setup failed: " + e.getMessage()));
                            }
                        }).start();
                        
                        return 1;
                    }))
        );
    }
}

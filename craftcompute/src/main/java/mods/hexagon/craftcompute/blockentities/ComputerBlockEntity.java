package mods.hexagon.craftcompute.blockentities;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import mods.hexagon.craftcompute.Craftcompute;
import mods.hexagon.craftcompute.network.ModNetworking;
import mods.hexagon.craftcompute.network.VmReadyPayload;
import mods.hexagon.craftcompute.screens.ComputerScreen;
import org.libvirt.Connect;
import org.libvirt.Domain;
import com.shinyhut.vernacular.client.VernacularClient;
import mods.hexagon.craftcompute.utils.GlfwToKeysym;
import mods.hexagon.craftcompute.vm.VmManager;
import mods.hexagon.craftcompute.vm.VmTextureManager;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Owns one libvirt VM per computer position, plus the client-side VNC sessions and textures for up
 * to four displays.
 */
public class ComputerBlockEntity extends BlockEntity {
    private boolean capturingInput = false;
    
    // Texture managers for each VM display
    private final Map<Integer, VmTextureManager> displayManagers = new HashMap<>();
    
    // VNC Client instances for each display
    private final Map<Integer, VernacularClient> vncClients = new HashMap<>();
    
    // Libvirt VM name
    private String vmName;
    
    // Thumb drive UUID stored in computer
    private UUID thumbDriveId = null;
    
    // X offset, cycled from 0.0 to 0.5
    private float xOffset = 0.0f;
    
    public ComputerBlockEntity(BlockPos pos, BlockState state) {
        // Gives each position its own VM name. For example, (-3, 64, 10) gives "cc_-3_64_10",
        // which becomes "cc_n3_64_10".
        super(Craftcompute.COMPUTER_BE.get(), pos, state);
        // Generate unique VM name based on block position, with '-' replaced by 'n'
        this.vmName = ("cc_" + pos.getX() + "_" + pos.getY() + "_" + pos.getZ())
                .replace('-', 'n');
    }
    
    /**
     * Cycle the X offset for this computer instance
     * Loops from 0.0 to 0.5 in 0.1 increments
     */
    public void cycleOffset() {
        xOffset = xOffset >= 0.5f ? 0.0f : xOffset + 0.1f;
        setChanged();
        if (level != null) {
            // Sync to client
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
    
    /**
     * Get the current X offset for this computer instance
     */
    public float getXOffset() {
        return xOffset;
    }
    
    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null) {
            // Server starts the VM, client resets its VNC clients
            initVmConnection();
        }
    }
    
    /**
     * Toggle input capture mode; enabling it opens the computer screen
     */
    public void toggleInputCapture() {
        // This uses the client Minecraft instance, so it must run on the client.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        
        if (!capturingInput) {
            capturingInput = true;
            // The screen is opened through execute so setScreen runs on the client main thread.
            mc.execute(() -> mc.setScreen(new ComputerScreen(this)));
        } else {
            capturingInput = false;
        }
    }
    
    public boolean isCapturingInput() {
        return capturingInput;
    }
    
    /**
     * Insert a thumb drive into the computer
     */
    public boolean insertThumbDrive(UUID uuid) {
        // This only inserts into an empty slot. If a drive is already present, it is kept and
        // false is returned.
        if (thumbDriveId == null) {
            thumbDriveId = uuid;
            setChanged();
            if (level != null) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
            // The libvirt hotplug is triggered from the server-side instance, where the VM runs.
            if (level != null && !level.isClientSide) {
                hotplugThumbDrive(uuid, true);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Remove the thumb drive from the computer
     */
    public UUID removeThumbDrive() {
        if (thumbDriveId != null) {
            UUID removed = thumbDriveId;
            
            // The detach is started with the captured id before the field is cleared.
            if (level != null && !level.isClientSide) {
                hotplugThumbDrive(removed, false);
            }
            
            thumbDriveId = null;
            setChanged();
            if (level != null) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
            return removed;
        }
        // Returns null when no drive is inserted.
        return null;
    }
    
    /**
     * Runs libvirt calls on a new thread so the caller is not blocked. A failed attach or detach
     * is logged. Nothing happens unless the domain is active.
     */
    private void hotplugThumbDrive(UUID uuid, boolean attach) {
        new Thread(() -> {
            try {
                Connect conn = VmManager.getConnection();
                Domain dom = conn.domainLookupByName(vmName);
                if (dom.isActive() == 1) {
                    // Detach uses the same XML built from the UUID, so it has to describe the
                    // device exactly as it was attached.
                    String xml = VmManager.getThumbDriveXml(uuid);
                    if (attach) {
                        Thread.sleep(200);
                        dom.attachDevice(xml);
                    } else {
                        dom.detachDevice(xml);
                    }
                }
            } catch (Exception e) {
                System.err.println("[CraftCompute] Failed to " + (attach ? "attach" : "detach") + " thumb drive " + uuid + ": " + e.getMessage());
            }
        }).start();
    }
    
    /**
     * Get the thumb drive UUID
     */
    public UUID getThumbDriveId() {
        return thumbDriveId;
    }
    
    /**
     * Set the thumb drive UUID
     */
    public void setThumbDriveId(UUID uuid) {
        UUID oldId = this.thumbDriveId;
        this.thumbDriveId = uuid;
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
        
        if (level != null && !level.isClientSide) {
            // A null on either side skips that step. Passing the current id detaches and then
            // re-attaches it.
            if (oldId != null) hotplugThumbDrive(oldId, false);
            if (uuid != null) hotplugThumbDrive(uuid, true);
        }
    }
    
    /**
     * Called when the VM is ready, with one VNC port per display.
     */
    public void onVmReady(int monitorCount, int[] vncPorts) {
        // Stop old clients
        stopVncClients();
        
        // Display ids are the array indices. Port 0 drives display 0, which is the one that
        // receives input.
        for (int i = 0; i < vncPorts.length; i++) {
            final int displayId = i;
            int port = vncPorts[i];
            VernacularClient client = VmManager.startVncSession("localhost", port, img -> {
                // Frames arrive on the VNC client's thread, so the texture update is posted to the
                // client main thread.
                Minecraft.getInstance().execute(() -> {
                    getTextureManager(displayId).updateTexture(img);
                });
            });
            vncClients.put(displayId, client);
        }
    }
    
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (thumbDriveId != null) {
            // The key is left out when no drive is present. loadAdditional reads a missing key as
            // null.
            tag.putUUID("ThumbDriveId", thumbDriveId);
        }
        tag.putFloat("XOffset", xOffset);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        UUID oldId = thumbDriveId;
        if (tag.contains("ThumbDriveId")) {
            thumbDriveId = tag.getUUID("ThumbDriveId");
        } else {
            thumbDriveId = null;
        }
        xOffset = tag.getFloat("XOffset");
        
        // Hotplug only runs on the server when the id actually changed. When one non-null id
        // replaces another, the old drive is detached and the new one attached.
        if (level != null && !level.isClientSide && !Objects.equals(oldId, thumbDriveId)) {
            if (oldId != null) hotplugThumbDrive(oldId, false);
            if (thumbDriveId != null) hotplugThumbDrive(thumbDriveId, true);
        }
    }
    
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Reuses the save data so clients receive the thumb drive id.
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Send a key event to the primary (first) VNC client
     */
    public void sendKey(int lwjglKey, boolean down) {
        VernacularClient primary = vncClients.get(0);
        if (primary != null) {
            int keysym = GlfwToKeysym.getKeysym(lwjglKey);
            // A keysym of 0 marks a key with no mapping, and such keys are not sent.
            if (keysym != 0) {
                primary.updateKey(keysym, down);
            }
        }
    }
    
    /**
     * Move the mouse on the primary VM display
     */
    public void moveMouse(int x, int y) {
        VernacularClient primary = vncClients.get(0);
        if (primary != null) {
            primary.moveMouse(x, y);
        }
    }
    
    /**
     * Update mouse button state on the primary VM display
     */
    public void updateMouseButton(int lwjglButton, boolean down) {
        VernacularClient primary = vncClients.get(0);
        if (primary != null) {
            primary.updateMouseButton(lwjglButton, down);
        }
    }
    
    /**
     * Send a mouse click (click and release) to the primary VM display
     */
    public void clickVnc(int lwjglButton) {
        VernacularClient primary = vncClients.get(0);
        if (primary != null) {
            // The press and release are sent back to back with no delay between them.
            primary.updateMouseButton(lwjglButton, true);
            primary.updateMouseButton(lwjglButton, false);
        }
    }
    
    /**
     * Get the texture location for a specific display.
     */
    public ResourceLocation getTextureLocation(int displayId) {
        // Out-of-range ids are clamped. For example, 7 becomes 3 and -1 becomes 0.
        int clampedId = Math.max(0, Math.min(3, displayId));
        VmTextureManager manager = getTextureManager(clampedId);
        if (clampedId == 0) {
            return manager.getTextureLocation();
        } else {
            // Register dynamic texture for secondary displays
            String key = "vm_texture_" + vmName + "_display_" + clampedId;
            ResourceLocation loc = Minecraft.getInstance().getTextureManager().register(key, manager.getTexture());
            System.out.println("[CraftCompute] Registered texture " + key + " for displayId " + clampedId);
            return loc;
        }
    }
    
    @Override
    public void setRemoved() {
        // Clean up VM when block entity is removed; the client stops its VNC sessions and releases
        // its display textures.
        if (level != null && !level.isClientSide) {
            cleanupVm();
        } else if (level != null) {
            stopVncClients();
            for (VmTextureManager manager : displayManagers.values()) {
                Minecraft.getInstance().getTextureManager().release(manager.getTextureLocation());
            }
            displayManagers.clear();
        }
        super.setRemoved();
    }
    
    private void stopVncClients() {
        for (VernacularClient client : vncClients.values()) {
            // Each stop is guarded on its own, so one failing client does not keep the rest
            // running.
            try { client.stop(); } catch (Exception ignored) {}
        }
        vncClients.clear();
    }

    private void cleanupVm() {
        // Stop VNC clients first
        stopVncClients();
        
        // Shut down VM in a separate thread
        new Thread(() -> {
            try {
                Connect conn = VmManager.getConnection();
                Domain dom = conn.domainLookupByName(vmName);
                if (dom != null && dom.isActive() == 1) {
                    try {
                        dom.shutdown();
                        // Wait a bit for graceful shutdown
                        for (int i = 0; i < 20; i++) {
                            if (dom.isActive() != 1) break;
                            Thread.sleep(100);
                        }
                    } catch (Exception ignored) {}

                    if (dom.isActive() == 1) {
                        dom.destroy();
                    }
                }
            } catch (Exception e) {
                System.err.println("[CraftCompute] Failed to shut down VM " + vmName + ": " + e.getMessage());
            }
        }).start();
    }
    
    /**
     * Scans a cube of 129 blocks per side, which is 2,146,689 positions. Only monitors linked to
     * exactly this position are counted. The result is always at least 1, and it is 1 when there
     * is no level.
     */
    private int countConnectedMonitors() {
        if (level == null) return 1;
        int count = 0;
        BlockPos center = worldPosition;
        int range = 64;
        for (int x = center.getX() - range; x <= center.getX() + range; x++) {
            for (int y = center.getY() - range; y <= center.getY() + range; y++) {
                for (int z = center.getZ() - range; z <= center.getZ() + range; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockEntity be = level.getBlockEntity(pos);
                    if (be instanceof MonitorBlockEntity monitorBE) {
                        BlockPos monitorComputerPos = monitorBE.getComputerPos();
                        if (monitorComputerPos != null && monitorComputerPos.equals(center)) {
                            count++;
                        }
                    }
                }
            }
        }
        return Math.max(1, count);
    }
    
    /**
     * Initialize VM connection. Called when the block entity loads.
     * Only the server creates/manages VMs.
     */
    public void initVmConnection() {
        if (level != null && !level.isClientSide) {
            // Server side: manage the VM
            // Stop any existing VNC clients
            for (VernacularClient client : vncClients.values()) {
                client.stop();
            }
            vncClients.clear();
            
            // Monitors are counted here, on the server thread, since block entity lookups off it
            // return nothing.
            int monitorCount = countConnectedMonitors();
            new Thread(() -> {
                try {
                    File rootDir = new File("/var/tmp/craftcompute/vms");
                    Domain dom = VmManager.getDomain(vmName, monitorCount, rootDir, thumbDriveId);
                    
                    // Start domain if needed
                    if (dom.isActive() == 0) {
                        // The domain is only started if it is inactive. A running VM is reused and
                        // its ports are queried directly.
                        dom.create();
                        // Give VM time to start
                        Thread.sleep(500);
                    }
                    
                    // Get the dynamically allocated VNC ports
                    List<Integer> portsList = VmManager.getVncPorts(dom, monitorCount);
                    int[] ports = portsList.stream().mapToInt(i -> i).toArray();
                    
                    // Notify clients
                    if (level instanceof ServerLevel serverLevel) {
                        // Every client in the level receives the ports, not only nearby ones.
                        ModNetworking.sendToAllClients(new VmReadyPayload(worldPosition, monitorCount, ports), serverLevel);
                    }
                    
                } catch (Exception e) {
                    System.err.println("[CraftCompute] Failed to initialize VM: " + e.getMessage());
                    e.printStackTrace();
                }
            }).start();
        } else if (level != null && level.isClientSide) {
            // Client side: stop existing VNC clients, ports will be set via network
            for (VernacularClient client : vncClients.values()) {
                client.stop();
            }
            vncClients.clear();
            
            countConnectedMonitors();
        }
    }
    
    /**
     * Get the VmTextureManager for this computer's screen.
     * Allows passing the display ID to fetch specific screens (up to 4 screens).
     */
    public VmTextureManager getTextureManager(int displayId) {
        int clampedId = Math.max(0, Math.min(3, displayId));
        if (clampedId == 0) {
            // Managers are created lazily and cached per id. Sizes are 0: 1280×768, 1 and 2:
            // 640×768, 3: 1280×384.
            return displayManagers.computeIfAbsent(clampedId, k -> new VmTextureManager(1280, 768));
        } else {
            switch (clampedId) {
                case 1: return displayManagers.computeIfAbsent(clampedId, k -> new VmTextureManager(640, 768));
                case 2: return displayManagers.computeIfAbsent(clampedId, k -> new VmTextureManager(640, 768));
                case 3: return displayManagers.computeIfAbsent(clampedId, k -> new VmTextureManager(1280, 384));
                default: return displayManagers.computeIfAbsent(clampedId, k -> new VmTextureManager(1280, 768));
            }
        }
    }
}
